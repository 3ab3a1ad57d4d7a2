/*
 * Drives the settings screen under Robolectric and checks that each choice reaches the stored
 * preferences or the API client, and that a rebuilt screen shows it again. Every test starts from
 * TestSupport.freshProcess, so the app's static singletons begin empty. open() builds a new
 * activity and lets the main looper settle before any view is read. The server test points the API
 * client at a local AppServer. The approval and licence tests click list rows by child index and
 * follow the dialog fragment or started intent that results.
 */
package eu.ixdanix.gokarlsruhe.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import appserver.AppServer;

import eu.ixdanix.gokarlsruhe.app.net.ServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Context context;
    /**
     * The preference file the settings are written to, read directly so each test can check what a
     * choice stored.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("SP_NAME", Context.MODE_PRIVATE);
    }

    /**
     * Builds a new activity through create, start and resume, then runs the looper for about 1.5 s
     * so views filled later have their values; calling it twice in one test shows what a fresh
     * screen reads back from storage.
     */
    private SettingsActivity open() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestSupport.settle();
        return settings;
    }

    /**
     * Text of the child at index inside the ViewGroup with id list; every row read this way must
     * be a TextView or the cast throws ClassCastException.
     */
    private static String row(SettingsActivity settings, int list, int index) {
        return ((TextView) ((ViewGroup) settings.findViewById(list)).getChildAt(index)).getText().toString();
    }

    @Test
    public void serverSettingShowsTheDefaultAndPointsTheAppAtAnotherServer() throws Exception {
        // Creates the API client from the default settings before the screen opens, so the later
        // getServices call shows whether apply replaced it with one for the new host and port.
        ServiceManager.getServices(context);
        SettingsActivity settings = open();
        assertEquals("https://api.cityfeedback.example", ((EditText) settings.findViewById(R.id.settings_server_host)).getText().toString());
        assertEquals("443", ((EditText) settings.findViewById(R.id.settings_server_port)).getText().toString());

        // The server is started with 0 and then asked for its actual port, and it is stopped in
        // finally so a failing assertion leaves no server running.
        AppServer server = new AppServer(0);
        try {
            ((EditText) settings.findViewById(R.id.settings_server_host)).setText("http://127.0.0.1");
            ((EditText) settings.findViewById(R.id.settings_server_port)).setText(String.valueOf(server.getPort()));
            // Apply takes effect at once: the very next getServices call, made without settling,
            // must reach the local server and read version 2 from it.
            settings.findViewById(R.id.settings_server_apply).performClick();
            assertEquals(2, ServiceManager.getServices(context).getApiService().getAPIVersion().execute().body().getVersion());
        } finally {
            server.stop();
        }
    }

    @Test
    public void checkBoxChoiceIsStoredAndShownAgain() throws Exception {
        CheckBox push = (CheckBox) open().findViewById(R.id.settings_push);
        assertTrue(push.isChecked());
        // The read below defaults to true, so it only passes if unchecking wrote false straight
        // away.
        push.setChecked(false);
        assertFalse(prefs.getBoolean("SP_PUSH_MESSAGES_ACTIVE", true));
        // A second activity instance must show the stored false rather than the initial checked
        // state.
        assertFalse(((CheckBox) open().findViewById(R.id.settings_push)).isChecked());
    }

    @Test
    public void trackingAccuracyIsStoredAndShownAgain() throws Exception {
        RadioGroup accuracy = (RadioGroup) open().findViewById(R.id.settings_accuracy);
        // With nothing stored, the high-accuracy button is the one checked.
        assertEquals(R.id.settings_accuracy_high, accuracy.getCheckedRadioButtonId());
        accuracy.check(R.id.settings_accuracy_low);
        // The low button is stored as 2; the read defaults to 0, so a missing write fails the
        // check.
        assertEquals(2, prefs.getInt("SP_TRACKING_ACCURACY", 0));
        assertEquals(R.id.settings_accuracy_low, ((RadioGroup) open().findViewById(R.id.settings_accuracy)).getCheckedRadioButtonId());
    }

    @Test
    public void mediaApprovalIsChosenInItsDialog() throws Exception {
        SettingsActivity settings = open();
        assertEquals("Feedback: Auch für andere Nutzer dieser App", row(settings, R.id.settings_approvals, 0));
        assertEquals("Audio: Nur für das Forschungsprojekt", row(settings, R.id.settings_approvals, 3));
        ((ViewGroup) settings.findViewById(R.id.settings_approvals)).getChildAt(1).performClick();
        TestSupport.settle();
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("MEDIA_DIALOG");
        // The dialog opens on the current choice, the second button. Picking the first and
        // pressing OK must store 0 and relabel row 1.
        assertTrue(((RadioButton) dialog.getDialog().findViewById(R.id.radioButton_use_2)).isChecked());
        ((RadioButton) dialog.getDialog().findViewById(R.id.radioButton_use_1)).setChecked(true);
        dialog.getDialog().findViewById(R.id.button_setting_media_dialog_ok).performClick();
        TestSupport.settle();

        // The read defaults to -1, so only a real write of 0 passes.
        assertEquals(0, prefs.getInt("SP_MEDIA_IMAGE_APPROVAL", -1));
        assertEquals("Bilder: Nur für das Forschungsprojekt", row(settings, R.id.settings_approvals, 1));
    }

    @Test
    public void licenceRowOpensItsLicenceText() throws Exception {
        SettingsActivity settings = open();
        assertEquals("Glide", row(settings, R.id.settings_licences, 2));
        ((ViewGroup) settings.findViewById(R.id.settings_licences)).getChildAt(2).performClick();

        // The click only queues an intent. The test builds LicenceDetailActivity from that intent
        // and checks it shows the third row's title and the matching licence text.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        AppCompatActivity licence = Robolectric.buildActivity(LicenceDetailActivity.class, intent).setup().get();
        assertEquals("Glide", licence.getSupportActionBar().getTitle().toString());
        assertEquals(context.getString(R.string.settings_licence_expanded_Glide),
                ((TextView) licence.findViewById(R.id.myLicence_TextView)).getText().toString());
    }
}
