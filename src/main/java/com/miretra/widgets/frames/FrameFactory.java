/*
 * Turns frame elements into frame objects and windowlet elements into windowlets. createFrame
 * picks the frame class from the kind that frameType derives, passes itself to the new frame so
 * the frame builds its own children through the same factory, and then records the frame with its
 * parent. createWindowlet loads the named class by reflection and wraps plain components, so every
 * result is a windowlet.
 */
package com.miretra.widgets.frames;

import com.miretra.util.ClassNames;
import com.miretra.widgets.windowlet.NamedComponent;
import com.miretra.widgets.windowlet.Windowlet;

import java.awt.Component;
import java.lang.reflect.Constructor;

import org.jdom2.Element;

/**
 * Builds the frames of a layout from XML. A frame element says its kind in its {@code type}
 * attribute ("split", "tabs" or "windowlet"); without one the kind follows from its children
 * (a {@code windowlet} child, {@code tab} children or {@code frame} children). A windowlet element
 * names the class of its content in its {@code class} attribute.
 */
public class FrameFactory {

	/**
	 * Makes the frame of the element and records it as a child of the parent frame, if any.
	 */
	public FrameItem createFrame(Element element, BaseFrame parent) {
		String type = frameType(element);
		BaseFrame frame;
		if ("windowlet".equals(type)) {
			frame = new WindowletFrame(element, parent, this);
		} else if ("split".equals(type) || "frameset".equals(type)) {
			frame = new SplitFrame(element, parent, this);
		} else if ("tabs".equals(type) || "tabbed".equals(type)) {
			frame = new TabbedFrame(element, parent, this);
		} else {
			throw new IllegalArgumentException("Unknown frame type '" + type + "' of element <"
					+ element.getName() + ">");
		}
		// The root frame has no parent and is returned without being recorded anywhere.
		if (parent != null) {
			parent.addChild(frame);
		}
		return frame;
	}

	private static String frameType(Element element) {
		String type = element.getAttributeValue("type");
		if (type != null) {
			// An explicit type wins and is lowercased, so type="Split" still gives a split frame.
			return type.toLowerCase();
		}
		// The checks run in this order: a direct windowlet child wins over tab children, which win
		// over frame children.
		if (element.getChild("windowlet") != null) {
			return "windowlet";
		}
		if (!element.getChildren("tab").isEmpty()) {
			return "tabs";
		}
		// With none of those children the element's own name is the kind, so an element named
		// split still resolves; any other unknown name makes createFrame throw.
		return element.getChildren("frame").isEmpty() ? element.getName() : "split";
	}

	/**
	 * Makes the windowlet named by the element's class attribute, through its constructor taking
	 * the element, else its no-argument one. A plain component is shown under the element's title
	 * attribute, or its short class name.
	 */
	public Windowlet createWindowlet(Element element) throws Exception {
		String className = element.getAttributeValue("class");
		if (className == null) {
			throw new IllegalArgumentException("Windowlet element has no class attribute");
		}
		Class<?> cls = Class.forName(className);
		Object content;
		Constructor<?> withElement = null;
		try {
			// Only public constructors are found. Without a public Element constructor the public
			// no-argument one is used, and if that is missing too, NoSuchMethodException
			// propagates.
			withElement = cls.getConstructor(Element.class);
		} catch (NoSuchMethodException e) {
			withElement = null;
		}
		content = withElement != null ? withElement.newInstance(element)
				: cls.getConstructor().newInstance();
		if (content instanceof Windowlet) {
			return (Windowlet) content;
		}
		if (content instanceof Component) {
			String title = element.getAttributeValue("title");
			return new NamedComponent((Component) content, title != null ? title
					: ClassNames.shortName(content));
		}
		throw new IllegalArgumentException(className + " is neither a windowlet nor a component");
	}
}
