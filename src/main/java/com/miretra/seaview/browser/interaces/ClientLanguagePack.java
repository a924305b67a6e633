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
public interface ClientLanguagePack extends ModelContext, com.miretra.foundation.layering.LayeringTechnology {

	/** The exclude pattern of a node: its label, as the pack's labeler names it. */
	@Override
	default String getExcludesPatternFor(com.miretra.foundation.hiView.ModelNode node) {
		com.miretra.foundation.layering.Labeler labeler = getLabeler();
		return labeler != null ? labeler.labelFor(node) : null;
	}

	/**
	 * The name patterns of the pack's items: their names are separated as the pack's layouts name
	 * them, else by dots.
	 */
	default com.miretra.foundation.layering.PatternProvider getPatternProvider() {
		com.miretra.foundation.layering.LayeringEnvironment naming = this instanceof com.miretra.foundation.layering.LayoutSettings
				? ((com.miretra.foundation.layering.LayoutSettings) this).getNaming() : null;
		final char separator = naming != null ? naming.getSeparator() : '.';
		return () -> separator;
	}

	/** The rule the project's exclude patterns are read with: the pack's input rule. */
	default com.miretra.util.pattern.Rule getExcludesFactory() {
		return getRule();
	}

	public String getModelLabel(XbSettings xbSettings);

	public IconFactory getIconFactory();

	/** The icon (an image of the class path's images) of the actions that show source. */
	default String getSourceIconName() {
		return "source.gif";
	}

	/** The icons of the language's items, of which the icons of dependencies are drawn; same as {@link #getIconFactory()}. */
	default IconFactory getIconSet() {
		return getIconFactory();
	}

	/** Same as {@link #getIconFactory()}. */
	default IconFactory getIconRegistry() {
		return getIconFactory();
	}

	/** The scopes of the edition's views by name (its scope resolver). */
	default com.miretra.foundation.hiView.ScopeResolver getScopes() {
		return getScopeResolver();
	}

	/**
	 * Finds the pack's scopes by name, as the scope resolver does; a name the pack has no scope for
	 * (e.g. "module" in a pack without modules) stands for every item, as with the default scope factory.
	 */
	default com.miretra.foundation.hiView.ScopeResolver getScopeFactory() {
		return name -> {
			try {
				return getScopeResolver().lookup(name);
			} catch (IllegalArgumentException unknown) {
				return com.miretra.foundation.hiView.Scope.DEFAULT;
			}
		};
	}

	/**
	 * The metrics of the edition's models by name. A metric is known by its name, the key its
	 * values are kept under on the nodes (as the repository's XS thresholds make them).
	 */
	default MetricResolver getMetrics() {
		return com.miretra.foundation.hiView.Metric::new;
	}

	/** Finds a metric by name. */
	interface MetricResolver {
		com.miretra.foundation.hiView.Metric lookup(String name);
	}

	/** Same as {@link #getIconFactory()}. */
	default IconFactory getIconProvider() {
		return getIconFactory();
	}

	/** Same as {@link #getIconFactory()}. */
	default IconFactory getIcons() {
		return getIconFactory();
	}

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

	/** The term of a folder the user adds to the codemap (first entry): the edition's container term. */
	default String[] getAddFolderStrings() {
		return new String[] { getMenuTitles()[0] };
	}

	/** The term of an entity the user adds to the codemap (first entry): the edition's item term. */
	default String[] getAddEntityStrings() {
		return new String[] { getHelpTitles()[2] };
	}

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
	@Override
	default com.miretra.foundation.xb.XBReaderWriter getXBReaderWriter() {
		return (com.miretra.foundation.xb.XBReaderWriter) getPublisher();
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

	/**
	 * The repository the edition opens projects from and publishes to (the brand's default); null
	 * when the product has none, and the browser then works on local projects alone.
	 */
	default String getRepository() {
		return com.miretra.brands.Branding.getBrand().getDefaultRepository();
	}

	/** The editor of the project's transformations; null when the edition has no transformations. */
	default RuleEditorPanel getTransformations() {
		return getToolbarHandler();
	}

	/** Same as {@link #getTransformations()}. */
	default RuleEditorPanel getTransformationEditor() {
		return getTransformations();
	}

	/** Same as {@link #getTransformations()}. */
	default RuleEditorPanel getTransform() {
		return getTransformations();
	}

	/** Whether containers are shown as module icons: as the display settings say. */
	default boolean isModuleIconShown() {
		return showsModules();
	}

	/** The term for the leaf items of the edition's model (e.g. "Classes"): the third of {@link #getHelpTitles()}. */
	default String getElementLabel() {
		return getHelpTitles()[2];
	}

	/**
	 * The folder below /images holding the edition's images, ending in '/' when not empty. The
	 * editions keep their images in /images itself (names such as "dotnet/class.gif" carry their
	 * subfolder), so by default it is empty.
	 */
	default String getImagesFolder() {
		return "";
	}

	/** The kinds of graph the edition builds, as the view roots they are built from; the first is the main one. */
	default com.miretra.foundation.hiView.ViewRoot[] getGraphTypes() {
		return getViewRoots();
	}
}
