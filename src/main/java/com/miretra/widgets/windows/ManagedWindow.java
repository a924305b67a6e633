package com.miretra.widgets.windows;

/**
 * A window that a windowlet manager makes and shows in a frame of its layout: the content of a
 * windowlet frame, with its title.
 */
public interface ManagedWindow extends com.miretra.widgets.windowlet.Windowlet {
}
