package quanodor;

/**
 * The slanted layout for one photo: the photo alone.
 */
public class CollageGridSingle extends CollageGridWithCount {

    public CollageGridSingle(int theme) {
        super(theme);
        setLayoutId("0" + '-' + 1 + '-' + theme);
    }

    @Override
    public int getThemeCount() {
        return 1;
    }

    @Override
    public void applyLayout() {
        // One photo fills the whole border.
    }
}
