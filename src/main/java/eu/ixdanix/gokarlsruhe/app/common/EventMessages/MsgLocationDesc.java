/*
 * Bundles a description text, two media flags, a Feedbacks.Grades rating and a contest telephone
 * string into one mutable object. All five values come in through the constructor, in that order,
 * and each can later be replaced on its own by its setter. Nothing is validated, so null strings
 * or a null rating are kept as given.
 */
package eu.ixdanix.gokarlsruhe.app.common.EventMessages;

import eu.ixdanix.gokarlsruhe.common.messages.Feedbacks;

public class MsgLocationDesc {
    private String mDescription;

    private boolean mMediaCopyright;

    private boolean mMediaNoFaces;

    private Feedbacks.Grades mRating;

    private String mContestTelNumber;

    public MsgLocationDesc(String mDescription, boolean mMediaCopyright, boolean mMediaNoFaces, Feedbacks.Grades mRating, String mContestTelNumber) {
        this.mDescription = mDescription;
        this.mMediaCopyright = mMediaCopyright;
        this.mMediaNoFaces = mMediaNoFaces;
        this.mRating = mRating;
        this.mContestTelNumber = mContestTelNumber;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public boolean isMediaCopyright() {
        return mMediaCopyright;
    }

    public void setMediaCopyright(boolean mCopyright) {
        this.mMediaCopyright = mCopyright;
    }

    public boolean isMediaNoFaces() {
        return mMediaNoFaces;
    }

    public void setMediaNoFaces(boolean mNoFaces) {
        this.mMediaNoFaces = mNoFaces;
    }

    public Feedbacks.Grades getRating() {
        return mRating;
    }

    public void setRating(Feedbacks.Grades mRating) {
        this.mRating = mRating;
    }

    public String getContestTelNumber() {
        return mContestTelNumber;
    }

    public void setContestTelNumber(String mContestTelNumber) {
        this.mContestTelNumber = mContestTelNumber;
    }
}
