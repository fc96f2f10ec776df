/*
 * Checked exception whose message is "no permission" followed by the superclass message.
 */
package com.fennomex.camera.lite.utils;

public class PermissionException extends Exception {
    @Override
    public String getMessage() {
        return "no permission" + super.getMessage();
    }
}
