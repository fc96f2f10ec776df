package quanodor;

/** Stand-in type of the Nox SDK: an entry it passes to its providers; the app only names it. */
public class AdEntry {
    public static class Wrapper {
    }
}
