/*
 * A perspective set under another name, adding accessors that present its perspectives as frames
 * numbered by index.
 */
package com.miretra.widgets.frames;

import org.jdom2.Element;

/**
 * The perspectives of one tab of a tabbed layout: a perspective set whose perspectives are
 * reached by index as the frames of the tab.
 */
public class PerspectivesConfig extends PerspectiveSet {

	public PerspectivesConfig(Element element, Object parent, FrameFactory factory, String name,
			boolean selectorVisible) {
		super(element, parent, factory, name, selectorVisible);
	}

	public PerspectiveSet getPerspectiveSet() {
		return this;
	}

	public int getFrameCount() {
		return getPerspectiveCount();
	}

	/** The perspective at the index, as a frame element (the set itself for a plain item). */
	public FrameElement getFrame(int index) {
		FrameItem item = getPerspective(index);
		// An item that is not a frame element is reported as the set itself.
		return item instanceof FrameElement ? (FrameElement) item : this;
	}
}
