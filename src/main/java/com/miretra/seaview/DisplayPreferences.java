package com.miretra.seaview;

import com.miretra.foundation.modules.MSModule;

/**
 * How the client shows the items of a model: whether containers that are modules are shown as
 * modules, and with that how module-qualified names are written (see {@link MSModule}): in
 * full, or without the module when the module is shown as a container of its own. Path
 * separators in trees are shown as stored. One set of preferences serves the whole application.
 */
public class DisplayPreferences {

	private static final DisplayPreferences INSTANCE = new DisplayPreferences();

	private volatile boolean showAsModule;

	/** The preferences of the application. */
	public static DisplayPreferences getInstance() {
		return INSTANCE;
	}

	public boolean isShowAsModule() {
		return showAsModule;
	}

	public void setShowAsModule(boolean showAsModule) {
		this.showAsModule = showAsModule;
	}

	/**
	 * The style module-qualified names are written in: without the module while modules are
	 * shown as containers, else in full.
	 */
	public int getModuleDisplayStyle() {
		return showAsModule ? MSModule.HIDE_MODULE : MSModule.FULL;
	}

	/** Same as {@link #getModuleDisplayStyle()}. */
	public int getModuleFormat() {
		return getModuleDisplayStyle();
	}

	/** Same as {@link #getModuleDisplayStyle()}. */
	public int getNameFormat() {
		return getModuleDisplayStyle();
	}

	/** Same as {@link #getModuleDisplayStyle()}. */
	public int getDisplayFormat() {
		return getModuleDisplayStyle();
	}

	/**
	 * Same as {@link #getModuleDisplayStyle()}, as the char the action descriptions take it in.
	 */
	public char getDisplayStyle() {
		return (char) getModuleDisplayStyle();
	}

	/** Same as {@link #getModuleDisplayStyle()}. */
	public int getModuleDisplayMode() {
		return getModuleDisplayStyle();
	}

	/** Same as {@link #getModuleDisplayStyle()}. */
	public int getDisplayOption() {
		return getModuleDisplayStyle();
	}

	/** The separator written between a module and the rest of a name in trees: the stored one. */
	public String getPathSeparator() {
		return String.valueOf(MSModule.MODULE_SEPARATOR);
	}

	private volatile com.miretra.widgets.icons.IconFactory icons;

	/**
	 * The icons of the client: those given with {@link #setIcons}, else the images on the class
	 * path (the images folder).
	 */
	public com.miretra.widgets.icons.IconFactory getIcons() {
		if (icons == null)
			icons = new com.miretra.widgets.icons.CachingIconFactory(com.miretra.util.ResourceLocator.getDefault().resolve("images"));
		return icons;
	}

	public void setIcons(com.miretra.widgets.icons.IconFactory icons) {
		this.icons = icons;
	}

	/** The icon (in {@link #getIcons()}) of a container shown as an implementation, not as a module. */
	public String getContainerIconPath() {
		return "gen/folder.gif";
	}
}
