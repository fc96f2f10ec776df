package quanodor;

import defPackage.SpiralResource;

/** The photo editor's spiral menu (id 10015): the menu shows, a spiral is picked. */
public interface SpiralMenuCallback extends BaseCallback {
    void onMenuShow();

    void onSpiralSelected(SpiralResource item);
}
