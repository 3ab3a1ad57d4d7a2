package eu.ixdanix.gokarlsruhe.app.common.EventMessages;

/**
 * Carries the list index of the media reference to remove from the location feedback.
 */
public class MsgLocationMediaRemove {
    /**
     * Fixed when the message is built; no setter changes it afterwards.
     */
    private int mIndex;

    public MsgLocationMediaRemove(int index) {
        this.mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    @Override
    public String toString() {
        return "MsgLocationMediaRemove index: " + mIndex;
    }
}
