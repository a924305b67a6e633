package com.miretra.seaview.browser.interaces;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.browser.ViewerState;
import com.miretra.widgets.actions.ActionFactory;
import com.miretra.widgets.actions.BoundActionHandler;
import com.miretra.widgets.actions.ButtonFactory;
import com.miretra.widgets.icons.IconFactory;
import com.miretra.widgets.rules.RuleEditorPanel;

import java.awt.Component;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

/**
 * Deprecated, but MainWindow and PerspectiveBar still reach it through
 * ClientContext.getLanguagePack() for menus, icons, the application name and hierarchies.
 */
@Deprecated
public interface ClientLanguagePack extends ModelContext {

	public String getModelLabel(XbSettings xbSettings);

	public IconFactory getIconFactory();

	public Icon getIcon(HiViewObject o);

	public BoundActionHandler lookupFactory(String key);

	public JPanel getInfoPanel();

	public RuleEditorPanel getToolbarHandler();

	/**
	 * MainWindow calls this after building the File menu and before adding Project, so any menus
	 * added here land between those two.
	 */
	public void populateMenuBar(JMenuBar menuBar, ButtonFactory buttonFactory,
			ActionFactory amh);

	public void applyTo(ViewerState statePanel);

	public boolean isHelpEnabled();

	public void resetDefaults();

	public String[] getMenuTitles();

	public String[] getHelpTitles();

	public String[] getTooltips();

	/**
	 * Passed as the second argument when MainWindow creates the source viewer toggle action.
	 */
	public String getAppName();

	public String getLocale();

	public String[][] getTableRows();

	public String getVersion();

	public List<String[][]> getRowList();

	public String getCopyright();

	public String getHelpUrl();

	public String[] getLegend();

	public LocalProject findOption(Component comp, Object mouseEvent);

  public int indexOf(LocalProject localProject, Component component);

	/**
	 * The definitions of the edition's menu and toolbar actions; null when the edition defines
	 * none (the application then has no action factory).
	 */
	public List<com.miretra.widgets.actions.ActionDef> getActionDefinitions();

	/** The title of the named application in this edition, as the licence dialogs show it. */
	default String getDisplayName(String applicationName) {
		return getTitle(applicationName);
	}

	/** Same as {@link #getDisplayName(String)}, followed by the version. */
	default String formatAppTitle(String applicationName, String version) {
		return version == null ? getDisplayName(applicationName) : getDisplayName(applicationName) + " " + version;
	}

	/** The edition label shown after the application title (the label of this language pack). */
	default String getEdition() {
		return getLabel();
	}

	/** Same as {@link #getEdition()}. */
	default String getStatus() {
		return getEdition();
	}

	/** The reader and writer of model files, which publishing snapshots needs; null when the edition has none. */
	default Object getPublisher() {
		return getXbConfig();
	}

	/** Same as {@link #getPublisher()}. */
	default Object getXBReaderWriter() {
		return getPublisher();
	}

	/** The errors recorded while the edition started and loaded (see {@link #addError(Throwable)}). */
	default List<Throwable> getStartupErrors() {
		return getErrors();
	}

	/** Same as {@link #getStartupErrors()}. */
	default List<Throwable> getErrorLogs() {
		return getStartupErrors();
	}

	/** The short key of this edition, part of its log file name. */
	default String getSymbolicName() {
		return getKey();
	}

	/** The edition's own panel for the about box; same as {@link #getInfoPanel()}. */
	default JPanel getCustomisedAboutBox() {
		return getInfoPanel();
	}


	/** The platform of the product, as its language id (e.g. "java", "dotnet"). */
	default String getPlatform() {
		return getLanguageId();
	}

	/** The hierarchy (view root) of the given name, as named in a perspective's configuration. */
	default com.miretra.foundation.hiView.ViewRoot findHierarchy(String name) {
		return findViewRoot(name);
	}

	/** Same as {@link #findHierarchy(String)}. */
	default com.miretra.foundation.hiView.ViewRoot getHierarchy(String name) {
		return findHierarchy(name);
	}
}
