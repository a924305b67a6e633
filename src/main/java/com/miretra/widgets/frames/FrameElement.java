/*
 * A layout item with an id and an active flag that the frame manager sets on selection. Its
 * content element is the element itself unless a subclass overrides it.
 */
package com.miretra.widgets.frames;

/**
 * An element of a frame layout that can be found by its id and selected: a view, a frame or a
 * windowlet frame. Model listeners are told which element is selected.
 */
public interface FrameElement extends FrameItem {

	/** The id of the element, unique within its layout. */
	String getId();

	boolean isActive();

	void setActive(boolean active);

	/** The element shown inside this one (a perspective set shows its current perspective); the element itself by default. */
	default FrameElement getContent() {
		return this;
	}
}
