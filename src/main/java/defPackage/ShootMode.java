package defPackage;

/** The camera's shoot mode, stored as an int in the settings (SettingsManager.getShootMode). */
public enum ShootMode {
    NONE(0), HDR(1);

    public final int value;

    ShootMode(int value) {
        this.value = value;
    }

    public static ShootMode fromValue(int value) {
        for (ShootMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return NONE;
    }
}
