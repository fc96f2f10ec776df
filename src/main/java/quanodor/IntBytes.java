/*
 * Splits an int into four bytes in big-endian order, with the most significant byte at index 0.
 */
package quanodor;

public class IntBytes {
    public static byte[] intToBytes(int n) {
        byte[] b = new byte[4];
        // For negative n the remainder is negative, but the byte cast keeps the same low eight
        // bits. For example, n = -200 gives -200 % 256 = -200, which is stored as 56.
        int temp = n % ((int) Math.pow(2, 8));
        b[3] = (byte) (temp);
        int temp1 = n >> 8;

        b[2] = (byte) (temp1 % ((int) Math.pow(2, 8)));
        int temp2 = temp1 >> 8;

        b[1] = (byte) (temp2 % ((int) Math.pow(2, 8)));
        int temp3 = temp2 >> 8;

        b[0] = (byte) (temp3 % ((int) Math.pow(2, 8)));

        return b;
    }
}
