/*
 * Wraps one of the four Command constants in a mutable holder; the constructor and setter accept
 * any constant or null without a check.
 */
package eu.ixdanix.gokarlsruhe.app.common.EventMessages;

public class MsgLocationCmd {
    private Command mMessage;

    public MsgLocationCmd(Command message) {
        this.mMessage = message;
    }

    public Command getMessage() {
        return mMessage;
    }

    public void setMessage(Command mMessage) {
        this.mMessage = mMessage;
    }

    public enum Command {
        START_SHARED_LOCATION_SESSION,
        FINISH_SHARED_LOCATION_SESSION,
        CANCEL_SHARED_LOCATION_SESSION,
        GET_SHARED_LOCATION
    }
}
