package quanodor;

/**
 * One row of the photo timeline's layout, as the ad placement counts it: a date title, a row of up
 * to three photos (count), or an ad.
 */
public class FeedItem {

    public enum Type {
        TITLE,
        PHOTO,
        AD
    }

    private final Type type;
    private final int count;

    public FeedItem(Type type, int count) {
        this.type = type;
        this.count = count;
    }

    public Type getType() {
        return type;
    }

    public int getCount() {
        return count;
    }
}
