/*
 * Fixed record of the application's identity, set once in the constructor. Several getters are
 * aliases: getName and getProductName both return the title, and getIconId returns the icon name.
 */
package com.miretra.util;

/**
 * Identity of the running application: its title, short name (used for the names of its
 * per-user directories), version and icon.
 */
public class AppInfo {

	private final String title;
	private final String shortName;
	private final Version version;
	private final String iconName;

	public AppInfo(String title, String shortName, Version version, String iconName) {
		this.title = title;
		this.shortName = shortName;
		this.version = version;
		this.iconName = iconName;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return title;
	}

	public String getProductName() {
		return title;
	}

	public String getShortName() {
		return shortName;
	}

	public Version getVersion() {
		return version;
	}

	/** Same as {@link #getIconName()}: the id of the application's icon. */
	public String getIconId() {
		return iconName;
	}

	public String getIconName() {
		return iconName;
	}

	@Override
	public String toString() {
		// A title "Editor" gives "Editor " followed by the version's own text; a null version
		// appears as "null".
		return title + " " + version;
	}
}
