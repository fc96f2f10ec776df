package quanodor;

/** A crop ratio picked in the crop menu; 0 for free cropping. */
public enum ItemSelectInfo {
    CROP_TYPE_FREE(0, 0), CROP_TYPE_1_1(1, 1), CROP_TYPE_3_4(3, 4), CROP_TYPE_4_3(4, 3), CROP_TYPE_9_16(9, 16), CROP_TYPE_16_9(16, 9);

    public final int ratioX;
    public final int ratioY;

    ItemSelectInfo(int ratioX, int ratioY) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
    }
}
