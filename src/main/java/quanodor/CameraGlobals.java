package quanodor;

import java.util.HashMap;
import java.util.Map;

/** Camera state shared by the camera screen's views: the crop in use and the icon rotations. */
public class CameraGlobals {
    public static CropType cropType = CropType.CROP_TYPE_4_3;

    /** Rounded device orientation (degrees) -> rotation of the screen's icons, which stay upright. */
    public static final Map<Integer, Integer> rotationMap = new HashMap<>();

    static {
        rotationMap.put(0, 0);
        rotationMap.put(90, -90);
        rotationMap.put(180, 0);
        rotationMap.put(270, 90);
    }
}
