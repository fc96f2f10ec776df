/*
 * Renders a text sticker's Android Layout onto a Canvas, either as one static image after the main
 * draw pass or frame by frame with enter and exit animations. For a frame, drawFrame moves the
 * canvas into the sticker's bounds, rotates about its center, clips and vertically centers the
 * text, then drawLayout picks the enter, exit or idle phase from the frame time. Animated phases
 * go through drawAnimatedText, which splits the text into characters, words, lines or the whole
 * block, staggers each piece's start time and hands it to applyAnimation for alpha, rotation,
 * scale and translation. All paths draw with the layout's own Paint, so its alpha is shared state,
 * which is why several full-opacity draws reset it to 255 first.
 */
package com.ellevan.edit.ui.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextUtils;

import com.ellevan.bean.ElementAnimation;

/**
 * Size comes from the sticker's bounds, and all drawing reads the text layout and animation
 * settings from sticker.extra.
 */
public class TextStickerDrawable extends StickerBase {

    private Context context;

    /**
     * Source of bounds, center, rotation, text layout and animations; getWidth and getHeight
     * return 0 when it is null, while the draw methods dereference it without a check.
     */
    private StickerInfo sticker;

    private final boolean enabled = false;

    private final String placeholder = "";

    /**
     * Only stores the references; no layout or measurement happens here.
     */
    public TextStickerDrawable(Context context, StickerInfo sticker) {
        this.context = context;
        this.sticker = sticker;
    }


    @Override
    public void draw(Canvas canvas) {
    }

