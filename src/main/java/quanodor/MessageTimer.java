package quanodor;

import android.os.Handler;
import android.os.Looper;

/**
 * The main-thread handler that drives a player: each message it is sent goes to the callback.
 */
public class MessageTimer extends Handler {
    public MessageTimer(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }
}
