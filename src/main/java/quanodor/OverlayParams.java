package quanodor;

/**
 * An overlay of a saved template layer: its type, its strength (process, 0-100) and the format
 * (xmode) the type is numbered in; xmode 0 is the older format.
 */
public class OverlayParams {
    public int type;
    public int process;
    public int xmode;

    /** The older format's type in the current numbering: both number the overlay types alike. */
    public static int convertType(int type) {
        return type;
    }

    public OverlayParams copy() {
        OverlayParams p = new OverlayParams();
        p.type = type;
        p.process = process;
        p.xmode = xmode;
        return p;
    }
}
