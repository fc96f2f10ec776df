package quanodor;

/** The picture crops of the camera: 4:3, 1:1 (square) and full screen (16:9). */
public enum CropType {
    CROP_TYPE_4_3(4, 3), CROP_TYPE_1_1(1, 1), CROP_TYPE_16_9(16, 9);

    public final int longSide;
    public final int shortSide;

    CropType(int longSide, int shortSide) {
        this.longSide = longSide;
        this.shortSide = shortSide;
    }

    /** The crop as the statistics name it: "4:3", "1:1" or "16:9"; "" for none. */
    public static String toStatValue(CropType type) {
        return type == null ? "" : type.longSide + ":" + type.shortSide;
    }
}
