/*
 * Searches one frame tree from its root and holds a single selection. The active flag moves from
 * the old element to the new one before listeners hear of the change.
 */
package com.miretra.widgets.frames;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the elements of a frame layout by id, walking the frames from the root, and keeps one of
 * them selected: selecting an element deactivates the one selected before and tells the frame
 * listeners.
 */
public class FrameManager implements FrameSettings {

	private final BaseFrame root;

	private FrameElement selected;

	private final List<FrameListener> listeners = new ArrayList<FrameListener>();

	public FrameManager(BaseFrame root) {
		this.root = root;
	}

	@Override
	public FrameElement findFrame(String id) {
		return find(root, id);
	}

	private static FrameElement find(BaseFrame frame, String id) {
		// Frames with no id yet are skipped, but their children are still searched. The first
		// match in depth-first order wins, so a duplicate id deeper or later is never returned.
		if (frame.isIdAvailable() && frame.getId().equals(id)) {
			return frame;
		}
		for (int i = 0; i < frame.getChildCount(); i++) {
			FrameItem child = frame.child(i);
			// Only frame children are descended into; other items cannot be found.
			if (child instanceof BaseFrame) {
				FrameElement found = find((BaseFrame) child, id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Override
	public FrameElement getSelectedFrame() {
		return selected;
	}

	@Override
	public void selectFrame(FrameElement element) {
		FrameElement was = selected;
		// Reselecting the same element does nothing and tells no one.
		if (was == element) {
			return;
		}
		if (was != null) {
			was.setActive(false);
		}
		selected = element;
		if (element != null) {
			element.setActive(true);
		}
		// Listeners run on a copy, so one may add another listener while being told.
		for (FrameListener l : new ArrayList<FrameListener>(listeners)) {
			l.onLayoutChanged(was, element);
		}
	}

	public void addFrameListener(FrameListener listener) {
		listeners.add(listener);
	}
}
