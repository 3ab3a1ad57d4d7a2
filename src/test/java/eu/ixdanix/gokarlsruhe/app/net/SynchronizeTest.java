/*
 * Runs MainService under Robolectric against a local AppServer that TestSupport starts for each
 * test, and checks synchronization from its results. These results are the MsgUI commands posted
 * on the EventBus, the rows in DBHelper's database, and the feedback and media the server
 * received. setUp starts the server and tearDown stops whatever the server field holds. A test
 * that stops the server and starts a new one must therefore store the new one in that field.
 */
package eu.ixdanix.gokarlsruhe.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import appserver.AppServer;

import eu.ixdanix.gokarlsruhe.app.TestSupport;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgSyncTask;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgUI;
import eu.ixdanix.gokarlsruhe.app.common.MainService;
import eu.ixdanix.gokarlsruhe.app.db.DBHelper;
import eu.ixdanix.gokarlsruhe.app.model.MAbstractFeedback;
import eu.ixdanix.gokarlsruhe.app.model.MLocationFeedback;
import eu.ixdanix.gokarlsruhe.app.model.MUser;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SynchronizeTest {
    private Context context;
    private AppServer server;
    /**
     * Filled by onEvent, but only once a test registers this object with the EventBus.
     */
    private final List<MsgUI.Command> posted = new ArrayList<>();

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

    @Subscribe
    public void onEvent(MsgUI msg) {
        posted.add(msg.getMessage());
    }

    @Test
    public void mainServiceFillsTheLocalTablesFromTheServer() throws Exception {
        TestSupport.signIn(context, "g-100");
        EventBus.getDefault().register(this);

        Robolectric.buildService(MainService.class).create();

        DBHelper db = DBHelper.getInstance(context);
        // Waits until the news-list command was posted and both slogans from the server are
        // stored. Only then are the counts and the latest modified timestamp compared with what
        // the server holds.
        TestSupport.waitFor(() -> posted.contains(MsgUI.Command.UPDATE_NEWS_LIST) && db.getSloganList(null, null).size() == 2);
        assertEquals(2, db.getNewsList(null).size());
        assertEquals(2, db.getCategoryList(null, null).size());
        assertEquals(1700000001000L, db.getLatestModifiedTimestampFromNews());
    }

    @Test
    public void feedbackSavedOfflineIsSentWhenTheNetworkComesBack() throws Exception {
        // The port is kept so that the later AppServer listens where the service already connects.
        int port = server.getPort();
        // With the server down before sign-in and the report, the feedback can only be saved
        // locally.
        server.stop();
        TestSupport.signIn(context, "g-200");
        MainService service = Robolectric.buildService(MainService.class).create().get();
        byte[] photo = "jpeg bytes".getBytes("UTF-8");
        service.onFeedbackSessionFinished(TestSupport.placeReport(context, "Bank fehlt", photo));
        TestSupport.settle();
        DBHelper db = DBHelper.getInstance(context);
        assertEquals(1, db.getFeedbackList(null, null, false, null, null).size());

        // The new server has received nothing yet, so its counts below come from this resend
        // alone.
        server = new AppServer(port);
        TestSupport.wifiConnected(context);
        // The connectivity broadcast, sent while TestSupport reports wifi, is what makes the
        // service retry the pending feedback.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        TestSupport.waitFor(() -> db.getMediaList(1L, null, true, null).size() == 1);
        MAbstractFeedback sent = db.getFeedbackList(null, null, true, null, null).get(0);
        assertEquals(1, server.getFeedback().size());
        assertEquals(sent.getUUID().toString(), server.getFeedback().get(0).getUuid());
        assertEquals("g-200", server.getFeedback().get(0).getAuthorId());
        // The server stores the photo bytes under the hash of the feedback's media reference, so
        // they must equal the bytes handed to placeReport.
        assertArrayEquals(photo, server.getMedia(sent.getMediaReferences().get(0).getHash()));
    }

    @Test
    public void refusedOrUnreachableServerLeavesTheFeedbackPending() throws Exception {
        // Here the service is created before sign-in, and the ID token is then cleared.
        MainService service = Robolectric.buildService(MainService.class).create().get();
        TestSupport.signIn(context, "g-300");
        ServiceManager.updateIdToken(context, null);
        service.onFeedbackSessionFinished(TestSupport.placeReport(context, "Bank fehlt", new byte[]{1}));
        TestSupport.settle();
        DBHelper db = DBHelper.getInstance(context);
        assertTrue(server.getFeedback().isEmpty());
        assertEquals(1, db.getFeedbackList(null, null, false, null, null).size());
        // Without a token the user does not get registered with the server, and the feedback stays
        // pending.
        assertEquals(false, db.getUserByGoogleId("g-300").isRegisteredWithAppServer());

        server.stop();
        // A connectivity change while the server is down must not drop or lose the pending
        // feedback.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.settle();
        assertEquals(1, db.getFeedbackList(null, null, false, null, null).size());
    }

    @Test
    public void tasksWithNothingToDoHandOnToTheFeedbackSend() throws Exception {
        MUser user = TestSupport.signIn(context, "g-400");
        TestSupport.wifiConnected(context);
        DBHelper db = DBHelper.getInstance(context);
        // A report saved offline whose photo has gone from the storage: no media to fetch for it.
        MLocationFeedback report = TestSupport.placeReport(context, "Bank fehlt", new byte[]{1});
        // Inserted directly, before the service exists, so the service finds it pending when it
        // starts.
        db.insertFeedback(report, user.getUserId());
        new File(report.getMediaReferences().get(0).getAbsolutePath()).delete();
        Robolectric.buildService(MainService.class).create();
        // The report must reach the server even though its photo file no longer exists.
        TestSupport.waitFor(() -> server.getFeedback().size() == 1);
        // Lets the remaining work finish before the database is deleted under it.
        TestSupport.settle();

        // The local database is deleted: a profile send finds no stored user.
        db.deleteDb();
        db.insertFeedback(TestSupport.placeReport(context, "Ampel defekt", new byte[]{2}), user.getUserId());
        // Both tasks are asked for in one event. The profile send finds no user and must still let
        // the feedback send run.
        EventBus.getDefault().post(new MsgSyncTask(EnumSet.of(SynchronizeManager.SyncTask.SEND_PROFILE,
                SynchronizeManager.SyncTask.SEND_FEEDBACK)));
        TestSupport.waitFor(() -> server.getFeedback().size() == 2);
        // Index 1 is the second report, sent after the database was deleted.
        assertEquals("Ampel defekt", server.getFeedback().get(1).getDescription());
    }
}
