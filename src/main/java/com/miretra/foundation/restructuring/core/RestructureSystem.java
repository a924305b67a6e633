/*
 * Adds no state or behavior: each constructor passes the XML element and the two flatten labels,
 * or just the element, straight to RestructuringSystem, which does all the parsing.
 */
package com.miretra.foundation.restructuring.core;

import com.miretra.foundation.restructuring.model.RestructuringSystem;

import org.jdom2.Element;

/**
 * The restructuring of a project, as read from a depot's actions or a project file; see
 * RestructuringSystem.
 */
public class RestructureSystem extends RestructuringSystem {

	public RestructureSystem(String flattenToEntityLabel, String flattenToLeafFolderLabel) {
		super(flattenToEntityLabel, flattenToLeafFolderLabel);
	}

	public RestructureSystem(Element e, String flattenToEntityLabel, String flattenToLeafFolderLabel) {
		super(e, flattenToEntityLabel, flattenToLeafFolderLabel);
	}

	/**
	 * Only the element is given, so the labels are left to the superclass's one-argument
	 * constructor.
	 */
	public RestructureSystem(Element e) {
		super(e);
	}
}
