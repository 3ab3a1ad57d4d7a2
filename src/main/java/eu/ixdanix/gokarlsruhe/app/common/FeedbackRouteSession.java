/*
 * Gathers one route feedback entry from event bus messages using two nested state machines. The
 * outer route state works like the location session: INITIAL creates a fresh MRouteFeedback,
 * RUNNING accepts edits, FINISHED hands the object to the FeedbackSessionHandler, and CANCELED
 * deletes media, both then resetting to INITIAL. Inside RUNNING, a track sub-state controls
 * recording: coordinates are appended only while TRACK_RUNNING. FINISH_TRACK posts
 * TRACK_IS_FINISHED, RESUME_TRACK keeps appending to the same track, and START_TRACK after a
 * finish clears it and records anew. The route can be finished only while the track is
 * TRACK_FINISH.
 */
package eu.ixdanix.gokarlsruhe.app.common;

import android.support.annotation.NonNull;
import android.util.Log;

import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgRouteCategories;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgRouteCmd;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgRouteCoord;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgRouteDesc;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgRouteMediaAdd;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgRouteMediaRemove;
import eu.ixdanix.gokarlsruhe.app.common.EventMessages.MsgRouteSlogan;
import eu.ixdanix.gokarlsruhe.app.model.MCoordinate;
import eu.ixdanix.gokarlsruhe.app.model.MEntityHeader;
import eu.ixdanix.gokarlsruhe.app.model.MMediaReference;
import eu.ixdanix.gokarlsruhe.app.model.MRouteFeedback;
import eu.ixdanix.gokarlsruhe.app.util.DebugSettings;
import eu.ixdanix.gokarlsruhe.app.util.MediaUtil;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FeedbackRouteSession {

    // States for the overall Route Session
    public enum FRouteState {
        /**
         * Resetting the track here matters. Without it, a new session would inherit TRACK_FINISH
         * from the previous one and could be finished with no coordinates recorded.
         */
        INITIAL() {
            @Override
            protected void perform(FeedbackRouteSession frs) {
                // Create new MRouteFeedback
                frs.setSharedRoute(new MRouteFeedback());

                // Set FTrackState (Track Session)
                frs.setTrackState(FTrackState.TRACK_INITIAL);
            }
        },
        RUNNING,
        /**
         * This is reached only from RUNNING with the track in TRACK_FINISH.
         */
        FINISHED() {
            @Override
            protected void perform(FeedbackRouteSession frs) {
                // Set new Header
                frs.mRouteFeedback.setEntityHeader(new MEntityHeader());

                // Update hash and size of the MediaReferences
                List<MMediaReference> mediaReferenceList = frs.mRouteFeedback.getMediaReferences();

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

                // Send Route Feedback to currently registered Feedback Session Handler
                frs.getFeedbackSessionHandler().onFeedbackSessionFinished(frs.getSharedRoute());

                // Reset Feedback Session
                frs.setState(INITIAL);
            }
        },
        /**
         * Media files are deleted before INITIAL drops the object that references them.
         * Coordinates are simply discarded with the object.
         */
        CANCELED() {
            @Override
            protected void perform(FeedbackRouteSession frs) {
                // Delete Media
                frs.deleteMedia();

                // Reset Feedback Session
                frs.setState(INITIAL);
            }
        };

        /**
         * This is the no-op hook used by RUNNING.
         */
        protected void perform(FeedbackRouteSession frs) {

        }
    }


    /**
     * States for the Track Session within the Route Session
     */
    public enum FTrackState {
        /**
         * This is the state after every route reset. No coordinates are accepted until
         * START_TRACK.
         */
        TRACK_INITIAL,
        TRACK_RUNNING,
        /**
         * Leaving this state back to TRACK_RUNNING runs no hook, so no "resumed" event is posted.
         */
        TRACK_FINISH() {
            @Override
            protected void perform(FeedbackRouteSession frs) {
                // Notify listeners that the track is finished
                EventBus.getDefault().post(new MsgRouteCmd(MsgRouteCmd.Command.TRACK_IS_FINISHED));
            }
        },
        /**
         * This is a transient state. After its perform, the track is TRACK_RUNNING, so
         * getTrackState never reports TRACK_RESTARTED once the command returns.
         */
        TRACK_RESTARTED() {
            @Override
            protected void perform(FeedbackRouteSession frs) {
                // Delete current track and start again in TRACK_RUNNING
                frs.clearTrack(); // First, clear track

                // Clearing comes first so the restarted track holds only new coordinates. The
                // nested setTrackState then overwrites TRACK_RESTARTED.
                frs.setTrackState(FTrackState.TRACK_RUNNING); // Second, go to TRACK_RUNNING
            }
        };

        protected void perform(FeedbackRouteSession frs) {

        }
    }


    private static final boolean DEBUG = DebugSettings.FEEDBACK_ROUTE_SESSION_DEBUG;
    private static final String TAG = "FeedbackRouteSession";
    private FRouteState mFRState;
    /**
     * This is null only until the constructor's INITIAL sets it to TRACK_INITIAL. It is
     * TRACK_RUNNING only while the route is RUNNING, because every route reset also resets the
     * track.
     */
    private FTrackState mTrackState; // Track Sub State
    private MRouteFeedback mRouteFeedback;
    private FeedbackSessionHandler mFeedbackSessionHandler;


    /**
     * Both state fields are null until this call. INITIAL's perform sets the route object and then
     * the track state.
     */
    public FeedbackRouteSession() {
        setState(FRouteState.INITIAL);
    }

    public FRouteState getState() {
        return mFRState;
    }

    /**
     * The field is assigned before perform, so a nested setState inside perform determines the
     * final state.
     */
    private void setState(FRouteState newState) {
        if (DEBUG) {
            Log.d(TAG, "Transition from " + mFRState + " to " + newState);
        }

        mFRState = newState;
        mFRState.perform(this);
    }

    public FTrackState getTrackState() {
        return mTrackState;
    }

    /**
     * This uses the same pattern as setState, so TRACK_RESTARTED's nested call leaves the track in
     * TRACK_RUNNING.
     */
    private void setTrackState(FTrackState newTrackState) {
        if (DEBUG) {
            Log.d(TAG, "Transition from " + mTrackState + " to " + newTrackState);
        }

        this.mTrackState = newTrackState;
        mTrackState.perform(this);
    }

    public MRouteFeedback getSharedRoute() {
        return mRouteFeedback;
    }

    public void setSharedRoute(MRouteFeedback routeFeedback) {
        this.mRouteFeedback = routeFeedback;
    }

    public void setFeedbackSessionHandler(FeedbackSessionHandler feedbackSessionHandler) {
        this.mFeedbackSessionHandler = feedbackSessionHandler;
    }

    public FeedbackSessionHandler getFeedbackSessionHandler() {
        return mFeedbackSessionHandler;
    }

    /**
     * This empties the coordinate list in place. Description, media and other fields stay as they
     * are.
     */
    private void clearTrack() {
        if (DEBUG) {
            Log.d(TAG, "clearTrack");
        }

        if (this.mRouteFeedback != null) {
            if (this.mRouteFeedback.getCoordinates() != null) {
                this.mRouteFeedback.getCoordinates().clear();
            }
        }
    }

    /**
     * This removes the files behind every media reference but leaves the references in the list.
     * It does nothing when there is no route object or media list.
     */
    private void deleteMedia() {
        if (DEBUG) {
            Log.d(TAG, "deleteMedia");
        }

        if (this.mRouteFeedback != null) {
            if (this.mRouteFeedback.getMediaReferences() != null) {
                for (MMediaReference m : this.mRouteFeedback.getMediaReferences()) {
                    m.deleteFile();
                }
            }
        }
    }


    @Subscribe
    public void onMessageEvent(@NonNull MsgRouteCmd msgRouteCmd) {
        if (DEBUG) {
            Log.d(TAG, "Received Command: " + msgRouteCmd.getMessage());
        }

        // Route commands use only the route state. Track commands also require the route to be
        // RUNNING. Anything not allowed is logged and dropped without a state change.
        switch (msgRouteCmd.getMessage()) {
            // Route Message Handler
            case START_SHARED_ROUTE_SESSION:
                if (mFRState == FRouteState.INITIAL) {
                    setState(FRouteState.RUNNING);
                } else {
                    Log.w(TAG, "[" + mFRState + "] Received MsgRouteCmd ignored in this state");
                }

                break;
            case FINISH_SHARED_ROUTE_SESSION:
                // For example, in RUNNING|TRACK_RUNNING this is refused with the hint.
                // FINISH_TRACK must come first, moving to TRACK_FINISH, and then this command
                // succeeds.
                if ((mFRState == FRouteState.RUNNING) && (mTrackState == FTrackState.TRACK_FINISH)) {
                    setState(FRouteState.FINISHED);
                } else {
                    Log.w(TAG, "[" + mFRState + "|" + mTrackState + "] Received MsgRouteCmd ignored in this state [Hint: Is Track Finished?]");
                }

                break;
            case CANCEL_SHARED_ROUTE_SESSION:
                // Cancelling is allowed whatever the track state, including while recording.
                if (mFRState == FRouteState.RUNNING) {
                    setState(FRouteState.CANCELED);
                } else {
                    Log.w(TAG, "[" + mFRState + "] Received MsgRouteCmd ignored in this state");
                }

                break;

            // Track Message Handler
            case START_TRACK:
                if (mFRState == FRouteState.RUNNING) {
                    // Starting from TRACK_INITIAL keeps the list as it is, which is empty after a
                    // reset.
                    if (mTrackState == FTrackState.TRACK_INITIAL) {
                        setTrackState(FTrackState.TRACK_RUNNING);
                    } else if (mTrackState == FTrackState.TRACK_FINISH) {
                        setTrackState(FTrackState.TRACK_RESTARTED);
                    } else {
                        Log.w(TAG, "[" + mFRState + "|" + mTrackState + "] Received MsgRouteCmd ignored in this state");
                    }
                } else {
                    Log.w(TAG, "[" + mFRState + "|" + mTrackState + "] Received MsgRouteCmd ignored in this state");
                }

                break;
            case RESUME_TRACK:
                if (mFRState == FRouteState.RUNNING) {
                    // Unlike START_TRACK, resuming keeps the existing coordinates, so new ones are
                    // appended to the same track.
                    if (mTrackState == FTrackState.TRACK_FINISH) {
                        setTrackState(FTrackState.TRACK_RUNNING);
                    } else {
                        Log.w(TAG, "[" + mFRState + "|" + mTrackState + "] Received MsgRouteCmd ignored in this state");
                    }
                } else {
                    Log.w(TAG, "[" + mFRState + "|" + mTrackState + "] Received MsgRouteCmd ignored in this state");
                }

                break;
            case FINISH_TRACK:
                if (mFRState == FRouteState.RUNNING) {
                    // Only a running track can be finished. This entry posts TRACK_IS_FINISHED.
                    if (mTrackState == FTrackState.TRACK_RUNNING) {
                        setTrackState(FTrackState.TRACK_FINISH);
                    } else {
                        Log.w(TAG, "[" + mFRState + "|" + mTrackState + "] Received MsgRouteCmd ignored in this state");
                    }
                } else {
                    Log.w(TAG, "[" + mFRState + "|" + mTrackState + "] Received MsgRouteCmd ignored in this state");
                }

                break;

            case GET_SHARED_ROUTE:
                // This works in any state. It posts the live route object itself, so later changes
                // in this session show through to whoever received it.
                EventBus.getDefault().post(mRouteFeedback);
                break;
        }
    }

    @Subscribe
    public void onMessageEvent(@NonNull MsgRouteCoord msgRouteCoord) {
        // Only the track state is checked. TRACK_RUNNING is reachable only while the route is
        // RUNNING, so this also implies an active session.
        if (mTrackState == FTrackState.TRACK_RUNNING) {
            MCoordinate cc = msgRouteCoord.getCoordinate();

            // A null coordinate is skipped silently, without the ignored-state warning.
            if (cc != null) {

                if (DEBUG) {
                    Log.d(TAG, "Received MsgRouteCoord: " + msgRouteCoord.getCoordinate().getLatitude() + ", " + msgRouteCoord.getCoordinate().getLongitude() + ", " + msgRouteCoord.getCoordinate().getTimestamp());
                }

                // Coordinates are appended in arrival order to form the track, unlike the location
                // session's single coordinate.
                mRouteFeedback.addCoordinateToList(cc);
            }
        } else {
            Log.w(TAG, "[" + mFRState + "|" + mTrackState + "] Received MsgRouteCoord ignored in this state");
        }
    }


    @Subscribe
    public void onMessageEvent(@NonNull MsgRouteDesc msgRouteDesc) {
        if (mFRState == FRouteState.RUNNING) {

            if (DEBUG) {
                Log.d(TAG, "Received MsgRouteDesc: " + msgRouteDesc.getDescription() + "\nMedia Copyright: " + msgRouteDesc.isMediaCopyright() + " Media No Faces: " + msgRouteDesc.isMediaNoFaces() + " Rating: " + msgRouteDesc.getRating() + " Tele: " + msgRouteDesc.getContestTelNumber());
            }

            // Every message overwrites all five fields together, so the sender must send complete
            // values each time.
            mRouteFeedback.setDescription(msgRouteDesc.getDescription());
            mRouteFeedback.setMediaCopyright(msgRouteDesc.isMediaCopyright());
            mRouteFeedback.setMediaNoFaces(msgRouteDesc.isMediaNoFaces());
            mRouteFeedback.setJudgement(msgRouteDesc.getRating());
            mRouteFeedback.setContestTelNumber(msgRouteDesc.getContestTelNumber());
        } else {
            Log.w(TAG, "[" + mFRState + "] Received MsgRouteDesc ignored in this state");
        }
    }

    @Subscribe
    public void onMessageEvent(@NonNull MsgRouteCategories msgRouteCategories) {
        if (mFRState == FRouteState.RUNNING) {
            if (DEBUG) {
                Log.d(TAG, "Received MsgRouteCategories: " + (msgRouteCategories.getCategoryList().size() > 0 ? msgRouteCategories.getCategoryList().get(0).getName() : "Leer"));
            }

            // The list is stored as given, replacing any previous categories.
            mRouteFeedback.setCategories(msgRouteCategories.getCategoryList());
        } else {
            Log.w(TAG, "[" + mFRState + "] Received MsgRouteCategories ignored in this state");
        }
    }

    @Subscribe
    public void onMessageEvent(@NonNull MsgRouteSlogan msgRouteSlogan) {
        if (mFRState == FRouteState.RUNNING) {

            if (DEBUG) {
                Log.d(TAG, "Received MsgRouteSlogan: " + msgRouteSlogan.getSlogan().toString());
            }

            mRouteFeedback.setSlogan(msgRouteSlogan.getSlogan());
        } else {
            Log.w(TAG, "[" + mFRState + "] Received MsgRouteSlogan ignored in this state");
        }
    }

    @Subscribe
    public void onMessageEvent(@NonNull MsgRouteMediaAdd msgRouteMediaAdd) {
        if (mFRState == FRouteState.RUNNING) {
            if (DEBUG) {
                Log.d(TAG, "Received MsgRouteMediaAdd: " + msgRouteMediaAdd.getMediaReference().toString());
            }

            // Media added here are removed or deleted on cancel, and get their hash and size only
            // at FINISH.
            mRouteFeedback.addMediaToList(msgRouteMediaAdd.getMediaReference());
        } else {
            Log.w(TAG, "[" + mFRState + "] Received MsgRouteMediaAdd ignored in this state");
        }
    }

    @Subscribe
    public void onMessageEvent(@NonNull MsgRouteMediaRemove msgRouteMediaRemove) {
        if (mFRState == FRouteState.RUNNING) {
            if (DEBUG) {
                Log.d(TAG, "Received MsgRouteMediaRemove: " + msgRouteMediaRemove);
            }

            // The reference is removed by position in the media list, not by identity.
            mRouteFeedback.removeMediaFromList(msgRouteMediaRemove.getIndex());
        } else {
            Log.w(TAG, "[" + mFRState + "] Received MsgRouteMediaRemove ignored in this state");
        }
    }

}
