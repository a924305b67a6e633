/*
 * Runs a stand-alone window that hosts a builder the way a plug-in loader would. The builder's
 * settings panel sits on the left, and its result tables and diagrams are rebuilt on the right
 * whenever it reports a refresh. The constructor checks the project file and lays out the toolbar,
 * status line and split pane. It then restores settings and builder state from the project file's
 * directory and triggers the first refresh. Toolbar buttons load or save settings there and start
 * builds on a new thread, passing classpaths gathered from every .classpath file under that
 * directory. Closing the window saves builder state and exits the JVM.
 */
package com.miretra.assemblies.plugin.simulator;

import com.miretra.assemblies.plugin.IBuilder;
import com.miretra.assemblies.plugin.IBuilderListener;
import com.miretra.assemblies.plugin.java.JBuilderFactory;
import com.miretra.assemblies.plugin.settings.ISettingsPanel;
import com.miretra.assemblies.plugin.cli.PluginException;
import com.miretra.assemblies.plugin.settings.UserSettings;
import com.miretra.brands.Branding;
import com.miretra.foundation.graph.vol.IRefreshMonitor;
import com.miretra.foundation.layering.runtime.LSRDependency;
import com.miretra.foundation.navigatable.NavigatableItem;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.AbstractNodePlacer;
import com.miretra.widgets.layering.ILWModelListener;
import com.miretra.widgets.layering.ILWStateListener;
import com.miretra.widgets.FrameUtils;
import com.miretra.widgets.images.ImageResourceLoader;
import com.miretra.widgets.images.PlacementStep;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.ProgressMonitor;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.MouseInputAdapter;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Acts as the builder's listener for refresh, diagram and model events; most diagram callbacks are
 * empty, so only hovering and the refresh action have an effect here.
 */
public class PluginSimulatorFrame extends JFrame implements IBuilderListener, ILWStateListener, ILWModelListener {

  /**
   * The project file; its parent directory is where settings, builder state and the classpath
   * search all start.
   */
  File projectFile = null;
  JSplitPane splitPane = null;
  JToolBar toolBar = new JToolBar();
  PlacementStep imageLoader = null;
  JLabel statusLabel = new JLabel();
  JComponent problemsComponent, violationsComponent, offendersComponent,
      actionsComponent, diagramsComponent;
  ISettingsPanel settingsPanel = null;
  /**
   * Created during field initialization, so the builder receives this frame as its listener before
   * the constructor body runs; the settings panel and every result component come from it.
   */
  IBuilder builder = JBuilderFactory.newJBuilder(this);
  /**
   * Settings last restored from the project directory, or null when restoring failed; null makes
   * the save-and-maybe-build action treat the settings as changed.
   */
  UserSettings userSettings = null;

