package com.miretra.lang.java.xbase;

/**
 * The kinds of Java project: where the classpath of a project comes from.
 */
public enum JProjectType {

	STATIC_CLASSPATH("classpath", "Jars and Class Folders", true),
	MAVEN("maven", "Maven POM", true),
	ECLIPSE_WORKSPACE("eclipse", "Eclipse Workspace", true),
	S101_WORKSPACE("workspace", "Workspace", true),
	/** not a project type of its own: any of the others may be chosen */
	ALL("all", "Any Project Type", false);

	private final String
		type,
		name;

	private final boolean
		available;

	JProjectType(String type, String name, boolean available) {
		this.type = type;
		this.name = name;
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
			if (t.type.equals(type)) {
				return t;
			}
		}
		return ALL;
	}
}
