// Stand-in for the native-ad bridge SDK's view binder (org.avengers.bridge): records which child
// ids of an ad layout hold the title, text, button, icon, ad-choice and media views.
// The SDK's minified name c_2 is the same binder (c_2 extends this class).
package org.avengers.bridge.openapi.widget;

import android.view.ViewGroup;

public class AvengersNativeViewBinder {
    final ViewGroup root;
    final int titleId;
    final int textId;
    final int callToActionId;
    final int iconId;
    final int adChoiceId;
    final int mediaId;

    protected AvengersNativeViewBinder(Builder builder) {
        root = builder.root;
        titleId = builder.titleId;
        textId = builder.textId;
        callToActionId = builder.callToActionId;
        iconId = builder.iconId;
        adChoiceId = builder.adChoiceId;
        mediaId = builder.mediaId;
    }

    public static Builder a(ViewGroup root) {
        return new Builder(root);
    }

    public static class Builder {
        final ViewGroup root;
        int titleId;
        int textId;
        int callToActionId;
        int iconId;
        int adChoiceId;
        int mediaId;

        public Builder(ViewGroup root) {
            this.root = root;
        }

        public Builder a(int titleViewId) {
            titleId = titleViewId;
            return this;
        }

        public Builder b(int textViewId) {
            textId = textViewId;
            return this;
        }

        public Builder c(int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        public Builder d(int iconViewId) {
            iconId = iconViewId;
            return this;
        }

        public Builder e(int adChoiceContainerId) {
            adChoiceId = adChoiceContainerId;
            return this;
        }

        public Builder f(int mediaViewId) {
            mediaId = mediaViewId;
            return this;
        }

        public AvengersNativeViewBinder build() {
            return new AvengersNativeViewBinder(this);
        }
    }
}
