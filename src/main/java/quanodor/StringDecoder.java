package quanodor;

/**
 * The app keeps some of its strings encoded; they stay so here. decode hands back what it is
 * given and decodes nothing.
 */
public class StringDecoder {
    public static String decode(String encoded, int key) {
        return encoded;
    }
}
