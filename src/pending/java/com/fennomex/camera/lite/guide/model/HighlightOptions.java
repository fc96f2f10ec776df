/*
 * Per-highlight settings: an optional relative guide, a click listener, a component, and a
 * needsRefresh flag that makes ViewHighlight recompute its rectangle on each getRect call. The
 * Builder fills one instance and build returns that same object, so setter calls made after build
 * still change it.
 */
package com.fennomex.camera.lite.guide.model;

import android.view.View;

import quanodor.GuideComponent;

public class HighlightOptions {

    public RelativeGuide relativeGuide; // 引导
    public View.OnClickListener clickListener;  // 点击事件
    public GuideComponent component;    // 组件
    public boolean needsRefresh;        // 是否需要刷新

    public static class Builder {

        private HighlightOptions options;

        public Builder() {
            this.options = new HighlightOptions();
        }

        public Builder setClickListener(View.OnClickListener clickListener) {
            this.options.clickListener = clickListener;
            return this;
        }


        public Builder setComponent(GuideComponent component) {
            this.options.component = component;
            return this;
        }

        public HighlightOptions build() {
            return this.options;
        }
    }
}
