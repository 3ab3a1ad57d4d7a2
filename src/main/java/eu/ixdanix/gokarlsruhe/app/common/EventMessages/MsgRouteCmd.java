/*
 * Wraps one of the eight Command constants in a mutable holder; the constructor and setter take
 * any constant or null without a check, and getMessage returns whatever was last stored.
 */
package eu.ixdanix.gokarlsruhe.app.common.EventMessages;

public class MsgRouteCmd {
    private Command mMessage;

    public MsgRouteCmd(Command message) {
        this.mMessage = message;
    }

    public Command getMessage() {
        return mMessage;
    }

    public void setMessage(Command mMessage) {
        this.mMessage = mMessage;
    }

    public enum Command {
        START_SHARED_ROUTE_SESSION,
        FINISH_SHARED_ROUTE_SESSION,
        CANCEL_SHARED_ROUTE_SESSION,
        START_TRACK,
        RESUME_TRACK,
        FINISH_TRACK,
        TRACK_IS_FINISHED,
        GET_SHARED_ROUTE
    }
}
