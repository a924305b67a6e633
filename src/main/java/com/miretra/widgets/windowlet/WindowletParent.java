package com.miretra.widgets.windowlet;

import com.miretra.util.xml.context.XmlContext;

/**
 * What the regions of a windowlet manager are made in: the frame of the layout that holds them.
 */
public interface WindowletParent extends XmlContext {
}
