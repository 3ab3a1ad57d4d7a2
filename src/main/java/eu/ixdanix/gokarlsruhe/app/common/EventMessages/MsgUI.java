/*
 * Wraps one of the two Command constants; the constructor stores it through setMessage, so a
 * subclass overriding setMessage also changes what construction does.
 */
package eu.ixdanix.gokarlsruhe.app.common.EventMessages;

public class MsgUI {
    private Command mMessage;

    public MsgUI(Command message) {
        setMessage(message);
    }

    public Command getMessage() {
        return mMessage;
    }

    public void setMessage(Command mMessage) {
        this.mMessage = mMessage;
    }

    public enum Command {
        UPDATE_FEEDBACK_LISTS,
        UPDATE_NEWS_LIST
    }
}
