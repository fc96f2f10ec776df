/*
 * Builds a new ActivityGuide for the given Activity on every call.
 */
package com.fennomex.camera.lite.guide;

import android.app.Activity;

import quanodor.ActivityGuide;

public class GuideFactory {

    public static ActivityGuide createGuide(Activity activity) {
        return new ActivityGuide(activity);
    }

}
