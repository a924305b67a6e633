package com.miretra.assemblies.seaview.java;

import com.miretra.brands.Branding;
import com.miretra.lang.java.MemberSignature;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.util.ResourceLocator;
import com.miretra.widgets.actions.ActionDef;
import com.miretra.widgets.actions.ActionFactory;
import com.miretra.widgets.actions.ButtonFactory;
import com.miretra.widgets.icons.CachingIconFactory;
import com.miretra.widgets.icons.IconFactory;
import com.miretra.lang.java.TypeName;
import com.miretra.lang.java.parse.ClassModel;
import com.miretra.lang.java.parse.ClassModelSource;
import com.miretra.lang.java.view.MemberNode;
import com.miretra.lang.java.view.TypeNode;
import com.miretra.lang.java.xbase.JProjectType;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.ExternalViewerAction;
import com.miretra.seaview.browser.ViewerState;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.windowlets.codemap.LayoutChoicePage;
import com.miretra.util.source.SourceDocument;
import com.miretra.util.tasks.Task;
import com.miretra.widgets.actions.ActionManager;
import com.miretra.widgets.actions.ActionWindow;
import com.miretra.widgets.actions.BoundActionHandler;
import com.miretra.widgets.rules.RuleEditorPanel;
import com.miretra.widgets.settings.SettingsPage;
import com.miretra.widgets.settings.SettingsWizardDialog;
import com.miretra.widgets.settings.SourcePathPanel;
import com.miretra.widgets.settings.TabbedSettingsDialog;
import com.miretra.widgets.support.ActionFactoryProvider;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Java language pack for the Swing Studio 5 client. It implements
 * ClientLanguagePack and provides the source viewer actions and the
 * project settings dialogs.
 */
@Deprecated
public class JLanguagePackSwingStudio5 extends JLanguagePack implements ClientLanguagePack {

  /** The browser controller set on initialisation */
  @Deprecated
  protected BrowserController controller;

  @Override
  @Deprecated
  public void initialize(Object controller, Object view) {
    // Stored before delegating, so getController() works from here on; before this call it throws.
    this.controller = (BrowserController) controller;

    //pass through
    super.initialize(controller, view);
  }

  /**
   * Returns the controller associated with this language pack.
   */
  @Deprecated
  public final BrowserController getController() {
    // Fails at once so a missing controller is never handed on as null.
    if (controller == null)
      throw new IllegalStateException("Controller not set yet!");
    return controller;

  }

  @Override
  public void addMenus(JMenuBar menuBar, ActionManager manager, ActionWindow clientWindow) {
  }

  @Override
  public RuleEditorPanel getToolbarHandler() {
    return new TransformationsPanel();
  }

  /**
   * Override getAction() for our custom external actions.
   */
  private SourceViewerAction sourceViewerAction = null;

  private ExternalViewerAction cmdLineViewer = null;

  @Override
  public BoundActionHandler getAction(String actionCode) {

    // Two action codes are served by this pack's own handlers, each built on first use. Every
    // other code goes to the controller's action registry, which may return null.
    if ("src_langpack_viewer".equals(actionCode))
      return getSourceViewerAction();
    else if ("src_cmdline_viewer".equals(actionCode))
      return getCmdLineViewer();
    else {
      BoundActionHandler handler = controller.getActionRegistry().getHandler(actionCode);
      return handler != null ? handler : null;
    }

  }

  @Override
  public String getSourceIcon() {
    return getResourcePath() + "/source.gif";

  }

  /**
   * Built once and reused, so every caller shares one action and its viewer.
   */
  private SourceViewerAction getSourceViewerAction() {
    if (sourceViewerAction == null)
      sourceViewerAction = new SourceViewerAction();
    return sourceViewerAction;

  }

  /**
   * Building the command-line viewer also builds the source viewer action. That action's viewer
   * field is passed on as it stands at that moment.
   */
  private ExternalViewerAction getCmdLineViewer() {
    if (cmdLineViewer == null)
      cmdLineViewer = new ExternalViewerAction(
          getController(), getSourceViewerAction().viewer
          );
    return cmdLineViewer;

  }

  /**
   * Launches the internal source viewer
   */
  private class SourceViewerAction extends BoundActionHandler {

    private SourceViewer viewer = null;

