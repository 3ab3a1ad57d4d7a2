package eu.ixdanix.gokarlsruhe.app.common.EventMessages;

/**
 * Carries the list index of the media reference to remove from the route feedback.
 */
public class MsgRouteMediaRemove {
    /**
     * Fixed when the message is built; the receiver reads it back only through getIndex.
     */
    private int mIndex;

    public MsgRouteMediaRemove(int index) {
        this.mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    @Override
    public String toString() {
        return "MsgRouteMediaRemove index: " + mIndex;
    }
}
