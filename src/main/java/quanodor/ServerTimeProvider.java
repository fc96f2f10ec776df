package quanodor;

/**
 * The server's time in seconds, for the square's mission countdowns (SquareUtils). The server
 * stand-in runs on this machine, so its time is this clock's.
 */
public final class ServerTimeProvider {
    private static final ServerTimeProvider INSTANCE = new ServerTimeProvider();

    public static ServerTimeProvider getInstance() {
        return INSTANCE;
    }

    public long getCurrentTime() {
        return System.currentTimeMillis() / 1000;
    }
}
