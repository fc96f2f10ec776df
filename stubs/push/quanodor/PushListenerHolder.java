package quanodor;

/** Stand-in: where the push SDK keeps the app's PushListener (see com.peltevio.sdk.push.PushComponent). */
public final class PushListenerHolder {
    private static volatile PushListener listener;

    private PushListenerHolder() {
    }

    public static void setListener(PushListener pushListener) {
        listener = pushListener;
    }

    public static PushListener getListener() {
        return listener;
    }
}