    /**
     * The action is labelled "Source viewer" and uses this pack's source icon. The cast fails
     * unless the application is an ActionFactoryProvider.
     */
    SourceViewerAction() {
      super(
          ((ActionFactoryProvider) getApplication())
              .getActionFactory().createAction("Source viewer", getSourceIcon())
          );
    }

    /**
     * Turns off auto show of the external viewer, then creates the source
     * viewer if needed and shows it.
     */
    @Override
    public void perform(Action action) {

      // Deferred to the Swing event thread, since it creates and shows a window.
      SwingUtilities.invokeLater(new Task() {

        @Override
        public void execute() {

          //update state of external tool
          if (cmdLineViewer != null)
            cmdLineViewer.setAutoShow(false);

          //build and/or setVisible(true)
          if (viewer == null)
            viewer = new SourceViewer(getController());
          // The SourceViewer is built on the first perform only; later performs just make it
          // visible again.
          viewer.setVisible(true);

        }
      });

    }
  }

  /**
   * Loads the source of the selected type into a document and sets the
   * document to the line of the selected type or member. Disables the
   * viewer state when the selection is not a type.
   */
  @Override
  public void applyTo(ViewerState info) {

    JavaProjectSettings settings = (JavaProjectSettings) controller
        .getProject().getSettings();
    // Only type nodes have source to show. Any other selection disables the state and leaves its
    // items unchanged.
    if (!(info.hiView instanceof TypeNode)) {
      info.enabled = false;
      return;

    }

    //name to look up in editor
    TypeName myName = ((TypeNode) info.hiView)
        .getJavaType();
    // The parse uses the outer type, because the source document belongs to that type. The line
    // lookup below still uses the selected name.
    TypeName outerName = myName.getOuterType(); //go to the nearest ancestor that is a non-inner class
    // For a member node the signature narrows the lookup to that member; for a plain type it stays
    // null.
    MemberSignature typeNeedingName = info.hiView instanceof MemberNode
        ? ((MemberNode) info.hiView).getMethodInfo().getSignature()
        : null;

    //load up a model object with just our one class, its parse supplies the document
    ClassModel classModel = new ClassModel(
        outerName, settings.getClasspath()
        );
    SourceDocument listener = classModel.parseClass(
        settings.getSourcePathList(), parseOptions
        );
    // When no document can be parsed, the state keeps its enabled flag and its items as they were.
    if (listener == null)
      return;

    ClassModelSource cms = new ClassModelSource(
        classModel, listener
        );
    // Lookup failures, including Errors, are only logged. The document is still returned, just
    // without a line set.
    try {
      int lineNo = cms.getLineNumber(
          myName, typeNeedingName
          );
      listener.setLineNumber(lineNo);
    }

    catch (Error e) {
      HeadwayLogger.info(" getLineNumberFor() Error " + e.getMessage());
    }

    catch (Exception e) {
      HeadwayLogger.info(" getLineNumberFor() Exception " + e.getMessage());
    }

    // Any earlier items are replaced by the one parsed document.
    info.items = new ArrayList();
    info.items.add(listener);

  }

  // index of the last selected settings tab
  private int lastResult = 0;

  private final String publishScriptKey = "generate.publish.script.text";

  /**
   * Runs the wizard for a new local project; the button text picks the project type. Returns null
   * when cancelled, otherwise a LocalProject holding the filled settings for the caller to finish.
   */
  @Override
  public LocalProject findOption(Component parent, Object button) {
    JavaProjectSettings settings = new JavaProjectSettings(this);
    List panellist = createPanels(
        (String) button, JProjectType.getUserProject((String) button).type(), settings
        );

    // Get the transformers options panel
    TransformationsPanel transformersList = null;

    if (transformersList != null)
      panellist.add(transformersList);

    // Launch the properties dialog
    SettingsWizardDialog dlog = new SettingsWizardDialog(
        parent, panellist, true
        );

    // Dialog needs to listen in on project type panel for Java, to track changes in scanning and parsing of POM files
    if (panellist.get(0) instanceof ProjectTypePanel)
      ((ProjectTypePanel) panellist.get(0))
          .getChangeSupport().addPropertyChangeListener(
              dlog
              );

    dlog.setTitle("New local project");
    dlog.setMainFrame(getApplication().getMainFrame());
    dlog.setMargins(0, 30);
    // The wizard pages fill the settings object passed here.
    dlog.open(settings);

    if (!dlog.isCancelled()) {
      if (transformersList != null) {
        List transList = transformersList.editor.getModel().getTransformations();
        if (!(transList.isEmpty()))
          settings.setTransformations(transList);
      }

      //caller finishes up
      return new LocalProject(
          this, null, settings
          );
    }

    return null;

  }

