package com.miretra.widgets;

/**
 * {@link MouseHandler} that reacts to mouse presses and clicks; subclasses override those.
 */
public class ClickListener extends MouseHandler {
}
