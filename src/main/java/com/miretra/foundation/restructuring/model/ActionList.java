/*
 * Reads its element as a RestructuringSystem with no default flatten labels.
 */
package com.miretra.foundation.restructuring.model;

import org.jdom2.Element;

/**
 * The actions stored in a depot, as a summary report lists them.
 */
public class ActionList extends RestructuringSystem {

	public ActionList(Element e) {
		super(e);
	}
}
