package com.ellevan.bean;

/**
 * The blur panel's name for a blur entry (icon, title, order, locked and visible flags), which
 * the first commit holds as StoryState.
 */
public class BlurItem extends StoryState {
}
