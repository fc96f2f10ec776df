package org.hercules.prm;

/** Stand-in for the permission helper's answer (see PermissionManager). */
public enum PermissionState {
    FLAG_PERMISSIOIN_ACCEPT,
    FLAG_PERMISSION_DENIED
}
