package com.miretra.widgets.windowlet;

import com.miretra.widgets.frames.FrameItem;

/**
 * A region of a windowlet manager's layout, made by its {@link WindowletFactory}: a perspective, or
 * a frame within one.
 */
public interface WindowletRegion extends FrameItem {
}
