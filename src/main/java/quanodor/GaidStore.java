package quanodor;

/**
 * The advertising id once it has been read from the ad services; empty until then.
 */
public class GaidStore {
    public static volatile String gaid = "";
}
