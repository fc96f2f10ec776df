package quanodor;

/** Stand-in for the push SDK's message handler type (see com.peltevio.sdk.push.PushComponent). */
public interface PushDispatcher {
    void onMessage(Dispatcher message);
}
