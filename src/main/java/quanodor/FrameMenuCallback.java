package quanodor;

import defPackage.PhotoFrame;

/** The photo editor's frame menu (id 10014): the menu shows, a frame is picked. */
public interface FrameMenuCallback extends BaseCallback {
    void onMenuShow();

    void onFrameSelected(PhotoFrame photoFrame);
}
