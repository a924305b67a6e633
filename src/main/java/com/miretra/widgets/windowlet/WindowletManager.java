/*
 * Adds nothing to PerspectiveSet but a constructor that passes every argument on unchanged and
 * accepts only a WindowletFactory as the factory.
 */
package com.miretra.widgets.windowlet;

import com.miretra.util.xml.tree.XmlNode;
import com.miretra.widgets.frames.PerspectiveSet;

import org.jdom2.Element;

/**
 * The perspectives of a windowlet read from its {@code perspectives} element: a perspective set
 * whose perspectives (regions) and windows the factory makes, one shown at a time.
 */
public class WindowletManager extends PerspectiveSet {

	public WindowletManager(Element element, XmlNode parent, WindowletFactory factory, String name,
			boolean selectorVisible) {
		super(element, parent, factory, name, selectorVisible);
	}
}
