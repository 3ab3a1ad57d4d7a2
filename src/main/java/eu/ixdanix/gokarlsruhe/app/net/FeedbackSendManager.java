/*
 * Uploads a user's undelivered feedback entries from the local database to the app server one at a
 * time, then passes each to MediaSendManager for its attached media. sendAllUndeliveredFeedbacks
 * fills the queue and calls sendNext, and each completion calls sendNext again, so at most one
 * feedback is in flight and the queue drains in order. Completions include a server response, a
 * network failure, a media success or a media failure. A feedback that already has a received
 * timestamp skips the POST and goes straight to its media. setOnFeedbackSentListener must be
 * called before a batch starts, because the end of the queue calls the listener without a null
 * check.
 */
package eu.ixdanix.gokarlsruhe.app.net;

import android.content.Context;
import android.util.Log;

import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgUI;
import eu.ixdanix.gokarlsruhe.app.common.SharedData;
import eu.ixdanix.gokarlsruhe.app.db.DBHelper;
import eu.ixdanix.gokarlsruhe.app.model.MAbstractFeedback;
import eu.ixdanix.gokarlsruhe.app.model.MEntityHeader;
import eu.ixdanix.gokarlsruhe.app.model.MUser;
import eu.ixdanix.gokarlsruhe.app.util.NetworkUtil;
import eu.ixdanix.gokarlsruhe.common.messages.Feedbacks;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Class for sending Feedback data to app server.
 */
public class FeedbackSendManager implements MediaSendManager.OnMediaSentListener {
    private static final String TAG = FeedbackSendManager.class.getSimpleName();
    private static final boolean DEBUG = true;

    private Context mContext;
    private MUser mCurrentUser;
    private MediaSendManager mMediaSendManager;
    /**
     * Feedbacks still to send in the current batch. It is replaced by each
     * sendAllUndeliveredFeedbacks and drained only by sendNext.
     */
    private Queue<MAbstractFeedback> feedbackQueue = new LinkedList<>();
    /**
     * Set by any failed request here or any media failure reported back. Each batch starts with it
     * cleared.
     */
    private boolean failureOccurred = false;

    /**
     * Exactly one of these is called per batch, when the queue runs empty; failureOccurred decides
     * which.
     */
    public interface OnFeedbackSentListener {
        void onAllFeedbacksSent();
        void onFailure();
    }

    private OnFeedbackSentListener onFeedbackSentListener;

    /**
     * Registers itself as the media listener, so the end of each feedback's media uploads
     * continues this queue.
     */
    public FeedbackSendManager(Context context, MUser currentUser) {
        mContext = context;
        mCurrentUser = currentUser;
        mMediaSendManager = new MediaSendManager(context);
        mMediaSendManager.setOnMediaSentListener(this);
    }

    /**
     * The current feedback's media all went through, so the next feedback is started.
     */
    @Override
    public void onAllMediasSent() {
        sendNext();
    }

    /**
     * A media failure marks the batch as failed but does not stop it, so the remaining feedbacks
     * are still sent.
     */
    @Override
    public void onFailure()
    {
        failureOccurred = true;
        sendNext();
    }

    /**
     * With a null user the queue is not reloaded, so whatever is left in it, at first empty, is
     * sent. On an empty queue the listener is told at once: onAllFeedbacksSent, since the flag was
     * just cleared.
     */
    public void sendAllUndeliveredFeedbacks() {
        failureOccurred = false;
        if (mCurrentUser != null)
        {
            DBHelper dbHelper = DBHelper.getInstance(mContext);
            List<MAbstractFeedback> undeliveredFeedbackList = dbHelper.getFeedbackList(mCurrentUser.getUserId(), null, null, false, null);
            feedbackQueue = new LinkedList<>(undeliveredFeedbackList);
            dbHelper.dbClose();
        }

        sendNext();
    }

    /**
     * Each call sends at most one feedback, and every completion path calls back in. For example,
     * with queue [A, B] where A fails: A fails, the flag is set, sendNext sends B, B succeeds,
     * sendNext polls null, and the listener gets onFailure.
     */
    private void sendNext() {
        MAbstractFeedback abstractFeedback = feedbackQueue.poll();

        if (abstractFeedback == null) {
            if (failureOccurred) {
                onFeedbackSentListener.onFailure();
            } else {
                onFeedbackSentListener.onAllFeedbacksSent();
            }
        } else {
            sendFeedbackToAppServer(abstractFeedback);
        }
    }

