package quanodor;

import defPackage.ShootMode;

/** The shoot mode of the last photo taken, read when the photo is saved (MediaSaver). */
public class CameraSettings {
    public static ShootMode shootMode = ShootMode.NONE;
}
