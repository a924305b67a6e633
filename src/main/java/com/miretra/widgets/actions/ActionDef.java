package com.miretra.widgets.actions;

import javax.swing.Icon;

/**
 * Definition of an action: its key, name, icon and description. Actions built from a definition
 * take these values.
 */
public class ActionDef {

	private final String key;

	private String name;

	private Icon icon;

	private String description;

	public ActionDef(String key, String name, Icon icon, String description) {
		this.key = key;
		this.name = name;
		this.icon = icon;
		this.description = description;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