  /**
   * Shows the project properties for an existing project and stores changed settings.
   */
  @Override
  public int editProject(LocalProject proj, Component parent) {
    // The dialog works on a copy of the old settings, so cancelling leaves the project as it was.
    // Returns 0 when cancelled or unchanged, 1 when changed, and 2 when changed but equivalent to
    // the old settings.
    JavaProjectSettings old = (JavaProjectSettings) proj.getSettings();

    //build a settings object derived from old
    JavaProjectSettings projectSettings = new JavaProjectSettings(
        this, old
        );

    //build up list of panels...
    List panels = createPanels(
        "edit", projectSettings.getProjectType(), null
        );

    //show the dialog
    TabbedSettingsDialog dlog = new TabbedSettingsDialog(
        parent, panels
        );
    dlog.setTitle("Project Settings");
    dlog.setLocationRelativeTo(parent);
    dlog.setTitle("Project Properties");
    dlog.setMainFrame(getApplication().getMainFrame());
    // Reopens on the tab used last time. The index is saved after closing, even when the dialog is
    // cancelled.
    dlog.setSelectedIndex(lastResult);
    dlog.open(projectSettings);
    lastResult = dlog.getSelectedIndex();
    // The project's settings are replaced only when the dialog was confirmed and the settings
    // differ.
    if (!dlog.isCancelled() && !projectSettings.equals(old)) {
      proj.setSettings(projectSettings);
      return projectSettings.isEquivalent((Object) old) ? 2 : 1;

    }

    return 0;

  }

  /**
   * Page order: for "new" the project type page comes first, and findOption depends on it being at
   * index 0. Then come the bytecode location pages, the layout page (new only, and only when
   * codemap is enabled), then granularity, externals, excludes and source path. A null option
   * gives only the classpath page.
   */
  private List<SettingsPage> createPanels(String buttonName, String option, JavaProjectSettings settings) {
    List panellist = new ArrayList();

    if (buttonName.equals("new")) {
      panellist.add(
          new ProjectTypePanel(
              (JProjectType.getUserProject(option))
              )
          );
      // A new project always lists every location page, because the type is chosen inside the
      // wizard.
      option = JProjectType.ALL.type();
    }

    if (option != null) {
      // Editing passes null settings, so the project type is written only for new projects.
      if (settings != null)
        settings.setProjectType(option);
      if (option.equals(JProjectType.ECLIPSE_WORKSPACE.type()))
        panellist.add(new EclipseWorkspacePanel());
      else if (option.equals(JProjectType.S101_WORKSPACE.type()))
        panellist.add(new S101WorkspacePanel());
      else if (option.equals(JProjectType.MAVEN.type()))
        panellist.add(new MavenPomPage());
      else if (option.equals(JProjectType.STATIC_CLASSPATH.type()))
        panellist.add(new StaticClasspathPage());
      else {
        panellist.add(new EclipseWorkspacePanel());
        panellist.add(new S101WorkspacePanel());
        panellist.add(new MavenPomPage());
        panellist.add(new StaticClasspathPage());
      }
    } else
      panellist.add(new StaticClasspathPage());

    if (buttonName.equals("new")) {
      if (Branding.getBrand().isCodemapEnabled())
        panellist.add(new LayoutChoicePage(this));
    }
    panellist.add(new GranularityPanel());
    panellist.add(new ExternalsPage());
    panellist.add(new JExcludesPanel());
    panellist.add(new SourcePathPanel());

    return panellist;
  }


  // ClientLanguagePack: what the client shows of this edition

  /** The icons of the client, read from this pack's image folder; made on first use. */
  private IconFactory iconFactory;

  @Override
  public IconFactory getIconFactory() {
    if (iconFactory == null)
      iconFactory = new CachingIconFactory(ResourceLocator.getDefault().resolve(getResourcePath()));
    return iconFactory;
  }

