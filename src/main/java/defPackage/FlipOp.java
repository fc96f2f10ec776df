package defPackage;

/** A flip of the photo editor's rotate menu. */
public class FlipOp {
    public enum Type {
        HORIZONTAL, VERTICAL
    }
}
