/*
 * Collects the settings for one guide: the highlighted areas, an optional anchor view with its
 * listener, a callback and an enabled flag, read back through getters by whatever shows the guide.
 * addHighlight wraps each view in a ViewHighlight and links any RelativeGuide in its options back
 * to that highlight, which RelativeGuide needs in order to place itself. getRelativeGuides then
 * gathers those guides in the order their highlights were added.
 */
package com.fennomex.camera.lite.guide.model;

import android.view.View;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;

import quanodor.AnchorListener;
import quanodor.GuideCallback;
import quanodor.OverlayStyle;

public class GuideBuilder {


    /**
     * Keeps insertion order; getHighlights returns this same list, so changes made by a caller
     * show up in the builder.
     */
    private List<Highlight> highlights = new ArrayList<>();
    private GuideCallback callback;
    private AnchorListener listener;
    private View anchorView;
    private int offsetX;
    private int offsetY;
    private int[] highlightPositions;
    private OverlayStyle overlayStyle;
    private Animation enterAnimation;
    private Animation exitAnimation;
    /**
     * Starts true, so a guide counts as enabled unless setEnabled(false) is called.
     */
    private boolean enabled = true;

    public static GuideBuilder create() {
        return new GuideBuilder();
    }


    public GuideBuilder addHighlight(View view, Highlight.Shape shape, int r, int padding, HighlightOptions options) {
        ViewHighlight highlight = new ViewHighlight(view, shape, r, padding);
        // options may be null, and the highlight then has no click listener, component or relative
        // guide. If the same options are passed twice, the RelativeGuide ends up linked to the
        // later highlight.
        if (options != null && options.relativeGuide != null) {
            options.relativeGuide.highlight = highlight;
        }
        highlight.setOptions(options);
        this.highlights.add(highlight);
        return this;
    }


    // 锚点及其监听
    public GuideBuilder setAnchor(View view, AnchorListener listener) {
        this.anchorView = view;
        this.listener = listener;
        return this;
    }

    public GuideBuilder setCallback(GuideCallback callback) {
        this.callback = callback;
        return this;
    }


    public GuideCallback getCallback() {
        return callback;
    }

    public AnchorListener getListener() {
        return listener;
    }

    public View getAnchorView() {
        return anchorView;
    }


    public GuideBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }


    public List<Highlight> getHighlights() {
        return highlights;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }


    public int[] getHighlightPositions() {
        return highlightPositions;
    }



    public OverlayStyle getOverlayStyle() {
        return overlayStyle;
    }

    public Animation getEnterAnimation() {
        return enterAnimation;
    }

    public Animation getExitAnimation() {
        return exitAnimation;
    }


    public List<RelativeGuide> getRelativeGuides() {
        // Builds a new list on each call and skips highlights whose options or relative guide are
        // null, so it can be shorter than getHighlights.
        List<RelativeGuide> relativeGuides = new ArrayList<>();
        for (Highlight highlight : this.highlights) {
            final HighlightOptions options = highlight.getOptions();
            if (options != null && options.relativeGuide != null) {
                relativeGuides.add(options.relativeGuide);
            }
        }
        return relativeGuides;
    }
}
