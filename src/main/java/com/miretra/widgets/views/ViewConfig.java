/*
 * Builds a view from an XML element whose only content is one frame element. The base constructor
 * reads the element, and init calls buildChildren, which has the factory create that frame. The
 * created frame is stored when attachChild is called with it. After that, getComponent and refresh
 * pass through to it.
 */
package com.miretra.widgets.views;

import com.miretra.util.xml.context.XmlContext;
import com.miretra.util.xml.scope.XmlScope;
import com.miretra.widgets.frames.BaseFrame;
import com.miretra.widgets.frames.FrameFactory;
import com.miretra.widgets.frames.FrameItem;

import java.awt.Component;
import java.util.List;

import org.jdom2.Element;

/**
 * A view of the browser read from XML: a frame holding the single frame layout (a
 * {@code frame} child element) that it shows.
 */
public class ViewConfig extends BaseFrame {

	private FrameItem content;

	public ViewConfig(Element config, XmlContext context, FrameFactory factory) {
		// A context that is not an XmlScope is passed on as null.
		super(config, context instanceof XmlScope ? (XmlScope) context : null);
		init(factory);
	}

	@Override
	protected void buildChildren(FrameFactory factory) {
		// The bounds 1 and 1 ask for exactly one frame child.
		List frames = requireChildren("frame", 1, 1, "A view requires a single child frame element");
		factory.createFrame((Element) frames.get(0), this);
	}

	/** The frame layout of the view is its only child. */
	@Override
	public void attachChild(FrameItem item) {
		content = item;
	}

	@Override
	public Component getComponent() {
		// Fails fast when asked before any frame was attached, naming the view by its type key.
		if (content == null) {
			throw new IllegalStateException("View '" + getTypeKey() + "' has no frame yet");
		}
		return content.getComponent();
	}

	@Override
	public void refresh() {
		// Only BaseFrame content is refreshed; other content, or none yet, is left as it is.
		if (content instanceof BaseFrame) {
			((BaseFrame) content).refresh();
		}
	}
}
