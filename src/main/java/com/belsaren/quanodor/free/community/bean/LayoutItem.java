/*
 * Mutable holder for one laid-out item: a horizontal pixel position, a scale factor, the
 * fractional scroll remainder and the position as a fraction of the edge width; the layout manager
 * builds it and adjusts it, and only position and scale can be read back.
 */
package com.belsaren.quanodor.free.community.bean;

public class LayoutItem {
  private int position;
  private float scale, offset, fraction;
  private boolean flagged;

  public LayoutItem(int position, float scale, float offset, float fraction) {
    this.position = position;
    this.scale = scale;
    this.offset = offset;
    this.fraction = fraction;
  }

  /**
   * Marks the item and returns it, so the call can be chained onto the constructor.
   */
  public LayoutItem flag() {
    flagged = true;
    return this;
  }

  public float getScale() {
    return scale;
  }

  public void setScale(float scale) {
    this.scale = scale;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public void setFraction(float fraction) {
    this.fraction = fraction;
  }

  public void setOffset(float offset) {
    this.offset = offset;
  }
}
