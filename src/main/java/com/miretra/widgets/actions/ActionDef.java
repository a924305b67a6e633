/*
 * Keeps the name, icon and description in the Swing action values, so buttons built on the
 * definition show them directly. The key is kept in a plain field rather than as an action value.
 * ActionFactory reads all four through the getters when it matches labels.
 */
package com.miretra.widgets.actions;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * Definition of an action: its key, name, icon and description. Actions built from a definition
 * take these values; every action of a registry ({@link ManagedAction}) is its own definition.
 */
public class ActionDef extends ActionSpec {

	private String key;

	public ActionDef(String key, String name, Icon icon, String description) {
		super(name);
		this.key = key;
		setIcon(icon);
		setDescription(description);
	}

	/** A definition with a name only (its key, icon and description are set later). */
	protected ActionDef(String name) {
		// Leaves the key null until setKey is called.
		super(name);
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		Object name = getValue(Action.NAME);
		// A name stored as something other than a string is returned through toString.
		return name == null ? null : name.toString();
	}

	public void setName(String name) {
		putValue(Action.NAME, name);
	}

	public Icon getIcon() {
		return (Icon) getValue(Action.SMALL_ICON);
	}

	public void setIcon(Icon icon) {
		putValue(Action.SMALL_ICON, icon);
	}

	public String getDescription() {
		Object description = getValue(Action.SHORT_DESCRIPTION);
		return description == null ? null : description.toString();
	}

	public void setDescription(String description) {
		putValue(Action.SHORT_DESCRIPTION, description);
	}
}
