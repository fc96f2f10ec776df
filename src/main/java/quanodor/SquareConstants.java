/*
 * Holds a mutable, process-wide static counter of upload attempts, starting at zero.
 */
package quanodor;

public class SquareConstants {
    public static int uploadAttemptCount = 0;
}
