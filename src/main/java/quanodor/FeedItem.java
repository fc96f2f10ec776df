package quanodor;

/**
 * One row of a photo feed: a title, a row of photos (count of them) or an ad.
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