    /**
     * Draws the whole text at full opacity with no animation, after the base class's post-draw
     * step; it runs whenever the text is non-null, even if it is empty.
     */
    @Override
    public void onPostDraw(Canvas canvas) {
        super.onPostDraw(canvas);
        Layout layout = sticker.extra.style.layout;
        layout.getPaint().setAntiAlias(true);
        boolean showText = layout.getText() != null;
        if (showText) {


            canvas.save();
            // The origin moves to the bounds' top-left corner, so the rotation pivot below is the
            // center re-expressed relative to that corner. Example: bounds left 100 and center x
            // 160 give a pivot x of 60.
            canvas.translate(sticker.bounds.left, sticker.bounds.top);
            final float px = sticker.center.x;
            final float py = sticker.center.y;

            final float p2x = px - sticker.bounds.left;
            final float p2y = py - sticker.bounds.top;

            canvas.rotate(sticker.rotation, p2x, p2y);

            // Clipping after the rotation makes the clip box turn with the sticker.
            canvas.clipRect(0, 0, sticker.bounds.width(), sticker.bounds.height());

            // Centers shorter text vertically; integer division drops the half pixel, so a gap of
            // 5 shifts by 2. Taller text gives a negative gap, nothing shifts and the clip cuts
            // the bottom.
            int gap = sticker.bounds.height() - layout.getHeight();
            if (gap > 0) {
                canvas.translate(0, gap / 2);
            }

            // Animated frames can leave a lower alpha on this shared paint, so it is reset before
            // the static draw.
            layout.getPaint().setAlpha(255);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * The frame number is used directly as the time compared against the animations' start and end
     * times; empty or null text draws nothing.
     */
    @Override
    public void drawFrame(Canvas canvas, int frame) {

        Layout layout = sticker.extra.style.layout;
        layout.getPaint().setAntiAlias(true);
        boolean showText = layout.getText() != null && !layout.getText().toString().isEmpty();
        if (showText) {
            canvas.save();
            canvas.translate(sticker.bounds.left, sticker.bounds.top);
            final float px = sticker.center.x;
            final float py = sticker.center.y;

            final float p2x = px - sticker.bounds.left;
            final float p2y = py - sticker.bounds.top;

            canvas.rotate(sticker.rotation, p2x, p2y);

            canvas.clipRect(0, 0, sticker.bounds.width(), sticker.bounds.height());

            int gap = sticker.bounds.height() - layout.getHeight();
            if (gap > 0) {
                canvas.translate(0, gap / 2);
            }

            // Canvas state saved above keeps every translate, rotate and clip made while animating
            // confined to this frame.
            drawLayout(layout, canvas, frame);
            canvas.restore();
        }
    }

    @Override
    public int getWidth() {
        if (sticker == null) {
            return 0;
        }
        return this.sticker.bounds.width();

    }


    @Override
    public int getHeight() {
        if (sticker == null) {
            return 0;
        }
        return sticker.bounds.height();
    }


    @Override
    public void release() {
    }

    /**
     * Chooses what to draw at a given time. Without any animation the layout is drawn as is;
     * otherwise the time decides between the enter animation, the exit animation, a plain draw
     * between them, or drawing nothing.
     */
    private void drawLayout(Layout layout, Canvas canvas, int offset) {
        CharSequence text = layout.getText();
        if (text == null || text.toString().isEmpty()) {
            return;
        }

        if (!sticker.extra.hasAnimation()) {
            layout.draw(canvas);
            return;
        }
        ElementAnimation enter = sticker.extra.showAnimation;
        ElementAnimation exit = sticker.extra.hideAnimation;
        // Overlapping phases drop the exit animation. Example: enter 0 to 500 and exit starting at
        // 400 leave only the enter animation, so the text stays plainly visible after 500.
        if (enter != null && exit != null && exit.getStartTime() < enter.getEndTime()) {
            exit = null;
        }
        // With both animations, a time before the enter range or after the exit range draws
        // nothing, so the text is hidden outside its lifetime.
        if (enter != null && exit != null) {
            if (enter.isInRange(offset)) {
                //text动画
                drawAnimatedText(layout, canvas, offset, text, enter);
            } else if (exit.isInRange(offset)) {
                drawAnimatedText(layout, canvas, offset, text, exit);
            } else if (offset > enter.getEndTime() && offset < exit.getStartTime()) {
                // between enter and exit animation: draw without effects
                drawPlain(layout, canvas);
            }
        } else if (enter != null) {
            if (enter.isInRange(offset)) {
                drawAnimatedText(layout, canvas, offset, text, enter);
            } else if (offset > enter.getEndTime()) {
                drawPlain(layout, canvas);
            }
        } else if (exit != null) {
            if (exit.isInRange(offset)) {
                drawAnimatedText(layout, canvas, offset, text, exit);
            } else if (offset < exit.getStartTime()) {
                drawPlain(layout, canvas);
            }
        } else {
            drawPlain(layout, canvas);
        }
    }

    /**
     * With character animation configured, even the plain draw places characters one by one, using
     * the same baseline formula as drawCharacter so glyphs stay put between phases.
     */
    private void drawPlain(Layout layout, Canvas canvas) {
        layout.getPaint().setAlpha(255);
        if (sticker.extra.hasCharacterAnimation()) {
            drawEachCharacter(layout, canvas);
        } else {
            layout.draw(canvas);
        }
    }

    /**
     * Only "transform" animations with a non-empty level and transform data are split into pieces;
     * every other case draws the full layout.
     */
    private void drawAnimatedText(Layout layout, Canvas canvas, int progress, CharSequence text, ElementAnimation animation) {
        if (!"transform".equals(animation.getAnimationType())) {
            layout.draw(canvas);
            return;
        }
        String type = animation.getAnimationLevel();
        if (TextUtils.isEmpty(type)) {
            layout.draw(canvas);
            return;
        }
        if (animation.getTransformData() == null) {
            layout.draw(canvas);
            return;
        }
        Paint.FontMetrics fm = layout.getPaint().getFontMetrics();
        // Offset from a line's vertical middle down to its baseline; ascent is negative. Example:
        // ascent -40 and descent 10 give 50 / 2 - 10 = 15.
        float translation = (fm.descent - fm.ascent) / 2.0F - fm.descent;
        String paragraph = text.toString();
        // Holds the character count of the text, not a line count.
        int numLines = paragraph.length();
        // Each piece animates for the element duration, unless that reaches the whole duration,
        // then for 90% of it, truncated. Example: duration 1000 and element 1200 give 900, leaving
        // availableTime 100 for staggering.
        int elementAnimDur = animation.getElementAnimationDuration() < animation.getDuration() ? animation.getElementAnimationDuration() : (int) (animation.getDuration() * 0.9);
        int availableTime = animation.getDuration() - elementAnimDur;
        // The step keeps its fraction. Line mode divides by the line count, other modes by the
        // character count of the whole text. Example: availableTime 100 and 30 characters give a
        // step of about 3.33.
        float step = (float) availableTime / ("line".equals(type) ? layout.getLineCount() : numLines);
        // The stagger step never exceeds the configured maximum interval, so short texts do not
        // spread out across the whole duration.
        step = Math.min(step, (float) animation.getMaxElementAnimationInterval());
        switch (type) {
            case "character":
                drawCharacters(layout, canvas, translation, progress, animation, paragraph, step);
                break;
            case "word":
                drawWords(layout, canvas, translation, progress, animation, paragraph, step);
                break;
            case "line":
                drawLines(layout, canvas, progress, animation, step);
                break;
            case "all":
                // The whole block uses the per-element duration, not the full animation duration,
                // as its length.
                drawAll(layout, canvas, progress, animation, elementAnimDur);
                break;
            default:
                layout.draw(canvas);
                break;
        }
    }
    /**
     * Mode 1 starts with the last word; any other mode starts with the first.
     */
    private void drawWords(Layout layout, Canvas canvas, float heightTranslation, int progress, ElementAnimation animation, String paragraph, float step) {
        if (animation.getAnimationMode() == 1) {
            drawWordsReverse(layout, canvas, heightTranslation, progress, animation, paragraph, step);
        } else {
            drawWordsForward(layout, canvas, heightTranslation, progress, animation, paragraph, step);
        }
    }

    /**
     * Emits each word when the whitespace after it, or the final character, is reached; the start
     * flag skips leading and repeated whitespace. Example "hi you": the space at 2 emits "hi" as
     * word 1, and the last character emits "you" (3 to 6) as word 2.
     */
    private void drawWordsForward(Layout layout, Canvas canvas, float heightTranslation, int progress, ElementAnimation animation, String paragraph, float step) {
        int lines = layout.getLineCount();
        int lineHeight = layout.getHeight() / lines;
        boolean start = true;
        int charIndex = 0;
        int wordIndex = 0;
        for (int i = 0; i < paragraph.length(); i++) {
            char c = paragraph.charAt(i);
            int endIndex = 0;
            // Character.isSpaceChar covers Unicode space separators, not tabs, so a tab stays
            // inside a word.
            if (c == '\n' || c == '\r' || Character.isSpaceChar(c)) {
                if (start) {
                    continue;
                }
                wordIndex++;
                endIndex = i;
                start = true;
            } else {
                if (start) {
                    charIndex = i;
                    start = false;
                }
                if (i == paragraph.length() - 1) {
                    wordIndex++;
                    endIndex = i + 1;
                } else {
                    continue;
                }
            }
            String word = paragraph.substring(charIndex, endIndex);
            // Word 1 starts at the animation start and each later word one step after the
            // previous.
            float wordAnimStartTime = animation.getStartTime() + step * (wordIndex - 1);
            drawSegment(layout, canvas, heightTranslation, progress, animation, wordAnimStartTime, lineHeight, charIndex, wordIndex, word);
        }
    }

    /**
     * Scans backwards so the last word gets index 1 and animates first. Example "hi you": "you" (3
     * to 6) is word 1 when the space at 2 is hit, then "hi" (0 to 2) is word 2 at index 0.
     */
    private void drawWordsReverse(Layout layout, Canvas canvas, float heightTranslation, int progress, ElementAnimation animation, String paragraph, float step) {
        int lines = layout.getLineCount();
        int lineHeight = layout.getHeight() / lines;
        boolean start = true;
        int endIndex = 0;
        int charIndex = 0;
        int wordIndex = 0;
        for (int i = paragraph.length() - 1; i >= 0; i--) {
            char c = paragraph.charAt(i);
            if (c == '\n' || c == '\r' || Character.isSpaceChar(c)) {
                if (start) {
                    continue;
                }
                charIndex = i + 1;
                wordIndex++;
                start = true;
            } else {
                if (start) {
                    endIndex = i + 1;
                    start = false;
                }
                if (i == 0) {
                    charIndex = 0;
                    wordIndex++;
                } else {
                    continue;
                }
            }
            String word = paragraph.substring(charIndex, endIndex);
            float wordAnimStartTime = animation.getStartTime() + step * (wordIndex - 1);
            drawSegment(layout, canvas, heightTranslation, progress, animation, wordAnimStartTime, lineHeight, charIndex, wordIndex, word);
        }
    }


    /**
     * Places a word or character run at its layout position, assuming all lines share the height
     * total / line count, and draws it by its own timing window.
     */
    private void drawSegment(Layout layout, Canvas canvas, float heightTranslation,
                             int progress, ElementAnimation animation, float segmentAnimStartTime,
                             int lineHeight, int charIndex, int wordIndex, String word) {

        int startLine = layout.getLineForOffset(charIndex);
        float left = layout.getPrimaryHorizontal(charIndex);
        float right = left + layout.getPaint().measureText(word);
        float top = startLine * lineHeight;
        float baseline = top + lineHeight / 2.0F + heightTranslation;
        float segmentAnimEndTime = segmentAnimStartTime + animation.getElementAnimationDuration();
        // Before its window a piece shows only for a non-forward animation, after it only for a
        // forward one, so forward pieces appear one by one and the others disappear one by one.
        if (progress < segmentAnimStartTime) {
            if (!animation.getForward()) {
                layout.getPaint().setAlpha(255);
                canvas.drawText(word, left, baseline, layout.getPaint());
            }
        } else if (progress >= segmentAnimEndTime) {
            if (animation.getForward()) {
                layout.getPaint().setAlpha(255);
                canvas.drawText(word, left, baseline, layout.getPaint());
            }
        } else {
            // vertical center of the segment's line
            float lineCenterY = (layout.getLineBottom(startLine) + layout.getLineTop(startLine)) / 2;
            // The pivot is the segment's horizontal middle on its line's vertical center, so
            // rotation and scale happen in place.
            float cpx = (left + right) / 2;
            float cpy = lineCenterY;
            canvas.save();
            applyAnimation(layout.getPaint(), canvas, progress, animation, segmentAnimStartTime, cpx, cpy);
            // Clipping to the segment's box keeps transformed glyphs from spilling into
            // neighbouring text.
            canvas.clipRect(left, top, right, (startLine + 1) * lineHeight);
            canvas.drawText(word, left, baseline, layout.getPaint());
            canvas.restore();
        }
    }


    /**
     * Animates the full layout about its center; once the element duration has passed, a forward
     * animation leaves the text at full opacity and any other leaves nothing drawn.
     */
    private void drawAll(Layout layout, Canvas canvas, int time, ElementAnimation animation, float animationDuration) {
        float allAnimStartTime = animation.getStartTime();
        float allAnimEndTime = allAnimStartTime + animationDuration;
        if (time >= allAnimEndTime) {
            if (animation.getForward()) {
                layout.getPaint().setAlpha(255);
                layout.draw(canvas);
            }
        } else {
            int cpx = layout.getWidth() / 2;
            int cpy = layout.getHeight() / 2;
            canvas.save();
            applyAnimation(layout.getPaint(), canvas, time, animation, allAnimStartTime, cpx, cpy);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Every character, whitespace included, gets its own slot. Example: 5 characters, step 10,
     * mode 1: character 0 starts 40 after the animation start and character 4 starts first.
     */
    private void drawCharacters(Layout layout, Canvas canvas, float heightTranslation, int progress, ElementAnimation animation, String paragraph, float step) {
        int lines = layout.getLineCount();
        int lineHeight = layout.getHeight() / lines;
        for (int i = 0; i < paragraph.length(); i++) {
            String message = String.valueOf(paragraph.charAt(i));
            float charAnimStartTime;
            if (animation.getAnimationMode() == 1) {
                charAnimStartTime = animation.getStartTime() + step * (paragraph.length() - 1 - i);
            } else {
                charAnimStartTime = animation.getStartTime() + step * i;
            }
            drawCharacter(layout, canvas, heightTranslation, progress, animation, message, i, lineHeight, charAnimStartTime);
        }
    }

    /**
     * Draws each character at the position the layout gives it, on the uniform line height,
     * without any timing.
     */
    private void drawEachCharacter(Layout layout, Canvas canvas) {
        int lines = layout.getLineCount();
        int lineHeight = layout.getHeight() / lines;
        Paint.FontMetrics fm = layout.getPaint().getFontMetrics();
        CharSequence paragraph = layout.getText();
        float baseLine = (fm.descent - fm.ascent) / 2.0F - fm.descent;
        for (int i = 0; i < paragraph.length(); i++) {
            int line = layout.getLineForOffset(i);
            float px = layout.getPrimaryHorizontal(i);
            String message = String.valueOf(paragraph.charAt(i));
            canvas.save();
            canvas.drawText(message, px, line * lineHeight + lineHeight / 2.0F + baseLine, layout.getPaint());
            canvas.restore();
        }

    }

    /**
     * Like drawSegment for one character, but the pivot sits on the baseline and no clip is
     * applied.
     */
    private void drawCharacter(Layout layout, Canvas canvas, float heightTranslation, int time, ElementAnimation animation, String message, int charIndex, int lineHeight, float charAnimStartTime) {
        int charLine = layout.getLineForOffset(charIndex);
        float left = layout.getPrimaryHorizontal(charIndex);
        float charWidth = layout.getPaint().measureText(message);
        float right = left + charWidth;
        float top = charLine * lineHeight;
        float baseline = top + lineHeight / 2.0F + heightTranslation;
        float charAnimEndTime = charAnimStartTime + animation.getElementAnimationDuration();
        if (time < charAnimStartTime) {
            if (!animation.getForward()) {
                layout.getPaint().setAlpha(255);
                canvas.drawText(message, left, baseline, layout.getPaint());
            }
        } else if (time >= charAnimEndTime) {
            if (animation.getForward()) {
                layout.getPaint().setAlpha(255);
                canvas.drawText(message, left, baseline, layout.getPaint());
            }
        } else {
            float cpx = (left + right) / 2;
            float cpy = baseline;
            canvas.save();
            applyAnimation(layout.getPaint(), canvas, time, animation, charAnimStartTime, cpx, cpy);
            canvas.drawText(message, left, baseline, layout.getPaint());
            canvas.restore();
        }
    }

    /**
     * Each line is drawn by clipping the whole layout to that line's band, so wrapping and styling
     * stay as the layout made them.
     */
    private void drawLines(Layout layout, Canvas canvas, int progress, ElementAnimation animation, float lineAnimStep) {
        int lines = layout.getLineCount();
        for (int i = 0; i < lines; i++) {
            float lineAnimStartTime;
            if (animation.getAnimationMode() == 1) {
                lineAnimStartTime = animation.getStartTime() + lineAnimStep * (lines - 1 - i);
            } else {
                lineAnimStartTime = animation.getStartTime() + lineAnimStep * i;
            }
            float lineAnimEndTime = lineAnimStartTime + animation.getElementAnimationDuration();
            if (progress < lineAnimStartTime) {
                if (!animation.getForward()) {
                    layout.getPaint().setAlpha(255);
                    canvas.save();
                    canvas.clipRect(0, layout.getLineTop(i), layout.getWidth(), layout.getLineBottom(i));
                    layout.draw(canvas);
                    canvas.restore();
                }
            } else if (progress >= lineAnimEndTime) {
                if (animation.getForward()) {
                    layout.getPaint().setAlpha(255);
                    canvas.save();
                    canvas.clipRect(0, layout.getLineTop(i), layout.getWidth(), layout.getLineBottom(i));
                    layout.draw(canvas);
                    canvas.restore();
                }
            } else {
                int cpx = layout.getWidth() / 2;
                int cpy = (layout.getLineBottom(i) + layout.getLineTop(i)) / 2;
                canvas.save();
                applyAnimation(layout.getPaint(), canvas, progress, animation, lineAnimStartTime, cpx, cpy);
                canvas.clipRect(0, layout.getLineTop(i), layout.getWidth(), layout.getLineBottom(i));
                layout.draw(canvas);
                canvas.restore();
            }
        }
    }

    /**
     * Alpha follows the raw element progress, while scale, rotation and translation follow the
     * eased progress. It changes both the shared paint and the canvas matrix, so callers save and
     * restore the canvas around it.
     */
    private void applyAnimation(Paint paint, Canvas canvas, int time, ElementAnimation animation, float startTime, float px, float py) {
        float animationProgress = animation.getElementProgress(time, startTime);
        paint.setAlpha(animation.getAlpha(animationProgress));
        float transformProgress = (animation.getTransitionType()).ease(animationProgress);
        float scaleX = animation.getScaleX(transformProgress);
        float scaleY = animation.getScaleY(transformProgress);
        float rotation = animation.getRotation(transformProgress);
        float translateX = animation.getTranslateX(transformProgress, sticker.anchorX);
        float translateY = animation.getTranslateY(transformProgress, sticker.anchorX);
        // Rotation and scale are about the piece's pivot; the translation comes last and therefore
        // moves along the rotated and scaled axes.
        canvas.rotate(rotation, px, py);
        canvas.scale(scaleX, scaleY, px, py);
        canvas.translate(translateX, translateY);
    }
}