  /**
   * The icon of a model node: the icon of its kind in {@link #getTableRows()} (matched by type
   * name), otherwise the package icon for a container and the class icon for any other item.
   */
  @Override
  public Icon getIcon(HiViewObject o) {
    String icon = o.isContainer() ? "folder.gif" : "class.gif";
    for (String[] row : getTableRows())
      if (row[1].equalsIgnoreCase(o.getTypeName()))
        icon = row[0];
    return getIconFactory().getIconDef(icon).getImageIcon(false);
  }

  /** The label of a loaded model: the edition and the number of items read. */
  @Override
  public String getModelLabel(XbSettings xbSettings) {
    return getLabel() + " (" + xbSettings.graph.getNodes().size() + " items)";
  }

  /**
   * The about box and licence dialogs show this panel as a "Licensed Flavors" tab, and skip the
   * tab when there is none. The Java edition has no flavors, so it has none.
   */
  @Override
  public JPanel getInfoPanel() {
    return null;
  }

  /**
   * The Java edition adds no menu of its own (as {@link #addMenus}): its two source viewers are
   * the viewer choices of the main window's Source menu.
   */
  @Override
  public void populateMenuBar(JMenuBar menuBar, ButtonFactory buttonFactory, ActionFactory amh) {
  }

  /**
   * Whether the client starts by putting the pack back to its defaults instead of opening the
   * chosen project: only when the parameter "reset.defaults" asks for it.
   */
  @Override
  public boolean isHelpEnabled() {
    return "true".equals(getValue("reset.defaults"));
  }

  /**
   * Puts the pack's own options back to their defaults: the parameters (the request included),
   * the source parse, the settings tab shown first and the legacy mode.
   */
  @Override
  public void resetDefaults() {
    getParameters().clear();
    parseOptions.clear();
    lastResult = 0;
    setLegacyMode(false);
  }

  /**
   * The terms of this edition's containers; the layout page reads index 0 (one container) and 2
   * (several containers).
   */
  @Override
  public String[] getMenuTitles() {
    return new String[] { "Package", "Class", "Packages", "Classes" };
  }

  /** The terms of the kinds of items; the layout page reads index 2 (the leaf items). */
  @Override
  public String[] getHelpTitles() {
    return new String[] { "Packages", "Members", "Classes" };
  }

  @Override
  public String[] getTooltips() {
    return new String[] { "Java packages", "Methods and fields", "Classes and interfaces" };
  }

  @Override
  public String getAppName() {
    return Branding.getBrand().getAppName();
  }

  @Override
  public String getLocale() {
    return Locale.getDefault().toString();
  }

  /** The kinds of Java items, each with its icon and label. */
  @Override
  public String[][] getTableRows() {
    return new String[][] {
        { "folder.gif", "Package" },
        { "class.gif", "Class" },
        { "java/field_public.gif", "Field" },
        { "go-method.gif", "Method" },
        { "bundle.gif", "Jar" } };
  }

  @Override
  public List<String[][]> getRowList() {
    List<String[][]> rows = new ArrayList<String[][]>();
    rows.add(getTableRows());
    return rows;
  }

  @Override
  public String getCopyright() {
    return Branding.getBrand().getAboutBoxCopyright();
  }

  @Override
  public String getHelpUrl() {
    return Branding.getBrand().getTutorialURL();
  }

  /** The labels of the legend: the second column of the table rows. */
  @Override
  public String[] getLegend() {
    String[][] rows = getTableRows();
    String[] legend = new String[rows.length];
    for (int i = 0; i < rows.length; i++)
      legend[i] = rows[i][1];
    return legend;
  }

  /**
   * Edits the project's settings (see {@link #editProject}): 0 unchanged, 1 changed, 2 changed to
   * equivalent settings.
   */
  @Override
  public int indexOf(LocalProject localProject, Component component) {
    return editProject(localProject, component);
  }

  /** The actions this pack serves by code (see {@link #getAction}). */
  @Override
  public List<ActionDef> getActionDefinitions() {
    List<ActionDef> defs = new ArrayList<ActionDef>();
    // The source icon's path is relative to the pack's image folder, which the icon factory reads.
    Icon source = getIconFactory().getIconDef(getSourceIcon().substring(getResourcePath().length() + 1)).getImageIcon(false);
    defs.add(new ActionDef("src_langpack_viewer", "Source viewer", source, "Shows the source of the selected type"));
    defs.add(new ActionDef("src_cmdline_viewer", "External viewer", source, "Opens the selected type in an external editor"));
    return defs;
  }

}
