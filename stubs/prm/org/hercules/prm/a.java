package org.hercules.prm;

/** Stand-in: PermissionState in the SDK's shortened spelling. */
public enum a {
    FLAG_PERMISSIOIN_ACCEPT,
    FLAG_PERMISSION_DENIED
}
