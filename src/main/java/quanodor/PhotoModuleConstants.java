package quanodor;

import androidx.exifinterface.media.ExifInterface;

import java.util.HashMap;
import java.util.Map;

/** Photo rotation in degrees, as MediaStore keeps it, to the EXIF orientation. */
public class PhotoModuleConstants {
    public static final Map<Integer, Integer> ORIENTATION_MAP = new HashMap<>();

    static {
        ORIENTATION_MAP.put(0, ExifInterface.ORIENTATION_NORMAL);
        ORIENTATION_MAP.put(90, ExifInterface.ORIENTATION_ROTATE_90);
        ORIENTATION_MAP.put(180, ExifInterface.ORIENTATION_ROTATE_180);
        ORIENTATION_MAP.put(270, ExifInterface.ORIENTATION_ROTATE_270);
    }
}
