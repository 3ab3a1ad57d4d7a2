/*
 * Uploads the media files of one feedback one at a time, using that feedback's UUID in the upload
 * path, and reports the combined result to one listener. sendMediasFromFeedback loads the queue
 * from the database and starts sendNext. Each upload completion, or each skipped media, calls
 * sendNext again, so uploads run one after another. A missing file, an empty content type or a
 * disabled reference counts as a failure without any request. When the queue is empty, the
 * listener gets onFailure if anything failed; otherwise a UI refresh event is posted and then
 * onAllMediasSent is called.
 */
package eu.ixdanix.gokarlsruhe.app.net;

import android.content.Context;
import android.util.Log;

import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgUI;
import eu.ixdanix.gokarlsruhe.app.db.DBHelper;
import eu.ixdanix.gokarlsruhe.app.model.MAbstractFeedback;
import eu.ixdanix.gokarlsruhe.app.model.MMediaReference;
import eu.ixdanix.gokarlsruhe.app.util.NetworkUtil;
import eu.ixdanix.gokarlsruhe.common.messages.Feedbacks;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Class for sending media data to app server.
 */
public class MediaSendManager {
    private static final String TAG = MediaSendManager.class.getSimpleName();
    private static final boolean DEBUG = true;

    private OnMediaSentListener onMediaSentListener;
    /**
     * The feedback whose UUID names the upload path for every media in the queue.
     */
    private MAbstractFeedback mAbstractFeedback;

    private Context mContext;
    private Queue<MMediaReference> mediaQueue = new LinkedList<>();
    /**
     * Set by any skipped or failed upload in the current feedback's run.
     */
    private boolean failureOccurred = false;

    public interface OnMediaSentListener {
        void onAllMediasSent();
        void onFailure();
    }

    public MediaSendManager(Context context) {
        mContext = context;
    }

    /**
     * Loads the media still to be sent for this feedback; the false flags select them. A null
     * feedback leaves the previous queue in place. A failure of an earlier feedback's media is
     * not carried over.
     */
    public void sendMediasFromFeedback(MAbstractFeedback feedback) {
        mAbstractFeedback = feedback;
        failureOccurred = false;
        DBHelper dbHelper = DBHelper.getInstance(mContext);

        if (mAbstractFeedback != null)
            mediaQueue = new LinkedList<>(dbHelper.getMediaList(
                    mAbstractFeedback.getUserId(),
                    mAbstractFeedback.getId(),
                    false,
                    false));

        sendNext();
    }

    /**
     * Ends the run when poll returns null; otherwise it starts one upload, whose completion calls
     * back here.
     */
    private void sendNext() {
        MMediaReference media = mediaQueue.poll();

        if (media == null) {
            if (failureOccurred) {
                onMediaSentListener.onFailure();
            } else {
                EventBus.getDefault().post(new MsgUI(MsgUI.Command.UPDATE_FEEDBACK_LISTS));
                onMediaSentListener.onAllMediasSent();
            }
        } else {
            sendMediaToAppServer(media);
        }
    }

    /**
     * Returns false only when the media is skipped before any request. True means only that the
     * upload was enqueued, not that it succeeded.
     */
    public boolean sendMediaToAppServer(final MMediaReference mediaReference) {
        boolean success = true;
        final DBHelper dbHelper = DBHelper.getInstance(mContext);

        // send media to AppServer
        Log.d(TAG, "sendMediaToAppServer: \n" + mediaReference);
        File file = new File(mediaReference.getAbsolutePath());

        // Media that cannot be uploaded is counted as a failure and the queue moves straight on,
        // with no request made.
        if (!file.exists() || mediaReference.getContentType().isEmpty()
                           || mediaReference.getEntityHeader().getIsDisabled()) {
            failureOccurred = true;
            sendNext();
            success = false;
        } else {
            // The file becomes the request body with its stored content type, and the same type is
            // also sent as an explicit Content-Type header.
            RequestBody body = RequestBody.create(MediaType.parse(mediaReference.getContentType()), file);

            Services.MediaService mediaService = ServiceManager.getServices(mContext).getMediaService();
            mediaService.addMedia(mediaReference.getContentType(), mAbstractFeedback.getUUID().toString(), body).enqueue(new Callback<Feedbacks.Media>() {
                @Override
                public void onResponse(Call<Feedbacks.Media> call, Response<Feedbacks.Media> response) {
                    if (response.isSuccessful()) {
                        Log.i(TAG, "sendMediaToAppServer successful: " + response.code() + " " + response.message());
                        Log.d(TAG, "Response: Hash:" + response.body().getHash() +
                                " Timestamp:" + response.body().getTimestamp());

                        // Records the server's hash and timestamp for this media reference in the
                        // local database.
                        dbHelper.updateMediaReferences(
                                mediaReference.getId(),
                                response.body().getHash(),
                                response.body().getTimestamp(),
                                null);

                        dbHelper.dbClose();
                    } else {
                        Log.w(TAG, "sendMediaToAppServer failed: " + response.code() + " " + response.message());
                        NetworkUtil.handleResponse(mContext, response.code());
                        failureOccurred = true;
                    }

                    // Called after both success and error statuses, so the queue keeps draining.
                    sendNext();
                }

                @Override
                public void onFailure(Call<Feedbacks.Media> call, Throwable t) {
                    Log.w(TAG, "sendMediaToAppServer FAILURE: " + t.getMessage());
                    // A transport error counts like a failed status: the run continues and reports
                    // onFailure at the end.
                    failureOccurred = true;
                    sendNext();
                }
            });
        }

        return success;
    }

    public void setOnMediaSentListener(OnMediaSentListener callback) {
        onMediaSentListener = callback;
    }
}