  public PluginSimulatorFrame(String path2Project) throws Exception {

    this.setTitle(Branding.getBrand().getAppName() + " for Java: Plugin Simulator");

    //shut down when main frame closes
    this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        HeadwayLogger.info("Closing down ...");
        try {
          // Builder state goes to the same directory it is restored from in the constructor; a
          // failure is logged and ends the process with status 1 instead of 0.
          builder.saveState(projectFile.getParent());
        } catch (Exception e2) {
          HeadwayLogger.logStackTrace(e2);
          System.exit(1);
        }
        System.exit(0);
      }
    });
    this.setSize(1200, 850);
    FrameUtils.position(this);
    this.getContentPane().setLayout(new BorderLayout());
    imageLoader = new ImageResourceLoader(AbstractNodePlacer.getResourceBase("/images/"));
    this.setIconImage(imageLoader.load(Branding.getBrand().getSmallLogoPath("java")).createIcon(false).getImage());

    //need a proj file path
    projectFile = new File(path2Project);
    // A missing path or a directory is rejected before any panel is built, since every later step
    // reads files relative to the project file's parent.
    if (!projectFile.exists() || projectFile.isDirectory())
      throw new FileNotFoundException(path2Project);

    initToolBar();

    JPanel statusPanel = new JPanel();
    statusPanel.add(statusLabel);
    statusLabel.setHorizontalAlignment(SwingConstants.LEADING);
    this.getContentPane().add(statusPanel, BorderLayout.SOUTH);

    splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    this.getContentPane().add(splitPane, BorderLayout.CENTER);

    // The settings panel has to exist before loadSettings, which calls restoreSettings on it.
    initSettingsPanel();

    loadSettings();

    // The frame is shown before the proportional divider location is set, because JSplitPane
    // converts the 0.33 fraction using the pane's current size.
    this.setVisible(true);
    splitPane.setDividerLocation(0.33);

    //try to restore full GUI state ...
    builder.restoreState(projectFile.getParent());

    //and let the client do a refresh ...
    runtimeRefreshed(builder, true);

  }


  private void initSettingsPanel() {

    //simulate the plug-in loader ...
    //load the right panel from the settings panel

    JPanel left = new JPanel(new BorderLayout());
    // The panel is taken from the builder and only its component is placed, at the top of the left
    // side.
    settingsPanel = builder.getSettingsPanel();

    settingsPanel.getComponent().setBorder(
        new TitledBorder("Settings ..."));
    left.add(settingsPanel.getComponent(), BorderLayout.NORTH);

    splitPane.setLeftComponent(left);

  }


  /**
   * Called by the builder after it refreshes, and once directly from the constructor; the right
   * side of the split pane is discarded and rebuilt from scratch each time.
   */
  public void runtimeRefreshed(final IBuilder builder,
      final boolean layoutRefreshedOkay) {

    // All component building is queued on the event-dispatch thread, because builds run on their
    // own thread and may report from there.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {

        //get the data and build the GUI components
        //separate actions table ...


        JTabbedPane diagramsAndProblemsTabs = new JTabbedPane();
        // With no layering models there are no diagrams, problems or violations to show, so a
        // placeholder label fills the Diagrams tab and the three fields are cleared.
        if (builder.getNumLayeringModels() > 0) {

          JSplitPane diagramsAndViolations = new JSplitPane(
              JSplitPane.VERTICAL_SPLIT);

          diagramsComponent = builder.getDiagramsComponent(PluginSimulatorFrame.this, PluginSimulatorFrame.this);
          diagramsComponent.setBorder(new TitledBorder("Architecture Diagrams"));
          diagramsAndViolations.setLeftComponent(diagramsComponent);

          // The listener reads violationsComponent when clicked, not when created, so it sees the
          // table assigned here.
          violationsComponent = builder
              .getViolationsTableComponent(new MouseInputAdapter() {
                public void mouseClicked(MouseEvent e) {
                  LSRDependency violation = (LSRDependency) builder
                      .getFirstSelectedItem(violationsComponent);
                  // A click count of 2 reports a double-click and 1 a selection; other counts, and
                  // clicks with no selected row, leave the status unchanged.
                  if (e.getClickCount() == 2 && violation != null) {
                    setStatus("Double-clicked on: " + violation.toString());
                  } else if (e.getClickCount() == 1 && violation != null)
                    setStatus("Selected: " + violation.toString());
                }
              });

          problemsComponent = builder
              .getProblemsTableComponent(new MouseInputAdapter() {
                public void mouseClicked(MouseEvent e) {
                  LSRDependency selectedDependency = (LSRDependency) builder
                      .getFirstSelectedItem(problemsComponent);
                  if (e.getClickCount() == 2 && selectedDependency != null) {
                    setStatus("Double-clicked on: " + selectedDependency.toString());
                  } else if (e.getClickCount() == 1 && selectedDependency != null)
                    setStatus("Selected: "
                        + selectedDependency.toString());
                }
              });

          JTabbedPane problemsAndViolationsTabs = new JTabbedPane();
          problemsAndViolationsTabs
              .add("Problems", problemsComponent);
          problemsAndViolationsTabs.add("Violation Breakout",
              violationsComponent);
          // Icon indexes follow the order of the add calls above: 0 is Problems, 1 is Violation
          // Breakout.
          problemsAndViolationsTabs.setIconAt(0, imageLoader.load("overview.gif").getIcon());
          problemsAndViolationsTabs.setIconAt(1, imageLoader.load(Branding.getBrand().getSmallLogoPath("java")).getIcon());
          diagramsAndViolations.setRightComponent(problemsAndViolationsTabs);

          diagramsAndViolations.setDividerLocation(0.66);
          diagramsAndProblemsTabs.add("Diagrams", diagramsAndViolations);

        } else {

          diagramsComponent = violationsComponent = problemsComponent = null;
          JLabel noDataLabel = new JLabel("No data to display");
          noDataLabel.setHorizontalAlignment(JLabel.CENTER);
          noDataLabel.setVerticalAlignment(JLabel.CENTER);
          diagramsAndProblemsTabs.add("Diagrams", noDataLabel);

        }



        //offenders
        offendersComponent = builder
            .getOffendersTableComponent(new MouseInputAdapter() {
              public void mouseClicked(MouseEvent e) {

                // The status shows the item's navigation path with its type in brackets, for
                // example "Selected: path [type]".
                NavigatableItem item = (NavigatableItem) builder
                    .getFirstSelectedItem(offendersComponent);

                if (e.getClickCount() == 2 && item != null) {
                  setStatus("Double-clicked on: " + item.getPathToNavigateTo() + " ["
                      + item.type + "]");
                } else if (e.getClickCount() == 1 && item != null)
                  setStatus("Selected: " + item.getPathToNavigateTo()
                      + " [" + item.type + "]");

              }
            });

        // The Offenders and Actions tabs are added whether or not any layering models exist, after
        // the Diagrams tab.
        diagramsAndProblemsTabs.add("XS Offenders", offendersComponent);

        //actions
        actionsComponent = builder
            .getActionsTableComponent(new MouseInputAdapter() {
              public void mouseClicked(MouseEvent e) {

                NavigatableItem item = (NavigatableItem) builder
                    .getFirstSelectedItem(actionsComponent);

                if (e.getClickCount() == 2 && item != null) {
                  setStatus("Double-clicked on: " + item.getPathToNavigateTo() + " ["
                      + item.type + "]");
                } else if (e.getClickCount() == 1 && item != null)
                  setStatus("Selected: " + item.getPathToNavigateTo()
                      + " [" + item.type + "]");

              }
            });


        diagramsAndProblemsTabs.add("Actions", actionsComponent);

        //refresh and set
        builder.refreshGUIComponents(builder.getNumLayeringModels() > 0,
            layoutRefreshedOkay);
        // The new tab pane replaces the previous right component; validate and repaint make the
        // change visible in a frame that is already showing.
        splitPane.setRightComponent(diagramsAndProblemsTabs);
        splitPane.validate();
        splitPane.repaint();

      }
    });

  }


  /**
   * Load settings from the project directory.
   */
  void loadSettings() {

    try {
      // Settings are read from the project file's directory; on failure the message goes to the
      // status line and userSettings becomes null.
      userSettings = settingsPanel.restoreSettings(projectFile
          .getParentFile().getAbsolutePath());
    } catch (PluginException e) {
      setStatus(e.getMessage());
      userSettings = null;
    }

  }


  /**
   * Save settings to the project directory.
   */
  void saveSettings() {
    try {
      // Writes the panel's current settings to that same directory; failures only reach the status
      // line, so a following load may restore older settings.
      settingsPanel.saveSettings(projectFile.getParentFile()
          .getAbsolutePath());
    } catch (PluginException e) {
      setStatus(e.getMessage());
    }
  }


  /**
   * Start a new build on a background thread.
   */
  private void startBuild(final boolean refresh) {
    // Each build gets a new thread with its own progress monitor. Classpath 1 (output folders) and
    // 3 (output folders plus libraries) are gathered on that thread, so a .classpath parse failure
    // ends it before builder.build is called.
    new Thread(new Runnable() {
      public void run() {
        //this will build the entities ...
        builder.build(userSettings, buildClasspath(1),
            buildClasspath(3), refresh, new RefreshProgressMonitor());
      }
    }).start();
  }


  /**
   * Diagram double-clicks, selections, diagram changes and layout changes are ignored by the
   * simulator.
   */
  public void diagramItemDoubleClicked(JComponent fromDiagram,
      List selectedCellsOrEdges, Object itemDoubleClicked,
      boolean isOptionDown) {

  }


  public void diagramItemSelected(JComponent fromDiagram,
      List selectedCellsOrEdges) {

  }


  public void diagramItemHighlighted(Object itemUnderMouse) {

    // Hovering a diagram item shows its text in the status line; a null item clears it to an empty
    // string.
    setStatus(itemUnderMouse == null ? "" : itemUnderMouse.toString());

  }


  /**
   * The refresh flag is true here, unlike the toolbar builds, which pass false.
   */
  public void refreshHit(JComponent fromDiagram) {

    //refresh to pick up any changes in the source files

    startBuild(true);

  }


  public void selectedDiagramChanged(JComponent fromDiagram,
      List oldSelectedCells, List newSelectedCells) {

  }


  public void selectedDiagramLayoutChanged(List oldLayouts, List newLayouts) {

  }


  private void initToolBar() {

    toolBar.setFloatable(false);
    toolBar.setOpaque(false);
    toolBar.setBorder(null);

    JButton loadButton = new JButton("Load");
    loadButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent ae) {
        loadSettings();
      }
    });
    toolBar.addSeparator();
    toolBar.add(loadButton);

    JButton saveButton = new JButton("Save/load");
    saveButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent ae) {
        // Saving then loading reads the settings back from disk, so userSettings matches what was
        // just written.
        saveSettings();
        loadSettings();
      }
    });
    toolBar.addSeparator();
    toolBar.add(saveButton);

    JButton saveBuildButton = new JButton("Save/load & maybe build");
    saveBuildButton
        .addActionListener(new java.awt.event.ActionListener() {
          // The change check runs before saving, because loading afterwards replaces userSettings
          // with the values just saved. With no earlier settings a build always starts.
          public void actionPerformed(java.awt.event.ActionEvent ae) {
            //build if necessary (not if nothing has changed)
            boolean somethingChanged = userSettings != null ? userSettings
                .isDifferent(settingsPanel.getSettings())
                : true;
            //save/load ...
            saveSettings();
            loadSettings();
            if (somethingChanged) {
              startBuild(false);
            } else {
              setStatus("Nothing has changed");
            }
          }
        });
    toolBar.addSeparator();
    toolBar.add(saveBuildButton);

    JButton defaultButton = new JButton("Default");
    defaultButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent ae) {
        settingsPanel.setToSettings(null);
      }
    });
    toolBar.addSeparator();
    toolBar.add(defaultButton);

    JButton buildButton = new JButton("Build");
    buildButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent ae) {
        // Settings are reloaded from the project directory first, so the build uses what is stored
        // there rather than unsaved edits in the panel.
        loadSettings();
        startBuild(false);
      }
    });
    toolBar.addSeparator();
    toolBar.add(buildButton);

    getContentPane().add(toolBar, BorderLayout.NORTH);

  }


  void setStatus(String text) {

    // Null is shown as three spaces rather than empty text, so the label keeps a line's height in
    // the status panel.
    if (text != null)
      statusLabel.setText(text);
    else
      statusLabel.setText("   ");

  }


  /**
   * which == 1 is output folders, 2 is source folders, 3 is output
   * folders and libraries
   */
  String buildClasspath(int which) {

    // Collection starts at the project file's directory; the result ends with a path separator
    // whenever any entry was added.
    StringBuffer result = new StringBuffer();
    collectClasspath(projectFile.getParentFile(), which, result);
    return result.toString();

  }


  void collectClasspath(File dir, int which, StringBuffer result) {

    // Depth-first: a directory's own .classpath entries come before those of its subdirectories,
    // which are visited in whatever order listFiles returns.
    File classPathFile = new File(dir, ".classpath");
    if (classPathFile.exists())
      result.append(readClasspathFile(classPathFile, which));

    File[] children = dir.listFiles();
    for (int c = 0; c < children.length; c++) {
      if (children[c].isDirectory()) {
        collectClasspath(children[c], which, result);
      }
    }

  }


  String readClasspathFile(File classPathFile, int which) {

    // read classpath file and build the path ...
    SAXBuilder builder = new SAXBuilder();
    Document doc = null;
    try {
      // do not resolve external entities
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // External general and parameter entities are turned off before parsing; any parse or I/O
      // failure is rethrown unchecked.
      doc = builder.build(classPathFile);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    Element root = doc.getRootElement();

    // collect the parts from the file
    StringBuffer result = new StringBuffer();
    List children = root.getChildren();
    for (Iterator iter = children.iterator(); iter.hasNext();) {
      Element node = (Element) iter.next();
      // Entries whose kind is none of output, src or lib add nothing.
      if (node.getAttributeValue("kind").equals("output")) {
        // Output and source paths are made absolute by prefixing the .classpath file's directory
        // and a slash. For /p/.classpath with output path bin, this yields /p/bin followed by
        // File.pathSeparator.
        if (which == 1 || which == 3) {
          result
              .append(
                  classPathFile.getParentFile().getAbsolutePath() + "/"
                      + node.getAttributeValue("path"))
              .append(File.pathSeparator);
        }
      } else if (node.getAttributeValue("kind").equals("src")) {
        if (which == 2) {
          result
              .append(
                  classPathFile.getParentFile().getAbsolutePath() + "/"
                      + node.getAttributeValue("path"))
              .append(File.pathSeparator);
        }
      } else if (node.getAttributeValue("kind").equals("lib")) {
        // Library paths are appended as written, without the directory prefix, and only when which
        // is 3.
        if (which == 3) {
          result.append(node.getAttributeValue("path")).append(
              File.pathSeparator);
        }
      }
    }
    return result.toString();

  }


  /**
   * Adapts Swing's ProgressMonitor to the builder's IRefreshMonitor; it starts with an empty 0..0
   * range until show supplies the amount of work.
   */
  class RefreshProgressMonitor extends ProgressMonitor implements
      IRefreshMonitor {

    public RefreshProgressMonitor() {
      super(PluginSimulatorFrame.this, "Initializing ...",
          Branding.getBrand().getAppName(), 0, 0);
    }


    public void show(int numWork) {
      super.setMinimum(0);
      super.setMaximum(numWork);
      super.setNote("Parsing (" + numWork + " items) ...");
      // Zero delays make the dialog pop up on the first progress update instead of waiting for
      // ProgressMonitor's default timing.
      super.setMillisToDecideToPopup(0);
      super.setMillisToPopup(0);
    }


    /**
     * These overrides only delegate to ProgressMonitor, so its existing behaviour serves as the
     * IRefreshMonitor implementation.
     */
    public void setProgress(int nv) {
      super.setProgress(nv);
    }


    public boolean isCanceled() {
      return super.isCanceled();
    }


    public void close() {
      super.close();
    }
  }


  /**
   * Cell renaming is ignored by the simulator.
   */
  public void renameCell(Object cell) {

  }

}
