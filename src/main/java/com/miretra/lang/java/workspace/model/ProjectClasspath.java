/*
 * One selectable row that pairs a workspace project with its class folder. Rows start selected,
 * and the two public fields have no accessors and are set directly.
 */
package com.miretra.lang.java.workspace.model;

/**
 * A project of a workspace and the classpath entry it gives, as a row the user can select.
 */
public class ProjectClasspath {

	/** the project's name */
	public String project;

	/** the folder the project's classes are built into */
	public String classpath;

	private boolean
		selected = true;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
