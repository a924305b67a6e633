/*
 * Lists the kinds of Java project, each with the value stored in settings, a display name, a
 * wizard description and whether users may create it. getUserProject maps a stored value back to
 * its kind and falls back to ALL, the only kind not offered for creation.
 */
package com.miretra.lang.java.xbase;

/**
 * The kinds of Java project: where the classpath of a project comes from.
 */
public enum JProjectType {

	STATIC_CLASSPATH("classpath", "Jars and Class Folders", "Bytecode read from the jars and class folders you list", true),
	MAVEN("maven", "Maven POM", "Modules, dependencies and built output read from a Maven POM", true),
	ECLIPSE_WORKSPACE("eclipse", "Eclipse Workspace", "The projects of an Eclipse workspace and their classpaths", true),
	S101_WORKSPACE("workspace", "Workspace", "Class files in the bin, build and classes folders under a workspace folder", true),
	/** not a project type of its own: any of the others may be chosen */
	ALL("all", "Any Project Type", "Any of the project types", false);

	private final String
		type,
		name,
		description;

	private final boolean
		available;

	JProjectType(String type, String name, String description, boolean available) {
		this.type = type;
		this.name = name;
		this.description = description;
		this.available = available;
	}

	/**
	 * The value stored in project settings.
	 */
	public String type() {
		return type;
	}

	public String getName() {
		return name;
	}

	/**
	 * What a project of this type reads, as the project wizard shows it.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Whether a user can create a project of this type.
	 */
	public boolean isAvailable() {
		return available;
	}

	/**
	 * The type stored as the value, or {@link #ALL} when the value names none.
	 */
	public static JProjectType getUserProject(String type) {
		for (JProjectType t : values()) {
			// Matching is exact and case-sensitive: "maven" gives MAVEN, while "Maven" or a null
			// value gives ALL.
			if (t.type.equals(type)) {
				return t;
			}
		}
		return ALL;
	}
}
