/*
 * Names cell patterns and resolves them against a model. Implementers supply labelFor and resolve;
 * the default methods build on those to give kinds, exclude labels, lookups and settings.
 */
package com.miretra.foundation.layering;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;

/**
 * Names what cell patterns stand for in a model, and finds the model objects they match.
 */
public interface Labeler {

	/** Label of a pattern that stands for several unrelated items. */
	String BUNDLE = "bundle";

	/**
	 * The label of what the given pattern picks out, {@link #BUNDLE} for a mixed bundle, or null
	 * when it picks out nothing.
	 */
	String labelFor(Object pattern);

	/**
	 * The model object that the given matcher picks out in the context, or null.
	 */
	HiViewObject resolve(Matcher matcher, HiViewContext context);

	/**
	 * The label of the given model node: the kind of thing it stands for, {@link #BUNDLE} for a
	 * mixed bundle.
	 */
	/**
	 * The given rule line as this labeler takes it: the line when it compiles under its rule, else
	 * null.
	 */
	default com.miretra.util.pattern.ParsedLine resolve(com.miretra.util.pattern.ParsedLine line) {
		// A null line, or a line that reports any error, gives null.
		return line != null && line.getError() == null ? line : null;
	}

	default String getKind(Object node) {
		// By default, a node's kind is simply its label.
		return labelFor(node);
	}

	/** The name pattern labels are formatted with: by default the one matching every name. */
	default String getPattern() {
		return "*";
	}

	/**
	 * The label an exclude names the given model node by: an item (a class) by its label, a folder
	 * (a package) by the pattern of what it holds, since only items are left out of a model.
	 */
	default String labelOf(HiViewObject node) {
		// Entities are named through labelFor; any other node is named by its rule definition,
		// asked with true.
		return node.isEntity() ? labelFor(node) : node.getRuleDef(true);
	}

	/**
	 * The object of the given context that stands for the given node (found by its key, else by its
	 * path), or null.
	 */
	default HiViewObject lookup(Object node, HiViewContext context) {
		if (node == null || context == null) return null;
		// An object from another context is found again by its key, so it need not be the same
		// instance.
		if (node instanceof HiViewObject) return context.findObject(((HiViewObject) node).getKey(), true);
		// Anything else is taken as a path, using its toString.
		return context.lookupPath(node.toString());
	}

	/**
	 * The settings of the layering systems built on the labelled model (their naming, e.g. the
	 * package separator): the labeler's own when it is a layout settings itself, else none (null).
	 */
	default LayoutSettings getLayeringSettings() {
		// An implementer that is itself a LayoutSettings serves as its own settings.
		return this instanceof LayoutSettings ? (LayoutSettings) this : null;
	}
}
