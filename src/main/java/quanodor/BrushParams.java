/*
 * Plain brush settings holding two sizes and a count, with value equality and copying.
 */
package quanodor;

public class BrushParams {
    public float sizeX;
    public float sizeY;
    public int count;
    private final boolean enabled;

    public BrushParams() {
        enabled = false;
        sizeX = 0.2F;
        sizeY = 0.2F;
        count = 20;
    }

    /**
     * Equal only to another BrushParams with exactly the same sizeX, sizeY and count; floats are
     * compared with !=, so NaN sizes never match.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BrushParams) {
            BrushParams o = (BrushParams) obj;

            if (o.sizeX != sizeX) {
                return false;
            }

            if (o.sizeY != sizeY) {
                return false;
            }

            return o.count == count;
        }

        return false;
    }

    /**
     * Copies the three public fields into a new instance that starts from the constructor
     * defaults.
     */
    public BrushParams copy() {
        BrushParams params = new BrushParams();
        params.sizeX = sizeX;
        params.sizeY = sizeY;
        params.count = count;
        return params;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