    private void sendFeedbackToAppServer(final MAbstractFeedback as) {
        final DBHelper dbHelper = DBHelper.getInstance(mContext);

        // Only feedback the server has not yet acknowledged is posted; an acknowledged one only
        // has its media checked.
        if (as.getEntityHeader().getTimestampReceived() == MEntityHeader.NOT_RECEIVED)
        {
            Log.d(TAG, "sendFeedbackToAppServer: \n" + as.toString());
            Feedbacks.AddFeedbackRequest addFeedbackRequest = Feedbacks.AddFeedbackRequest.newBuilder()
                    .setFeedback(as.generateFeedbackMessage(mContext))
                    .setClientInfo(SharedData.getInstance().getClientInfo())
                    .build();

            Services.FeedbackService feedbackService = ServiceManager.getServices(mContext).getFeedbackService();
            feedbackService.addFeedback(addFeedbackRequest).enqueue(new Callback<Feedbacks.FeedbackMessage>() {
                @Override
                public void onResponse(Call<Feedbacks.FeedbackMessage> call, Response<Feedbacks.FeedbackMessage> response) {
                    if (response.isSuccessful()) {
                        Log.i(TAG, "sendFeedbackToAppServer successful: " + response.code() + " " + response.message());
                        Log.d(TAG, "Id: " + as.getId() +
                                " UUID: " + UUID.fromString(response.body().getUuid()) +
                                " TimeSent: " + response.body().getHeader().getReceived());
                        // Stores the server-assigned UUID and the received and last-modified
                        // timestamps for this feedback in the local database.
                        dbHelper.updateFeedback(as.getId(), UUID.fromString(response.body().getUuid()), response.body().getHeader().getReceived(), response.body().getHeader().getLastModified(), null);

                        dbHelper.dbClose();

                        // check whether media will be send: is there anything? is there an internet connection in the net settings?
                        MAbstractFeedback abstractFeedback = dbHelper.getFeedbackById(as.getId());
                        // Media goes out only if there are references and NetworkUtil allows media
                        // on the current network. Otherwise this feedback is finished and the
                        // queue moves on.
                        boolean sendMedia = abstractFeedback != null && abstractFeedback.getMediaReferences() != null &&
                                !abstractFeedback.getMediaReferences().isEmpty() && NetworkUtil.isNetworkWithMediaSettingsOk(mContext);

                        // only if media will be send, let the MediaSendManager do the rest
                        if (sendMedia) {
                            Log.d(TAG, "SEND MEDIA?: " + ((abstractFeedback != null && abstractFeedback.getMediaReferences() != null && !abstractFeedback.getMediaReferences().isEmpty() && NetworkUtil.isNetworkWithMediaSettingsOk(mContext))));
                            mMediaSendManager.sendMediasFromFeedback(abstractFeedback);
                        } else {
                            sendNext();
                        }

                        // Posted for each accepted feedback, whether or not media follows, so the
                        // UI refreshes its feedback lists.
                        EventBus.getDefault().post(new MsgUI(MsgUI.Command.UPDATE_FEEDBACK_LISTS));
                    } else {
                        // A non-successful status marks the batch failed and moves on; NetworkUtil
                        // receives the status code for its own handling.
                        Log.w(TAG, "sendFeedbackToAppServer failed: " + response.code() + " " + response.message());
                        NetworkUtil.handleResponse(mContext, response.code());
                        failureOccurred = true;
                        sendNext();
                    }
                }

                @Override
                public void onFailure(Call<Feedbacks.FeedbackMessage> call, Throwable t) {
                    Log.w(TAG, "sendFeedbackToAppServer FAILURE: " + t);
                    failureOccurred = true;
                    sendNext();
                }
            });
        }
        else
        {
            // The server already has this feedback, so only media can remain; the same media check
            // as above chooses between MediaSendManager and the next feedback.
            MAbstractFeedback abstractFeedback = dbHelper.getFeedbackById(as.getId());
            boolean sendMedia = abstractFeedback != null && abstractFeedback.getMediaReferences() != null &&
                    !abstractFeedback.getMediaReferences().isEmpty() && NetworkUtil.isNetworkWithMediaSettingsOk(mContext);

            if (sendMedia) {
                Log.d(TAG, "SEND MEDIA?: " + ((abstractFeedback != null && abstractFeedback.getMediaReferences() != null && !abstractFeedback.getMediaReferences().isEmpty() && NetworkUtil.isNetworkWithMediaSettingsOk(mContext))));
                mMediaSendManager.sendMediasFromFeedback(abstractFeedback);
            } else {
                sendNext();
            }
            dbHelper.dbClose();
        }
    }

    /**
     * Must be set before sending starts; see sendNext.
     */
    public void setOnFeedbackSentListener(OnFeedbackSentListener callback) {
        onFeedbackSentListener = callback;
    }
}
