/*
 * Tests whether every bit of flag is set in flagsExp; for example, 0b0110 has 0b0010 but not
 * 0b1010.
 */
package quanodor;

public final class FlagUtils {
    public static boolean hasFlag(int flagsExp, int flag) {
        return (flagsExp & flag) == flag;
    }
}
