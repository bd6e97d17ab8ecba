/*
 * Wraps one command or status string posted on EventBus.
 */
package info.dvkr.screenstream.data;

public class BusMessages {
    private final String mMessage;

    public BusMessages(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
