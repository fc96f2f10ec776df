package quanodor;

/**
 * Layout variants for one photo: the photo alone.
 */
public class CollageGrid1 extends CollageGridBase {

    public CollageGrid1(int theme) {
        super(theme);
        setLayoutId("1" + '-' + 1 + '-' + theme);
    }

    @Override
    public int getThemeCount() {
        return 6;
    }

    @Override
    public void applyLayout() {
        // One photo fills the whole border in every variant.
    }
}
