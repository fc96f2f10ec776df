// Stand-in for the native-ad bridge SDK's view binder under its minified name c_2 (org.avengers.bridge).
package org.avengers.bridge.openapi.widget;

import android.view.ViewGroup;

public class c_2 extends AvengersNativeViewBinder {
    c_2(a builder) {
        super(builder);
    }

    public static class a extends AvengersNativeViewBinder.Builder {
        public a(ViewGroup root) {
            super(root);
        }

        @Override
        public a a(int titleViewId) {
            super.a(titleViewId);
            return this;
        }

        @Override
        public a b(int textViewId) {
            super.b(textViewId);
            return this;
        }

        @Override
        public a c(int callToActionId) {
            super.c(callToActionId);
            return this;
        }

        @Override
        public a d(int iconViewId) {
            super.d(iconViewId);
            return this;
        }

        @Override
        public a e(int adChoiceContainerId) {
            super.e(adChoiceContainerId);
            return this;
        }

        @Override
        public a f(int mediaViewId) {
            super.f(mediaViewId);
            return this;
        }

        public c_2 a() {
            return new c_2(this);
        }
    }
}
