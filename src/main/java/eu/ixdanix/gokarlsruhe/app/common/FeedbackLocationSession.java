/*
 * Gathers one location feedback entry from event bus messages by way of a small state machine. The
 * constructor enters INITIAL, whose perform creates a fresh MLocationFeedback. START moves to
 * RUNNING, and coordinate, description, category, slogan and media messages write into that shared
 * object only while RUNNING. FINISH stamps a new header, refreshes hash and size of media files
 * still on disk, hands the object to the FeedbackSessionHandler and resets to INITIAL. CANCEL
 * deletes the media files and resets. Because setState runs perform at once, FINISHED and CANCELED
 * fall back to INITIAL within the same call.
 */
package eu.ixdanix.gokarlsruhe.app.common;

import android.support.annotation.NonNull;
import android.util.Log;

import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgLocationCategories;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgLocationCmd;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgLocationCoord;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgLocationDesc;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgLocationMediaAdd;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgLocationMediaRemove;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgLocationSlogan;
import eu.ixdanix.gokarlsruhe.app.model.MCoordinate;
import eu.ixdanix.gokarlsruhe.app.model.MEntityHeader;
import eu.ixdanix.gokarlsruhe.app.model.MLocationFeedback;
import eu.ixdanix.gokarlsruhe.app.model.MMediaReference;
import eu.ixdanix.gokarlsruhe.app.util.DebugSettings;
import eu.ixdanix.gokarlsruhe.app.util.MediaUtil;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FeedbackLocationSession {

    /**
     * setState calls perform when a state is entered. RUNNING keeps the empty default, so entering
     * it only changes the field.
     */
    public enum FLocationState {
        /**
         * Entering INITIAL replaces the shared object, so the next session starts empty. A handler
         * that got the previous object still holds it.
         */
        INITIAL() {
            @Override
            protected void perform(FeedbackLocationSession fls) {
                // Create new MLocationFeedback
                fls.setSharedLocation(new MLocationFeedback());
            }
        },
        RUNNING,
        /**
         * This is reached only from RUNNING, through FINISH_SHARED_LOCATION_SESSION.
         */
        FINISHED() {
            @Override
            protected void perform(FeedbackLocationSession fls) {
                // Set new Header
                fls.mLocationFeedback.setEntityHeader(new MEntityHeader());

                // Update hash and size of the MediaReferences
                List<MMediaReference> mediaReferenceList = fls.mLocationFeedback.getMediaReferences();

                // A null list means no media. A reference whose file no longer exists keeps its
                // previous hash and size.
                if (mediaReferenceList != null) {
                    for (MMediaReference mr : mediaReferenceList) {
                        File file = new File(mr.getAbsolutePath());

                        if (file.exists()) {
                            mr.setHash(MediaUtil.getHash(mr.getAbsolutePath()));
                            mr.setSize(file.length());
                        }
                    }
                }

                // Send Location Feedback to currently registered Feedback Session Handler
                fls.getFeedbackSessionHandler().onFeedbackSessionFinished(fls.getSharedLocation());

                // Reset Feedback Session
                fls.setState(INITIAL);
            }
        },
        /**
         * Files are deleted before the reset, because INITIAL replaces the object and the
         * references to them would be lost.
         */
        CANCELED() {
            @Override
            protected void perform(FeedbackLocationSession fls) {
                // Delete Media
                fls.deleteMedia();

                // Reset Feedback Session
                fls.setState(INITIAL);
            }
        };

        /**
         * This is the no-op hook used by RUNNING.
         */
        protected void perform(FeedbackLocationSession fls) {

        }
    }

    /**
     * This is a constant from DebugSettings that gates the verbose Log.d output. Warnings for
     * ignored messages are logged regardless.
     */
    private static final boolean DEBUG = DebugSettings.FEEDBACK_LOCATION_SESSION_DEBUG;
    private static final String TAG = "FeedbackLocationSession";
    /**
     * This is null only until the constructor's first setState. After any public call returns, it
     * is INITIAL or RUNNING.
     */
    private FLocationState mFLState;
    private MLocationFeedback mLocationFeedback;
    private FeedbackSessionHandler mFeedbackSessionHandler;

    /**
     * The first debug line therefore reads "Transition from null to INITIAL".
     */
    public FeedbackLocationSession() {
        setState(FLocationState.INITIAL);
    }

    public FLocationState getState() {
        return mFLState;
    }

    /**
     * The field is assigned before perform runs, so a perform that calls setState again overwrites
     * it, and the nested state wins. For example, FINISHED ends as INITIAL, logging "FINISHED to
     * INITIAL".
     */
    private void setState(FLocationState newState) {
        if (DEBUG) {
            Log.d(TAG, "Transition from " + mFLState + " to " + newState);
        }
        mFLState = newState;
        mFLState.perform(this);
    }

    public MLocationFeedback getSharedLocation() {
        return mLocationFeedback;
    }

    public void setSharedLocation(MLocationFeedback locationFeedback) {
        this.mLocationFeedback = locationFeedback;
    }

    public void setFeedbackSessionHandler(FeedbackSessionHandler feedbackSessionHandler) {
        this.mFeedbackSessionHandler = feedbackSessionHandler;
    }

    public FeedbackSessionHandler getFeedbackSessionHandler() {
        return mFeedbackSessionHandler;
    }

    /**
     * This removes the files behind every media reference but keeps the references in the list. It
     * does nothing when there is no feedback object or no media list.
     */
    private void deleteMedia() {
        if (DEBUG) {
            Log.d(TAG, "deleteMedia");
        }

        if (mLocationFeedback != null) {
            if (mLocationFeedback.getMediaReferences() != null) {
                for (MMediaReference m : mLocationFeedback.getMediaReferences()) {
                    m.deleteFile();
                }
            }
        }
    }


    /**
     * Each transition is accepted only from one source state. Any other combination is logged as a
     * warning and dropped, so repeated or out-of-order commands do not change the state.
     */
    @Subscribe
    public void onMessageEvent(@NonNull MsgLocationCmd msgLocationCmd) {
        if (DEBUG) {
            Log.d(TAG, "Received Command: " + msgLocationCmd.getMessage());
        }

        switch (msgLocationCmd.getMessage()) {
            case START_SHARED_LOCATION_SESSION:
                if (mFLState == FLocationState.INITIAL) {
                    setState(FLocationState.RUNNING);
                } else {
                    Log.w(TAG, "[" + mFLState + "] Received MsgLocationCmd ignored in this state");
                }

                break;
            // Finishing directly from INITIAL is refused, so the handler is never given an
            // unstarted object.
            case FINISH_SHARED_LOCATION_SESSION:
                if (mFLState == FLocationState.RUNNING) {
                    setState(FLocationState.FINISHED);
                } else {
                    Log.w(TAG, "[" + mFLState + "] Received MsgLocationCmd ignored in this state");
                }

                break;
            case CANCEL_SHARED_LOCATION_SESSION:
                if (mFLState == FLocationState.RUNNING) {
                    setState(FLocationState.CANCELED);
                } else {
                    Log.w(TAG, "[" + mFLState + "] Received MsgLocationCmd ignored in this state");
                }

                break;
            // This works in any state. It posts the live feedback object itself, not a snapshot,
            // so later changes in this session show through to whoever received it.
            case GET_SHARED_LOCATION:
                EventBus.getDefault().post(mLocationFeedback);
                break;
        }
    }

    @Subscribe
    public void onMessageEvent(@NonNull MsgLocationCoord msgLocationCoord) {
        // Only one coordinate is kept: each message replaces the previous one, in contrast to
        // routes, which append.
        if (mFLState == FLocationState.RUNNING) {
            MCoordinate cc = msgLocationCoord.getCoordinate();

            // A null coordinate is skipped silently, without the ignored-state warning.
            if (cc != null) {

                if (DEBUG) {
                    Log.d(TAG, "Received MsgLocationCoord: " + msgLocationCoord.getCoordinate().getLatitude() + ", " + msgLocationCoord.getCoordinate().getLongitude() + ", " + msgLocationCoord.getCoordinate().getTimestamp());
                }

                mLocationFeedback.setCoordinate(cc);
            }
        } else {
            Log.w(TAG, "[" + mFLState + "] Received MsgLocationCoord ignored in this state");
        }
    }


    @Subscribe
    public void onMessageEvent(@NonNull MsgLocationDesc msgLocationDesc) {
        if (mFLState == FLocationState.RUNNING) {

            if (DEBUG) {
                Log.d(TAG, "Received MsgLocationDesc: " + msgLocationDesc.getDescription() + "\nMedia Copyright: " + msgLocationDesc.isMediaCopyright() + " Media No Faces: " + msgLocationDesc.isMediaNoFaces() + " Rating: " + msgLocationDesc.getRating() + " Tele: " + msgLocationDesc.getContestTelNumber());
            }

            // Every message overwrites all five fields together, so the sender must send complete
            // values each time.
            mLocationFeedback.setDescription(msgLocationDesc.getDescription());
            mLocationFeedback.setMediaCopyright(msgLocationDesc.isMediaCopyright());
            mLocationFeedback.setMediaNoFaces(msgLocationDesc.isMediaNoFaces());
            mLocationFeedback.setJudgement(msgLocationDesc.getRating());
            mLocationFeedback.setContestTelNumber(msgLocationDesc.getContestTelNumber());
        } else {
            Log.w(TAG, "[" + mFLState + "] Received MsgLocationDesc ignored in this state");
        }
    }

    @Subscribe
    public void onMessageEvent(@NonNull MsgLocationCategories msgLocationCategories) {
        if (mFLState == FLocationState.RUNNING) {
            if (DEBUG) {
                // The debug line names only the first category, and it tolerates a null or empty
                // list.
                Log.d(TAG, "Received MsgLocationCategories: " + (msgLocationCategories.getCategoryList() != null && msgLocationCategories.getCategoryList().size() > 0 ? msgLocationCategories.getCategoryList().get(0).getName() : "null or empty"));
            }

            // The list is stored as given, and a null or empty list is accepted.
            mLocationFeedback.setCategories(msgLocationCategories.getCategoryList());
        } else {
            Log.w(TAG, "[" + mFLState + "] Received MsgLocationCategories ignored in this state");
        }
    }

    @Subscribe
    public void onMessageEvent(@NonNull MsgLocationSlogan msgLocationSlogan) {
        if (mFLState == FLocationState.RUNNING) {

            if (DEBUG) {
                Log.d(TAG, "Received MsgLocationSlogan: " + msgLocationSlogan.getSlogan().toString());
            }

            mLocationFeedback.setSlogan(msgLocationSlogan.getSlogan());
        } else {
            Log.w(TAG, "[" + mFLState + "] Received MsgLocationSlogan ignored in this state");
        }
    }

    @Subscribe
    public void onMessageEvent(@NonNull MsgLocationMediaAdd msgLocationMediaAdd) {
        if (mFLState == FLocationState.RUNNING) {
            if (DEBUG) {
                Log.d(TAG, "Received MsgLocationMediaAdd: " + msgLocationMediaAdd.getMediaReference().toString());
            }

            // Media added here are removed or deleted on cancel, and get their hash and size only
            // at FINISH.
            mLocationFeedback.addMediaToList(msgLocationMediaAdd.getMediaReference());

            if (DEBUG) {
                Log.d(TAG, "Media: " + mLocationFeedback.getMediaReferences().toString());
            }
        } else {
            Log.w(TAG, "[" + mFLState + "] Received MsgLocationMediaAdd ignored in this state");
        }
    }

    @Subscribe
    public void onMessageEvent(@NonNull MsgLocationMediaRemove msgLocationMediaRemove) {
        if (mFLState == FLocationState.RUNNING) {
            if (DEBUG) {
                Log.d(TAG, "Received MsgLocationMediaRemove: " + msgLocationMediaRemove);
            }

            // The reference is removed by position in the media list, not by identity.
            mLocationFeedback.removeMediaFromList(msgLocationMediaRemove.getIndex());

            if (DEBUG) {
                Log.d(TAG, "Media: " + mLocationFeedback.getMediaReferences().toString());
            }
        } else {
            Log.w(TAG, "[" + mFLState + "] Received MsgLocationMediaRemove ignored in this state");
        }
    }

}
