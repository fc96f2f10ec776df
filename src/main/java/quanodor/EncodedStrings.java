/*
 * Exposes text through static methods that each call StringDecoder.decode with a stored literal
 * and an integer; nothing is kept or cached, so every call decodes again. The format methods build
 * their result as decoded text, then the value, then decoded text, with both decode calls given
 * the same arguments.
 */
package quanodor;

/**
 * Each accessor decodes its stored string on request.
 */
public class EncodedStrings {

    public static String getTextOne() {
        return StringDecoder.decode("", 1);
    }

    public static String getTextTwo() {
        // Passes the same arguments as getTextOne, as getTextOneAlt also does.
        return StringDecoder.decode("", 1);
    }

    public static String getTextThree() {
        return StringDecoder.decode("", 3);
    }

    public static String formatFloatOne(float value) {
        // The float is appended by Java string conversion, so 1.5f yields "1.5" between the two
        // decoded parts, and NaN yields "NaN".
        return StringDecoder.decode("", 6) + value + StringDecoder.decode("", 6);
    }

    public static String formatFloatTwo(float value) {
        return StringDecoder.decode("", 8) + value + StringDecoder.decode("", 8);
    }

    public static String getTextFourteen() {
        return StringDecoder.decode("", 14);
    }

    public static String getTextOneAlt() {
        return StringDecoder.decode("", 1);
    }

    /**
     * The int is appended in decimal, so -7 yields "-7" between the two decoded parts.
     */
    public static String formatIntSeventeen(int value) {
        return StringDecoder.decode("", 17) + value + StringDecoder.decode("", 17);
    }

    public static String getTextEighteen() {
        return StringDecoder.decode("", 18);
    }

    public static String formatFloatTwenty(float value) {
        return StringDecoder.decode("", 20) + value + StringDecoder.decode("", 20);
    }

    public static String getTextTwentyOne() {
        return StringDecoder.decode("", 21);
    }

    public static String getTextTwentyTwo() {
        return StringDecoder.decode("", 22);
    }

    public static String getTextTwentyThree() {
        return StringDecoder.decode("", 23);
    }

    public static String formatFloatTwentyFour(float value) {
        return StringDecoder.decode("", 24) + value + StringDecoder.decode("", 24);
    }

    public static String getTextTwentyFive() {
        return StringDecoder.decode("", 25);
    }

    public static String formatFloatTwentySix(float value) {
        return StringDecoder.decode("", 26) + value + StringDecoder.decode("", 26);
    }

    public static String getTextTwentySeven() {
        return StringDecoder.decode("", 27);
    }

    public static String getTextTwentyEight() {
        return StringDecoder.decode("", 28);
    }

    public static String getTextTwentyNine() {
        return StringDecoder.decode("", 29);
    }

    public static String getTextThirty() {
        return StringDecoder.decode("", 30);
    }

    /**
     * No range check on the integer argument happens in this class; it goes straight to
     * StringDecoder.
     */
    public static String getTextThirtyOne() {
        return StringDecoder.decode("", 31);
    }
}
