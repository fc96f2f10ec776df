/*
 * Converts between byte arrays and standard Base64 text, using the '+' and '/' alphabet and '='
 * padding, with two lookup tables built once in the static block. encode takes the input three
 * bytes at a time and splits each group into four 6-bit table indexes, padding a final one or two
 * leftover bytes. decode first squeezes whitespace out of its own char copy, then turns each
 * four-character block back into three bytes; only the last block may be padded. Malformed text
 * makes decode return null rather than throw, and null input gives null from both methods.
 */
package quanodor;

public final class Base64Codec {
    /**
     * Maps an ASCII code to its 6-bit value, or to -1 for characters outside the alphabet,
     * including '='; its 128 entries cover only ASCII.
     */
    private static final byte[] decodeTable = new byte[128];
    private static final char[] encodeTable = new char[64];

    static {
        int i;
        int j;
        // 初始化解码表
        for (i = 0; i < 128; i++) {
            decodeTable[i] = -1;
        }

        // 填充解码表
        for (i = 'Z'; i >= 'A'; i--) {
            decodeTable[i] = (byte) (i - 'A');
        }
        for (i = 'z'; i >= 'a'; i--) {
            decodeTable[i] = (byte) (i - 'a' + 26);
        }
        for (i = '9'; i >= '0'; i--) {
            decodeTable[i] = (byte) (i - '0' + 52);
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

        // 填充编码表
        for (i = 0; i <= 25; i++) {
            encodeTable[i] = (char) ('A' + i);
        }
        for (i = 26, j = 0; i <= 51; i++, j++) {
            encodeTable[i] = (char) ('a' + j);
        }
        for (i = 52, j = 0; i <= 61; i++, j++) {
            encodeTable[i] = (char) ('0' + j);
        }
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    /**
     * 验证字符是否属于Base64字符集
     */
    private static boolean isBase64Char(char c) {
        // The c < 128 test keeps characters beyond ASCII from indexing past the end of
        // decodeTable.
        return (c < 128 && decodeTable[c] != -1);
    }

    /**
     * 将字节数组编码为Base64字符串
     */
    public static String encode(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        int totalBits = bytes.length * 8;
        if (totalBits == 0) {
            return "";
        }

        int remainingBits = totalBits % 24;
        int fullBlocks = totalBits / 24;
        // Every 24-bit group that is started takes four output characters. For example, 4 bytes
        // are 32 bits, which is one full block plus 8 leftover bits, so the result has 8
        // characters. No line breaks are added.
        int resultSize = (remainingBits != 0) ? (fullBlocks + 1) * 4 : fullBlocks * 4;
        char[] encoded = new char[resultSize];

        char index0, index1, index2, index3;
        int j = 0, i = 0;

        for (int k = 0; k < fullBlocks; k++) {
            // Bytes are signed, so b >> n copies the sign bit into the high bits. In the lines
            // below, the XOR with 0xC0, 0xF0 or 0xFC clears those copies inside the low byte,
            // leaving c0, c1 and c2 as the top 6, 4 and 2 bits. For example, b0 = 0x80 gives -32 ^
            // 0xC0, which casts to 32.
            byte b0 = bytes[i++];
            byte b1 = bytes[i++];
            byte b2 = bytes[i++];

            // 取0-3位生成第二位索引
            byte temp2 = (byte) (b1 & 0x0F);
            // 取0-1位生成第一位索引
            byte temp1 = (byte) (b0 & 0x03);

            // 第一个号码
            byte c0 = ((b0 & 0x80) != 0) ? (byte) ((b0 >> 2) ^ 0xC0) : (byte) (b0 >> 2);
            // 第二个索引
            byte c1 = ((b1 & 0x80) != 0) ? (byte) ((b1 >> 4) ^ 0xF0) : (byte) (b1 >> 4);
            // 第三个索引
            byte c2 = ((b2 & 0x80) != 0) ? (byte) ((b2 >> 6) ^ 0xFC) : (byte) (b2 >> 6);

            // Example "Man" (0x4D 0x61 0x6E): c0 = 19 gives 'T', 6 | 1 << 4 = 22 gives 'W', 1 | 1
            // << 2 = 5 gives 'F', and 0x6E & 0x3F = 46 gives 'u', so the block encodes to "TWFu".
            index3 = encodeTable[b2 & 0x3F];
            index2 = encodeTable[c2 | (temp2 << 2)];
            index1 = encodeTable[c1 | (temp1 << 4)];
            index0 = encodeTable[c0];

            encoded[j++] = index0;
            encoded[j++] = index1;
            encoded[j++] = index2;
            encoded[j++] = index3;
        }

        // One leftover byte gives two indexes: its top 6 bits, then its low 2 bits shifted to the
        // high end. "==" follows, so 0x4D encodes to "TQ==".
        if (remainingBits == 8) {
            byte b0 = bytes[i++];
            byte temp1 = (byte) (b0 & 0x3);
            byte c0 = ((b0 & 0x80) != 0) ? (byte) ((b0 >> 2) ^ 0xC0) : (byte) (b0 >> 2);
            char idx0 = encodeTable[c0];
            char idx1 = encodeTable[temp1 << 4];
            encoded[j++] = idx0;
            encoded[j++] = idx1;
            encoded[j++] = '=';
            encoded[j++] = '=';
        } else if (remainingBits == 16) {
            byte b0 = bytes[i++];
            byte b1 = bytes[i++];
            byte temp2 = (byte) (b1 & 0x0F);
            byte temp1 = (byte) (b0 & 0x03);

            byte c0 = ((b0 & 0x80) != 0) ? (byte) ((b0 >> 2) ^ 0xC0) : (byte) (b0 >> 2);
            byte c1 = ((b1 & 0x80) != 0) ? (byte) ((b1 >> 4) ^ 0xF0) : (byte) (b1 >> 4);

            char idx0 = encodeTable[c0];
            char idx1 = encodeTable[c1 | (temp1 << 4)];
            char idx2 = encodeTable[temp2 << 2];

            encoded[j++] = idx0;
            encoded[j++] = idx1;
            encoded[j++] = idx2;
            encoded[j++] = '=';
        }
        return new String(encoded);
    }

    /**
     * 将Base64字符串解码为字节数组
     */
    public static byte[] decode(String s) {
        byte c0;
        byte c1;
        byte c2;
        byte c3;
        if (s == null) {
            return null;
        }

        char[] chs = s.toCharArray();
        // Whitespace is squeezed out of the char array in place, and only the first count entries
        // are read after this. A count not divisible by 4 is rejected.
        int count = removeWhitespace(chs);
        if (count % 4 != 0) {
            return null;
        }

        int blockCount = count / 4;
        if (blockCount == 0) {
            return new byte[0];
        }

        byte[] result = new byte[blockCount * 3];
        int idx = 0;
        int i = 0;
        int j = 0;

        // Every block except the last must be four alphabet characters, so an '=' anywhere before
        // the final block makes the result null.
        for (; idx < blockCount - 1; ++idx) {
            // 验证非末尾块的所有字符有效性
            char ch0 = chs[i++];
            if (!isBase64Char(ch0)) {
                return null;
            }
            char ch1 = chs[i++];
            if (!isBase64Char(ch1)) {
                return null;
            }
            char ch2 = chs[i++];
            if (!isBase64Char(ch2)) {
                return null;
            }
            char ch3 = chs[i++];
            if (!isBase64Char(ch3)) {
                return null;
            }

            c0 = decodeTable[ch0];
            c1 = decodeTable[ch1];
            c2 = decodeTable[ch2];
            c3 = decodeTable[ch3];

            result[j++] = (byte) (c0 << 2 | c1 >> 4);
            result[j++] = (byte) ((c1 & 0x0F) << 4 | ((c2 >> 2) & 0x0F));
            result[j++] = (byte) (c2 << 6 | c3);
        }

        // 处理末尾块逻辑
        char ch0 = chs[i++];
        if (!isBase64Char(ch0)) {
            return null;
        }
        char ch1 = chs[i++];
        if (!isBase64Char(ch1)) {
            return null;
        }
        c0 = decodeTable[ch0];
        c1 = decodeTable[ch1];
        // ch2 and ch3 are only peeked at, and their mix of data and '=' picks one of three
        // endings. Any other mix falls through to null.
        char ch2 = chs[i];
        char ch3 = chs[i + 1];

        if (isBase64Char(ch2) && isBase64Char(ch3)) {
            c2 = decodeTable[ch2];
            c3 = decodeTable[ch3];
            result[j++] = (byte) (c0 << 2 | c1 >> 4);
            result[j++] = (byte) ((c1 & 0x0F) << 4 | ((c2 >> 2) & 0x0F));
            result[j] = (byte) (c3 | c2 << 6);
            return result;
        } else if (isPadding(ch2) && isPadding(ch3)) {
            // With "==" only one byte is encoded, so c1's low 4 bits must be zero. "TQ==" gives
            // (19 << 2) | (16 >> 4) = 77, which is 0x4D.
            if ((c1 & 0x0F) != 0) {
                return null; // 最后四位需为0
            }
            // Here idx equals blockCount - 1 and j equals idx * 3, so the last bytes land right
            // after the copied full blocks.
            byte[] trunc = new byte[idx * 3 + 1];
            System.arraycopy(result, 0, trunc, 0, idx * 3);
            trunc[j] = (byte) (c0 << 2 | c1 >> 4);
            return trunc;
        } else if (!isPadding(ch2) && isPadding(ch3)) {
            c2 = decodeTable[ch2];
            // With one '=' two bytes are encoded, and the low 2 bits of the third value must be
            // zero.
            if ((c2 & 0x03) != 0) {
                return null; // 最后两位需为0
            }
            byte[] trunc = new byte[idx * 3 + 2];
            System.arraycopy(result, 0, trunc, 0, idx * 3);
            trunc[j] = (byte) (c0 << 2 | c1 >> 4);
            trunc[j + 1] = (byte) ((c2 >> 2 & 0x0F) | ((c1 & 0x0F) << 4));
            return trunc;
        }
        return null;
    }

    // 去除空白字符
    private static int removeWhitespace(char[] chars) {
        if (chars == null) {
            return 0;
        }
        // Kept characters are moved toward the front. Only space, CR, LF and tab are removed, so
        // any other character reaches the alphabet checks.
        int count = 0;
        for (char ch : chars) {
            if (!isWhitespace(ch)) {
                chars[count++] = ch;
            }
        }
        return count;
    }

    private static boolean isWhitespace(char ch) {
        return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t';
    }

    private static boolean isPadding(char ch) {
        return ch == '=';
    }
}
