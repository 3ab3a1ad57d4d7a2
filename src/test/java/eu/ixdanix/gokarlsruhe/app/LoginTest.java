/*
 * Robolectric tests of signing in and out against the replacement app server, on a fresh process
 * each time. launch opens LoginActivity. pickAccount answers the account picker that sign-in
 * started with a GoogleSignInAccount. startedMainActivity builds the MainActivity the previous
 * screen started. The tests cover a first sign-in through the data protection dialog, a silent
 * sign-in on the next start, an outdated API version, an unreachable server and a cancelled
 * picker, use without an account, and signing in, signing out or changing account from the drawer.
 */
package eu.ixdanix.gokarlsruhe.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import appserver.AppServer;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import eu.ixdanix.gokarlsruhe.app.common.SharedData;
import eu.ixdanix.gokarlsruhe.app.db.DBHelper;
import eu.ixdanix.gokarlsruhe.app.net.ServiceManager;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Context context;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        context = RuntimeEnvironment.getApplication();
        server = TestSupport.startServer(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private LoginActivity launch() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.settle();
        return activity;
    }

    /** The user picks the account in the account picker that sign-in opened. */
    private void pickAccount(Activity activity, String googleId) throws Exception {
        // Takes the latest activity started for a result, so it must follow the step that began
        // sign-in.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                GoogleSignInAccount.userPicks(googleId, googleId + "@example.org", "Erika", "Muster"));
    }

    private MainActivity startedMainActivity(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails if the screen started anything other than MainActivity.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.runStartedServices();
        TestSupport.settle();
        return main;
    }

    private static String dialogMessage() {
        // Text of the latest dialog's message view; a NullPointerException if no dialog has been
        // shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static View header(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    private LoginActivity signInFirstTime(String googleId) throws Exception {
        LoginActivity login = launch();
        login.findViewById(R.id.sign_in_button).performClick();
        // The data protection dialog appears only after the sign-in click has been handled, so the
        // test waits for it.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog consent = ShadowDialog.getLatestDialog();
        ((CheckBox) consent.findViewById(R.id.checkbox_datap_approval_1)).setChecked(true);
        ((CheckBox) consent.findViewById(R.id.checkbox_datap_approval_2)).setChecked(true);
        consent.findViewById(R.id.button_datap_continue).performClick();
        TestSupport.settle();
        pickAccount(login, googleId);
        // The login screen finishing marks a completed sign-in.
        TestSupport.waitFor(login::isFinishing);
        return login;
    }

    @Test
    public void signInAgreesToDataProtectionRegistersAndOpensTheMainWindow() throws Exception {
        LoginActivity login = signInFirstTime("g-1");

        // The device id the server registered for g-1. The second launch below checks the same
        // value, showing that a changed ANDROID_ID does not register the user again.
        assertEquals("5e1f0a2b3c4d5e6f", server.getDeviceId("g-1"));
        assertTrue(DBHelper.getInstance(context).getUserByGoogleId("g-1").isRegisteredWithAppServer());
        MainActivity main = startedMainActivity(login);
        assertEquals("Erika Muster", ((TextView) header(main).findViewById(R.id.textView_nav_user_name)).getText().toString());
        assertEquals("g-1@example.org", ((TextView) header(main).findViewById(R.id.textView_nav_email)).getText().toString());

        // A second sign-in of the same user, now from another device id, does not register again.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0000aaaa0000bbbb");
        LoginActivity again = launch();
        // A remembered, registered user makes the login screen finish at once.
        assertTrue(again.isFinishing());
        assertEquals("5e1f0a2b3c4d5e6f", server.getDeviceId("g-1"));
    }

    @Test
    public void nextStartSignsTheRememberedAccountInSilently() throws Exception {
        signInFirstTime("g-2");
        // Clears only the in-memory user, as a new process would, so the next launch must restore
        // it from what sign-in remembered.
        SharedData.getInstance().setCurrentUser(null);

        LoginActivity next = launch();

        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(next.isFinishing());
        assertEquals("g-2", SharedData.getInstance().getCurrentUser().getGoogleId());
    }

    @Test
    public void serverProblemsAndCancelledAccountChoiceLeaveTheUserSignedOut() throws Exception {
        server.stop();
        // Same port, but the server now reports API version 3, so the app says its version is
        // outdated.
        server = new AppServer(server.getPort(), new ByteArrayInputStream("apiversion\t3\n".getBytes(StandardCharsets.UTF_8)));
        launch();
        assertTrue(dialogMessage().startsWith("Die Version der App ist veraltet"));

        // The port is kept so the server can come back on it after the unreachable case.
        int port = server.getPort();
        server.stop();
        launch();
        assertTrue(dialogMessage().startsWith("Es konnte keine Verbindung zum Server hergestellt werden"));

        server = new AppServer(port);
        LoginActivity login = launch();
        // The latest dialog's positive button starts the account picker, which is then cancelled:
        // no user is set and the login screen stays.
        AlertDialog noConnection = (AlertDialog) ShadowDialog.getLatestDialog();
        noConnection.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(picker, Activity.RESULT_CANCELED, null);
        TestSupport.settle();

        assertNull(SharedData.getInstance().getCurrentUser());
        assertFalse(login.isFinishing());

        // The user leaves the screen before the server answers; the failure comes afterwards.
        try (ServerSocket unanswered = new ServerSocket(0)) {
            TestSupport.useServer(context, unanswered.getLocalPort());
            ServiceManager.updateServices(context);
            Robolectric.buildActivity(LoginActivity.class).setup().pause().stop().destroy();
        }
        // Lets the late failure arrive after destroy; the test passes if that does not throw.
        TestSupport.settle();
    }

    private MainActivity openMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        return main;
    }

    @Test
    public void useWithoutSignInOpensTheMainWindowSignedOut() throws Exception {
        LoginActivity login = launch();
        login.findViewById(R.id.button_without_sign_in).performClick();
        MainActivity main = startedMainActivity(login);
        assertNull(SharedData.getInstance().getCurrentUser());
        // Without an account the drawer header shows the signed-out view.
        assertEquals(View.VISIBLE, header(main).findViewById(R.id.relativeLayout_logout_view).getVisibility());
    }

    @Test
    public void drawerSignInShowsTheAccount() throws Exception {
        MainActivity main = openMain();
        header(main).findViewById(R.id.button_login_google).performClick();
        pickAccount(main, "g-4");
        TestSupport.waitFor(() -> SharedData.getInstance().getCurrentUser() != null);
        TestSupport.settle();
        assertEquals(View.VISIBLE, header(main).findViewById(R.id.relativeLayout_account_view).getVisibility());
        assertEquals("Erika Muster", ((TextView) header(main).findViewById(R.id.textView_nav_user_name)).getText().toString());
    }

    @Test
    public void signOutFromTheDrawer() throws Exception {
        TestSupport.signIn(context, "g-5");
        MainActivity main = openMain();
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_logout));
        TestSupport.settle();
        assertNull(SharedData.getInstance().getCurrentUser());
        assertEquals(View.VISIBLE, header(main).findViewById(R.id.relativeLayout_logout_view).getVisibility());
        // After sign-out the profile item is disabled.
        assertFalse(nav.getMenu().findItem(R.id.nav_profile).isEnabled());
    }

    @Test
    public void changeAccountFromTheDrawerSignsTheOtherAccountIn() throws Exception {
        TestSupport.signIn(context, "g-5");
        MainActivity main = openMain();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_change_account));
        TestSupport.settle();
        pickAccount(main, "g-6");
        // Waits until the current user is the newly picked account, not merely any user.
        TestSupport.waitFor(() -> SharedData.getInstance().getCurrentUser() != null
                && SharedData.getInstance().getCurrentUser().getGoogleId().equals("g-6"));
    }
}
