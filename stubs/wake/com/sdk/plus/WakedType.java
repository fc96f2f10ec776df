package com.sdk.plus;

/** Stand-in: how the wake-up SDK woke the app (see WakedResultReceiver). */
public enum WakedType {
    ALARM, BROADCAST, SERVICE, ACCOUNT, OTHER;

    /** The type a wake-up broadcast names, OTHER when it names none or an unknown one. */
    public static WakedType of(String name) {
        for (WakedType type : values()) {
            if (type.name().equalsIgnoreCase(name)) return type;
        }
        return OTHER;
    }
}
