/*
 * Provides an empty static warmUp method that does nothing when called.
 */
package quanodor;

public class StubHelper {
    @SuppressWarnings({"all"})
    public static void warmUp() {
    }
}
