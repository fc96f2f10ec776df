package com.base.camera.lite.business.view;

import android.content.Context;

import quanodor.EffectBean;

/**
 * Stand-in for the GPU effect library's factory. Its effects are shader graphs of the renderer
 * library, which is not part of this build, so no effect is found: callers take their
 * "effect not available" branch.
 */
public class EffectFactory {
    public static EffectBean getEffect(Context context, int id) {
        return null;
    }
}
