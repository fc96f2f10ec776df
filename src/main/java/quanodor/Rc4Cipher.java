/*
 * Applies the RC4 stream cipher with a fixed built-in key to a byte array, in place. rc4Crypt runs
 * rc4Init to schedule the key into a fresh state, then rc4Apply to generate the keystream and XOR
 * it into the data. Each call starts from the same keystream, so applying it twice restores the
 * input.
 */
package quanodor;

public class Rc4Cipher {
    /**
     * Holds a permutation s of 0 to 255 and the two keystream indices.
     */
    private static class Rc4State {
        public int[] s = new int[256];
        public int x;
        public int y;
    }

    public static byte[] rc4Crypt(byte[] input) {
        if (input == null) {
            return null;
        }

        String k = "QrMgt8GGYI6T52ZY5AnhtxkLzb8egpFn3j5JELI8H6wtACbUnZ5cc3aYTsTRbmkAkRJeYbtx92LPBWm7nBO9UIl7y5i5MQNmUZNf5QENurR5tGyo7yJ2G0MBjWvy6iAtlAbacKP0SwOUeUWx5dsBdyhxa7Id1APtybSdDgicBDuNjI0mlZFUzZSS9dmN8lBD0WTVOMz0pRZbR3cysomRXOO1ghqjJdTcyDIxzpNAEszN8RMGjrzyU7Hjbmwi6YNK";
        Rc4State rc4State = rc4Init(k);
        if (rc4State == null) {
            return null;
        }
        // The data's return value is ignored because the array is changed in place. The same array
        // is returned below.
        rc4Apply(input, rc4State);

        return input;
    }

    private static Rc4State rc4Init(String key) {
        if (key == null) {
            return null;
        }
        Rc4State state = new Rc4State();
        try {
            int i, j = 0;
            int keyIndex = 0;
            for (i = 0; i < 256; i++) {
                state.s[i] = i;
            }
            state.x = 0;
            state.y = 0;

            for (i = 0; i < 256; i++) {
                // Character codes are summed modulo 256, so j stays in range. keyIndex wraps to 0
                // after the key's last character, reusing the key as many times as needed for 256
                // steps.
                j = ((int) key.charAt(keyIndex) + state.s[i] + j) % 256;
                int m = state.s[i];
                state.s[i] = state.s[j];
                state.s[j] = m;
                keyIndex = (keyIndex + 1) % key.length();
            }
            return state;
        } catch (Exception e) {
            // Any exception makes rc4Crypt return null instead of transforming the input.
            return null;
        }

    }

    private static byte[] rc4Apply(byte[] data, Rc4State rc4State) {
        if (data == null || rc4State == null) {
            return null;
        }

        int x = rc4State.x;
        int y = rc4State.y;
        for (int i = 0; i < data.length; i++) {
            x++;
            x %= 256;
            // x and y are stored back into the state after the loop, but rc4Crypt uses each state
            // only once.
            y = (rc4State.s[x] + y) % 256;
            int m = rc4State.s[x];
            rc4State.s[x] = rc4State.s[y];
            rc4State.s[y] = m;

            int k = (rc4State.s[x] + rc4State.s[y]) % 256;
            // The compound XOR casts the result back to byte, keeping the low eight bits.
            data[i] ^= rc4State.s[k];
        }
        rc4State.x = x;
        rc4State.y = y;
        return data;
    }
}
