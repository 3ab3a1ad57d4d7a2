/*
 * Tests the push flow against a local AppServer. MainActivity asks for token registration,
 * runStartedServices runs what it queued, and the outcome is read from the SENT_TOKEN_TO_SERVER
 * preference and from a count of REGISTRATION_COMPLETE broadcasts. A second test hands messages
 * straight to MyFcmListenerService and checks that only a news update fills the news table.
 */
package eu.ixdanix.gokarlsruhe.app.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import appserver.AppServer;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import eu.ixdanix.gokarlsruhe.app.MainActivity;
import eu.ixdanix.gokarlsruhe.app.TestSupport;
import eu.ixdanix.gokarlsruhe.app.common.MainService;
import eu.ixdanix.gokarlsruhe.app.db.DBHelper;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Context context;
    private AppServer server;
    /**
     * Incremented by the receiver registered in setUp for each REGISTRATION_COMPLETE broadcast.
     */
    private int broadcasts;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        context = RuntimeEnvironment.getApplication();
        // The server port is stored in the settings before any activity reads them.
        server = TestSupport.startServer(context);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts++;
            }
        }, new IntentFilter(MainActivity.REGISTRATION_COMPLETE));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The main window starts the registration. */
    private boolean register() throws Exception {
        // Each call builds a new MainActivity, so registration runs again; the flag read defaults
        // to false when nothing was written.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.runStartedServices();
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MainActivity.SENT_TOKEN_TO_SERVER, false);
    }

    @Test
    public void registrationSendsTheTokenSubscribesNewsAndReports() throws Exception {
        // The user must be signed in before registering, so the server can store the push token
        // under g-30.
        TestSupport.signIn(context, "g-30");

        assertTrue(register());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.getPushToken("g-30"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("newsNotification"));
        // One broadcast per registration attempt.
        assertEquals(1, broadcasts);

        // With the server gone, the second registration writes false and still broadcasts, raising
        // the count to 2.
        server.stop();
        assertFalse(register());
        assertEquals(2, broadcasts);
    }

    @Test
    public void pushMessageAboutNewsSyncsTheNews() throws Exception {
        Robolectric.buildService(MainService.class).create();
        TestSupport.signIn(context, "g-31");
        MyFcmListenerService push = Robolectric.buildService(MyFcmListenerService.class).create().get();
        DBHelper db = DBHelper.getInstance(context);

        // A message value other than the news update must not sync: after settling, the news table
        // is still empty.
        push.onMessageReceived(new RemoteMessage("/topics/newsNotification", Collections.singletonMap("message", "server.updateOther")));
        TestSupport.settle();
        assertTrue(db.getNewsList(null).isEmpty());

        push.onMessageReceived(new RemoteMessage("/topics/newsNotification", Collections.singletonMap("message", "server.updateNews")));
        // The news update starts a sync that fills the table in the background; waitFor polls
        // until two entries are there, failing after about 10 s.
        TestSupport.waitFor(() -> db.getNewsList(null).size() == 2);
    }
}
