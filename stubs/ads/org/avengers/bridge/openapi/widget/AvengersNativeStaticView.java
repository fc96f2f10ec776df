// Stand-in for the native-ad bridge SDK's static ad view holder (org.avengers.bridge): the ad
// layout's views, looked up through a binder. b is the same holder under its minified name.
package org.avengers.bridge.openapi.widget;

import android.view.View;
import android.view.ViewGroup;

public class AvengersNativeStaticView {
    public final ViewGroup root;
    public final View titleView;
    public final View textView;
    public final View callToActionView;
    public final View iconView;
    public final View adChoiceView;
    public final View mediaView;

    AvengersNativeStaticView(ViewGroup root, AvengersNativeViewBinder binder) {
        this.root = root;
        titleView = find(root, binder.titleId);
        textView = find(root, binder.textId);
        callToActionView = find(root, binder.callToActionId);
        iconView = find(root, binder.iconId);
        adChoiceView = find(root, binder.adChoiceId);
        mediaView = find(root, binder.mediaId);
    }

    private static View find(ViewGroup root, int id) {
        return id == 0 || root == null ? null : (root.getId() == id ? root : root.findViewById(id));
    }

    public static AvengersNativeStaticView a(ViewGroup root, AvengersNativeViewBinder binder) {
        return new b(root, binder);
    }
}
