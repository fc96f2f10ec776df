/*
 * Runs Dispatcher.dispatch on the looper's thread when a message with what 150 arrives; messages
 * with any other what are ignored.
 */
package quanodor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MessageHandler extends Handler {
    public final Dispatcher dispatcher;

    public MessageHandler(Dispatcher dispatcher, Looper looper) {
        super(looper);
        this.dispatcher = dispatcher;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 150) {
            Dispatcher.dispatch(this.dispatcher);
        }
    }
}
