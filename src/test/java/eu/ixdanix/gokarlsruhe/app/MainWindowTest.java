/*
 * Robolectric tests of the main window and the screens its drawer opens, against a replacement app
 * server fed with DATA. Each test starts a fresh process and points the app at that server.
 * openMain optionally signs in g-70 first. select picks a drawer item, and started builds the
 * activity the window started. The tests cover the dashboard lists, news, reporting results and
 * the tabs they open, shared reports, profile editing, help, imprint, map, the debug screen, push
 * settings, and what is disabled while signed out.
 */
package eu.ixdanix.gokarlsruhe.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import appserver.AppServer;

import com.google.firebase.messaging.FirebaseMessaging;

import eu.ixdanix.gokarlsruhe.app.common.SharedData;
import eu.ixdanix.gokarlsruhe.app.db.DBHelper;
import eu.ixdanix.gokarlsruhe.app.model.MMediaReference;
import eu.ixdanix.gokarlsruhe.app.model.MUser;
import eu.ixdanix.gokarlsruhe.app.util.SharedPrefs;
import eu.ixdanix.gokarlsruhe.common.messages.Profiles;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {
    /** The news come out of date order. */
    private static final String DATA = "apiversion\t2\n"
            + "category\t00000000-0000-4000-8000-000000000011\tALL\tVerkehr\t1700000000000\n"
            + "slogan\t00000000-0000-4000-8000-000000000021\tALL\tMehr Grün\tfalse\t1700000000000\n"
            + "news\t00000000-0000-4000-8000-000000000004\tVierte\thttps://www.example.org/vierte\tVier\t1700000003000\n"
            + "news\t00000000-0000-4000-8000-000000000001\tErste\t\tEins\t1700000000000\n"
            + "news\t00000000-0000-4000-8000-000000000003\tDritte\t\tDrei\t1700000002000\n"
            + "news\t00000000-0000-4000-8000-000000000002\tZweite\t\tZwei\t1700000001000\n";

    private Context context;
    private AppServer server;
    private DBHelper db;
    private MUser user;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        context = RuntimeEnvironment.getApplication();
        // The server is given port 0; the port it reports back is handed to the app.
        server = new AppServer(0, new ByteArrayInputStream(DATA.getBytes(StandardCharsets.UTF_8)));
        TestSupport.useServer(context, server.getPort());
        db = DBHelper.getInstance(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * With false no user is signed in and user keeps its last value; report needs a signed-in
     * user.
     */
    private MainActivity openMain(boolean signedIn) throws Exception {
        if (signedIn) {
            user = TestSupport.signIn(context, "g-70");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        return main;
    }

    private static void select(MainActivity main, int item) throws Exception {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        TestSupport.settle();
    }

    /**
     * Asserts the started class, then builds that activity from the same intent.
     */
    private static <T extends android.app.Activity> T started(android.app.Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.settle();
        return activity;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void dashboardShowsTheThreeNewestNewsAndTheUsersReports() throws Exception {
        user = TestSupport.signIn(context, "g-70");
        db.insertFeedback(TestSupport.placeReport(context, "Bank fehlt", new byte[]{1}), user.getUserId());
        MainActivity main = openMain(false);
        LinearLayout news = (LinearLayout) main.findViewById(R.id.main_news_list);
        // Before the started services run, no news are stored, so the list shows the empty text.
        assertEquals(context.getString(R.string.no_items_in_list), text(news.findViewById(R.id.textView_news_no_items)));

        TestSupport.runStartedServices();
        // Three newest, newest first: Vierte (3000), Dritte (2000), Zweite (1000); Erste (0) is
        // left out.
        TestSupport.waitFor(() -> news.getChildCount() == 3);
        assertEquals("Vierte", text(news.getChildAt(0).findViewById(R.id.textView_list_item_news)));
        assertEquals("Zweite", text(news.getChildAt(2).findViewById(R.id.textView_list_item_news)));
        LinearLayout shared = (LinearLayout) main.findViewById(R.id.main_sharedlr_list);
        assertEquals(1, shared.getChildCount());
        assertEquals("Bank fehlt", text(shared.getChildAt(0).findViewById(R.id.textView_list_item_shared)));
    }

    @Test
    public void newsListShowsEveryEntryAndATapOpensIt() throws Exception {
        MainActivity main = openMain(true);
        TestSupport.runStartedServices();
        // All four news must be stored before the news screen opens.
        TestSupport.waitFor(() -> db.getNewsList(false).size() == 4);
        select(main, R.id.nav_news);
        ListView list = (ListView) main.findViewById(R.id.listView);
        assertEquals(4, list.getAdapter().getCount());

        // Position 0 is Vierte, the newest, which has the link.
        list.performItemClick(null, 0, 0);
        NewsActivity entry = started(main, NewsActivity.class);
        assertEquals("Vierte", text(entry.findViewById(R.id.news_title)));
        WebView web = (WebView) entry.findViewById(R.id.news_web);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("https://www.example.org/vierte", shadowOf(web).getLastLoadedUrl());
        // The entry's page loads with JavaScript off.
        assertFalse(web.getSettings().getJavaScriptEnabled());
    }

    /** The user reports the kind picked from the floating button; the feedback screen ends with the result. */
    private static void reportEnds(MainActivity main, int kind, int result) throws Exception {
        main.findViewById(R.id.fab).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(kind);
        // Hands the result straight back, without building the feedback screen.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, result, null);
        TestSupport.settle();
    }

    private long report(String description, int photoByte) throws Exception {
        // A distinct photo byte per report gives each its own media file.
        return db.insertFeedback(TestSupport.placeReport(context, description, new byte[]{(byte) photoByte}), user.getUserId());
    }

    @Test
    public void sentRouteOpensTheRoutesTab() throws Exception {
        MainActivity main = openMain(true);
        // Result 4 after a route report opens tab 1 of the reports.
        reportEnds(main, 1, 4);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.shared_view_pager)).getCurrentItem());
    }

    @Test
    public void sentPlaceOpensThePlacesTabWithTheUsersReports() throws Exception {
        MainActivity main = openMain(true);
        report("Erster Ort", 1);
        reportEnds(main, 0, 3);
        ViewPager pager = (ViewPager) main.findViewById(R.id.shared_view_pager);
        assertEquals(0, pager.getCurrentItem());
        // The places tab lists the one stored report.
        assertEquals(1, findList(pager).getAdapter().getCount());
    }

    private static ListView sharedReports(MainActivity main) throws Exception {
        select(main, R.id.nav_shared);
        // Returns the list of the visible page.
        return findList((ViewGroup) main.findViewById(R.id.shared_view_pager));
    }

    @Test
    public void tapOnASharedReportShowsIt() throws Exception {
        MainActivity main = openMain(true);
        report("Erster Ort", 1);
        sharedReports(main).performItemClick(null, 0, 0);
        SharedActivity shown = started(main, SharedActivity.class);
        assertEquals("Erster Ort", text(shown.findViewById(R.id.shared_description)));
    }

    @Test
    public void longPressDeletesOnlyThatReportAndItsMedia() throws Exception {
        MainActivity main = openMain(true);
        long first = report("Erster Ort", 1);
        long second = report("Zweiter Ort", 2);
        ListView list = sharedReports(main);
        // The list order is not assumed; the row holding the second report is looked up.
        int secondRow = ((eu.ixdanix.gokarlsruhe.app.model.MAbstractFeedback) list.getItemAtPosition(0)).getId() == second ? 0 : 1;

        list.getOnItemLongClickListener().onItemLongClick(list, null, secondRow, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        // Confirming removes only that row. The second report's media are disabled, not deleted,
        // and the first report stays.
        assertEquals(1, list.getAdapter().getCount());
        for (MMediaReference mr : db.getMediaList(user.getUserId(), null, null, null)) {
            assertEquals(mr.getFeedbackId() == second, mr.getEntityHeader().getIsDisabled());
        }
        assertTrue(db.getFeedbackById(first) != null);
    }

    /**
     * Depth-first search that skips lists not shown, such as a ViewPager page off screen.
     */
    private static ListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView && child.isShown()) return (ListView) child;
            if (child instanceof ViewGroup) {
                ListView found = findList((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void profileChangesAreStoredAndReachTheServer() throws Exception {
        MainActivity main = openMain(true);
        TestSupport.runStartedServices();
        select(main, R.id.nav_profile);
        ProfilActivity profile = started(main, ProfilActivity.class);
        assertEquals("Erika Muster", text(profile.findViewById(R.id.profile_first_last_name)));

        ((android.widget.RadioButton) profile.findViewById(R.id.radioButton_female)).setChecked(true);
        ((Spinner) profile.findViewById(R.id.profile_age_spinner)).setSelection(2);
        ((EditText) profile.findViewById(R.id.profile_edit_text_address_street)).setText("Kaiserstraße");
        ((EditText) profile.findViewById(R.id.profile_edit_text_address_city)).setText("Karlsruhe");
        TestSupport.settle();
        // The district choice appears once a street and a city are entered.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.relativeLayout_spinner_district).getVisibility());
        // Back asks whether to save; the positive button saves and sends the profile.
        profile.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> server.getProfile("g-70") != null && server.getProfile("g-70").getGender() == Profiles.ProfileGender.FEMALE);

        Profiles.UserProfile sent = server.getProfile("g-70");
        assertEquals(Profiles.ProfileAge.RANGE_26TO35, sent.getAge());
        assertEquals("Kaiserstraße", sent.getHome().getStreet());
        MUser stored = db.getUserByGoogleId("g-70");
        assertEquals(Profiles.ProfileGender.FEMALE, stored.getProfile().getGender());
        assertEquals("Karlsruhe", stored.getProfile().getHomeAddress().getCity());
    }

    @Test
    public void profileScreenWithoutStoredAddressesOrUserStillCloses() throws Exception {
        TestSupport.signIn(context, "g-71");
        // Removes every stored address, so the screen opens with none.
        db.getWritableDatabase().delete("address", null, null);
        SharedData.getInstance().setCurrentUser(db.getUserByGoogleId("g-71"));
        ProfilActivity profile = Robolectric.buildActivity(ProfilActivity.class).setup().get();
        TestSupport.settle();
        profile.onBackPressed();
        assertTrue(profile.isFinishing());

        // Android brings the screen back after the app's process ended: no user is loaded.
        SharedData.getInstance().setCurrentUser(null);
        ProfilActivity restored = Robolectric.buildActivity(ProfilActivity.class).setup().get();
        restored.onBackPressed();
        assertTrue(restored.isFinishing());
    }

    @Test
    public void helpExpandsAnEntryOnTap() throws Exception {
        MainActivity main = openMain(false);
        select(main, R.id.nav_help);
        HelpActivity help = started(main, HelpActivity.class);
        View entry = ((ViewGroup) help.findViewById(R.id.Help_Linear_Layout_Reiter)).getChildAt(0);
        // Entries start collapsed; a tap shows their text.
        assertEquals(View.GONE, entry.findViewById(R.id.help_entry_text).getVisibility());
        entry.performClick();
        assertEquals(View.VISIBLE, entry.findViewById(R.id.help_entry_text).getVisibility());
        assertEquals(context.getString(R.string.help_text_howTo_sign_in), text(entry.findViewById(R.id.help_entry_text)));
    }

    @Test
    public void imprintExpandsASectionOnTap() throws Exception {
        MainActivity main = openMain(false);
        select(main, R.id.nav_impressum);
        ImpressumActivity imprint = started(main, ImpressumActivity.class);
        assertEquals(View.GONE, imprint.findViewById(R.id.impressum_text_datenschutz).getVisibility());
        imprint.findViewById(R.id.impressum_title_datenschutz).performClick();
        assertEquals(View.VISIBLE, imprint.findViewById(R.id.impressum_text_datenschutz).getVisibility());
    }

    @Test
    public void mapItemOpensTheFeedbackMapPage() throws Exception {
        MainActivity main = openMain(false);
        select(main, R.id.nav_maps);
        MapActivity map = started(main, MapActivity.class);
        // With nothing stored, the map page is the default URL setting.
        assertEquals(SharedPrefs.SP_APP_MAP_VIEW_URL_DEFAULT_VALUE, shadowOf((WebView) map.findViewById(R.id.map_web)).getLastLoadedUrl());
    }

    @Test
    public void debugScreenActsOnTheLocalTables() throws Exception {
        MainActivity main = openMain(true);
        TestSupport.runStartedServices();
        TestSupport.waitFor(() -> db.getNewsList(null).size() == 4);
        select(main, R.id.nav_debug);
        main.findViewById(R.id.btn_dbg_addnews).performClick();
        // Four synced news plus the one the button adds make 5.
        assertEquals(5, db.getNewsList(null).size());
        main.findViewById(R.id.btn_dbg_addfeedback).performClick();
        assertEquals("Mehr Grün", db.getFeedbackList(null, null, null, null, null).get(0).getSlogan().getText());
        // The listing buttons are only pressed, to show they run on the current tables.
        for (int logs : new int[]{R.id.btn_dbg_feedback, R.id.btn_dbg_slogans, R.id.btn_dbg_cate, R.id.btn_dbg_news, R.id.btn_dbg_users}) {
            main.findViewById(logs).performClick();
        }
        main.findViewById(R.id.btn_dbg_unregister_user).performClick();
        assertFalse(db.getUserByGoogleId("g-70").isRegisteredWithAppServer());
        main.findViewById(R.id.btn_clear_SharedPrefs).performClick();
        TestSupport.settle();
        // Clearing empties the SP_NAME preferences while the main window stays open.
        assertTrue(context.getSharedPreferences("SP_NAME", Context.MODE_PRIVATE).getAll().isEmpty());
        assertFalse(main.isFinishing());
    }

    @Test
    public void pushSettingSubscribesAndUnsubscribesTheNewsTopic() throws Exception {
        MainActivity main = openMain(true);
        select(main, R.id.nav_settings);
        SettingsActivity settings = started(main, SettingsActivity.class);
        CheckBox push = (CheckBox) settings.findViewById(R.id.settings_push);

        push.setChecked(false);
        TestSupport.settle();
        // newsNotification is the topic RegistrationIntentService subscribes to when push messages
        // are on.
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("newsNotification"));
        push.setChecked(true);
        TestSupport.settle();
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("newsNotification"));
    }

    @Test
    public void signedOutUsersCannotReachProfileReportsOrFeedback() throws Exception {
        MainActivity main = openMain(false);
        android.view.Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.nav_profile).isEnabled());
        assertFalse(menu.findItem(R.id.nav_shared).isEnabled());
        assertFalse(menu.findItem(R.id.nav_feedback).isEnabled());
        // Signed out, the floating button is off as well, while news stay reachable.
        assertFalse(main.findViewById(R.id.fab).isEnabled());
        assertTrue(menu.findItem(R.id.nav_news).isEnabled());
    }
}
