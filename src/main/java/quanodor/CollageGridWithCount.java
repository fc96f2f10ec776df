package quanodor;

/**
 * A collage grid whose cuts may slant (addSlantLine). The layout list and the editor tell these
 * apart from the straight grids: they are layout type 0.
 */
public abstract class CollageGridWithCount extends CollageGridBase {

    public CollageGridWithCount(int theme) {
        super(theme);
    }
}
