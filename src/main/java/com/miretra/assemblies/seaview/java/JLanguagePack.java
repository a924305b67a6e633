package com.miretra.assemblies.seaview.java;

import com.miretra.brands.Branding;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.ProjectLoader;
import com.miretra.seaview.application.SeaviewApplication;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.util.ParameterSet;
import com.miretra.widgets.actions.ActionManager;
import com.miretra.widgets.actions.ActionWindow;
import com.miretra.widgets.actions.BoundActionHandler;

import java.awt.Component;

import javax.swing.JMenuBar;

/**
 * The Java edition of the language pack: it names the edition, loads its projects through a
 * {@link JavaProjectFactory}, and holds the options of the source parse. Client editions add the
 * dialogs and the actions they serve by code.
 */
public abstract class JLanguagePack extends com.miretra.seaview.module.AbstractModule {

	/** The options the source of a type is parsed with when it is shown. */
	protected final ParameterSet parseOptions = new ParameterSet();

	private final ParameterSet parameters = new ParameterSet();

	private final JavaProjectFactory projectFactory = new JavaProjectFactory(this);

	/**
	 * Ties the pack to the client: the controller's application becomes the pack's application.
	 */
	public void initialize(Object controller, Object view) {
		if (controller instanceof BrowserController) {
			onChange(this, ((BrowserController) controller).getApplication());
		}
	}

	@Override
	protected void onAttached() {
		HeadwayLogger.info("Java language pack attached to " + (isApplicationSet() ? getApplication().getClass().getName() : "no application"));
	}

	/** The class-path folder this pack's images lie in. */
	public String getResourcePath() {
		return "/images";
	}

	/** Adds the pack's menus to the client window's menu bar. */
	public abstract void addMenus(JMenuBar menuBar, ActionManager manager, ActionWindow clientWindow);

	/** The icon of the source viewer action. */
	public abstract String getSourceIcon();

	/** The action handler serving the given action code; null when there is none. */
	public abstract BoundActionHandler getAction(String actionCode);

	/**
	 * Shows the settings of a project for editing: 0 when nothing changed, 1 when the settings
	 * changed, 2 when they changed to equivalent ones.
	 */
	public abstract int editProject(LocalProject project, Component parent);

	/** Same as {@link #getAction(String)}. */
	public BoundActionHandler lookupFactory(String key) {
		return getAction(key);
	}

	/** Whether the pack has an application whose options hold the Java defaults. */
	public boolean hasDocument() {
		return isApplicationSet();
	}

	/** The application whose options hold the Java defaults ("java-settings"). */
	public SeaviewApplication getDocument() {
		return getApplication();
	}

	@Override
	public ProjectLoader getProjectLoader() {
		return projectFactory;
	}

	@Override
	public ParameterSet getParameters() {
		return parameters;
	}

	/** The parameter of that name as text; null when it is not set. */
	@Override
	public String getValue(String name) {
		Object value = parameters.get(name);
		return value == null ? null : value.toString();
	}

	@Override
	public String getName() {
		return "Java";
	}

	@Override
	public String getLabel() {
		return "Java";
	}

	@Override
	public String getModelName() {
		return "Java";
	}

	@Override
	public String getDescription() {
		return "Java class files";
	}

	@Override
	public String getIdentifier() {
		return "java";
	}

	@Override
	public String getKey() {
		return "java";
	}

	@Override
	public String getLanguageId() {
		return "java";
	}

	@Override
	public String getProjectName() {
		return "java";
	}

	@Override
	public String getPrimaryText() {
		return getLabel();
	}

	@Override
	public String getSecondaryText() {
		return getDescription();
	}

	@Override
	public String getTitle(String applicationName) {
		return applicationName + " for " + getLabel();
	}

	@Override
	public String getProductName() {
		return getTitle(Branding.getBrand().getAppName());
	}

	/** The version of the program, as its jar manifest names it; null when run from loose classes. */
	@Override
	public String getVersion() {
		return JLanguagePack.class.getPackage().getImplementationVersion();
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public double getMemoryThreshold() {
		return getMemoryLimit();
	}

	@Override
	public void addError(Throwable e) {
		reportError(e);
	}

}
