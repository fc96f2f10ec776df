package quanodor;

import java.util.ArrayList;
import java.util.List;

/** The photo editor sessions open now, from onCreate to onDestroy of their screen. */
public class EditSessionRegistry {
    private static final List<EditSession> sessions = new ArrayList<>();

    public static synchronized void register(EditSession session) {
        if (session != null && !sessions.contains(session)) {
            sessions.add(session);
        }
    }

    public static synchronized void unregister(EditSession session) {
        sessions.remove(session);
    }
}
