/*
 * One shared object holds the show-as-module switch, and derives from it the module name style and
 * the icon choice. It also supplies fixed navigation modes, the images location, lazily created
 * icons, and the rule editor of the current language pack. Many getters are aliases that return
 * the module display style.
 */
package com.miretra.seaview;

import com.miretra.foundation.modules.MSModule;

/**
 * How the client shows the items of a model: whether containers that are modules are shown as
 * modules, and with that how module-qualified names are written (see {@link MSModule}): in
 * full, or without the module when the module is shown as a container of its own. Path
 * separators in trees are shown as stored. One set of preferences serves the whole application.
 */
public class DisplayPreferences {

	/**
	 * Created eagerly, so getInstance needs no locking.
	 */
	private static final DisplayPreferences INSTANCE = new DisplayPreferences();

	/**
	 * The field is volatile so that a change made on one thread is seen by the views on other
	 * threads.
	 */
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

	/** Same as {@link #isShowAsModule()}: whether containers that are modules get the module icon. */
	public boolean isUseModuleIcon() {
		return isShowAsModule();
	}

	/**
	 * The navigation mode of the views built for the comparison (baseline) snapshot; views of the
	 * open project keep the default mode, {@link #getSecondaryMode()}.
	 */
	public int getPrimaryMode() {
		// A fixed value; the baseline views use mode 1, while the open project's views keep mode
		// 0.
		return 1;
	}

	/** The navigation mode of the views of the open project: the default mode of a view (0). */
	public int getSecondaryMode() {
		return 0;
	}

	/**
	 * The location (a URL ending in '/') of the images the reports of the model show: the images
	 * folder on the class path; empty when it cannot be found.
	 */
	public String getImagesPath(com.miretra.foundation.xb.XbSettings model) {
		// Resolved against the class-path root on every call.
		java.net.URL images = DisplayPreferences.class.getResource("/images/");
		// A missing folder yields "", not null, so the result can be used as a prefix without a
		// null check.
		return images == null ? "" : images.toExternalForm();
	}

	/**
	 * The style module-qualified names are written in: without the module while modules are
	 * shown as containers, else in full.
	 */
	public int getModuleDisplayStyle() {
		// For example, with modules shown as containers, names are written with the module hidden;
		// with the switch off, they are written in full.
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
		// The int style is narrowed to a char, so the style constants must fit in 16 bits.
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

	/**
	 * Set through setIcons or created on first use; the field is volatile so the reference is
	 * visible across threads.
	 */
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

	/**
	 * The editor of a project's transformations: that of the application's language pack; null
	 * when the pack has none.
	 */
	public com.miretra.widgets.rules.RuleEditorPanel getRuleEditor() {
		// The pack is the application-wide one from AppFactory, created on first use.
		ModelContext pack = AppFactory.getLanguagePack();
		// Only a ClientLanguagePack offers transformations, so any other pack gives null.
		return pack instanceof com.miretra.seaview.browser.interaces.ClientLanguagePack
				? ((com.miretra.seaview.browser.interaces.ClientLanguagePack) pack).getTransformations() : null;
	}

	/** The icon (in {@link #getIcons()}) of a container shown as an implementation, not as a module. */
	public String getContainerIconPath() {
		// A path relative to the icon factory's root.
		return "gen/folder.gif";
	}
}
