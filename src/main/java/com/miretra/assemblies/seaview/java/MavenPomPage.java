package com.miretra.assemblies.seaview.java;

import com.miretra.lang.java.classpath.ClassPath;
import com.miretra.lang.java.pomparser.PackagingInfo;
import com.miretra.lang.java.pomparser.PomModel;
import com.miretra.lang.java.pomparser.PomParser;
import com.miretra.lang.java.xbase.JProjectType;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.paths.SourcePathList;
import com.miretra.widgets.layout.Boxes;
import com.miretra.widgets.settings.SettingsPage;
import com.miretra.widgets.filechooser.FileChooser;
import com.miretra.widgets.filechooser.FileChooserFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Settings page for a Maven project. It holds the root pom list and parse options, parses the poms
 * on background threads and shows the results in tabs.
 */
public class MavenPomPage extends SettingsPage {

  // Data Members
  private RootPomPanel rootPomPanel = new RootPomPanel();
  private ArrayList<File> rootPoms = new ArrayList<File>();
  private List<PomModel> pomModels = new ArrayList<PomModel>();
  private List<PackagingInfo> packagingFound = new ArrayList<PackagingInfo>();

  protected static final PomFileFilter pomFileFilter = new PomFileFilter();
  // Browse button
  protected final JButton browseButton = new JButton("Browse");

  // Assigned new value of classPath in ReparseAllThread
  // or PomParseThread and loaded to its respective Panel
  protected ClassPath classPath = null;
  private SourcePathList sourcePathList = null;

  protected final JTabbedPane tabbedPane = new JTabbedPane();

  //Panel that shows POM details gained from parsing
  private final PomDetailsPanel detailsPanel = new PomDetailsPanel();
  //Panel that shows Packaging details collected from parsing
  private final PackagingTablePanel packagingPanel = new PackagingTablePanel();
  //Panel lists classpath from parsed file
  private final PomClasspathPanel classpathPanel = new PomClasspathPanel();

  //RootPom - Action buttons

  private final AddPomAction addAction = new AddPomAction();
  private final RemovePomAction removeAction = new RemovePomAction();
  ;
  private final ClearAllAction clearAction = new ClearAllAction();

  // Parse Test and show POMs Check Boxes
  private final JCheckBox parseTestsBox;
  private final JCheckBox showPomsBox;
  private final JCheckBox showGroupsBox;
  private final JCheckBox parseProfilesBox;

  /**
   * Constructor
   */
  public MavenPomPage() {
    this(false);
  }

  public MavenPomPage(boolean doLayout) {
    super(doLayout);
    setLayout(new BorderLayout());

    /** Set up tabbedPanel */
    tabbedPane.add("Root Poms", rootPomPanel);
    // The pom actions are enabled only while this tab is selected, so it is selected first.
    tabbedPane.setSelectedComponent(rootPomPanel); // Root tab is showing on entry
    tabbedPane.add("Classpath", classpathPanel);
    tabbedPane.add("Details", detailsPanel);
    tabbedPane.add("Statistics", packagingPanel);
    add(tabbedPane, BorderLayout.CENTER);

    /** ButtonPanel for RootPomPanel */
    // Queries whether test files are required to be parsed
    parseTestsBox = new JCheckBox(
        new ReparsePomAction("Parse Tests?")
        );
    parseTestsBox.setToolTipText("Parse test classes");
    // Queries whether module artifact identifiers are to be prefixed with group
    showGroupsBox = new JCheckBox(
        new ReparsePomAction("Show Groups?")
        );
    showGroupsBox.setToolTipText(
        "Prefix groupId to POM names when there's a danger artifactIds may clash"
        );
    // Queries whether the POM hierarchy is to be displayed
    showPomsBox = new JCheckBox("Show POMs?");
    showPomsBox.setToolTipText("Show the POM hierarchy");
    // Queries whether profiles are to be parsed
    parseProfilesBox = new JCheckBox(
        new ReparsePomAction("Parse Profiles?")
        );
    parseProfilesBox.setToolTipText("Parse all profiles");

    // Panel containing Pom action items
    Box buttonPanel = Boxes.createBox(
        new JComponent[] {
            new JButton(addAction), new JButton(removeAction),
            new JButton(clearAction), parseTestsBox,
            parseProfilesBox, showPomsBox,
            showGroupsBox }
        );

    buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
    rootPomPanel.add(buttonPanel, BorderLayout.EAST);

  }

  //... Methods for SettingsPage API

  @Override
  public String getTitle() {
    return "Bytecode Location - " + JProjectType.MAVEN.getName();
  }

  @Override
  public String getDescription() {
    return "Specify the root pom.xml file for your project.<br>" +
        "<br>NOTE: Please compile your Maven Project before proceeding.";
  }

  @Override
  public void init(Object base) {
    // Restores the options first, because the parses below read the check boxes. A stored list is
    // reparsed in the background; a lone root file is turned into a one-item list and reloaded.
    final JavaProjectSettings jps = (JavaProjectSettings) base;
    parseTestsBox.setSelected(
        jps.isShowTestClasses()
        );
    showPomsBox.setSelected(jps.isShowPoms());
    showGroupsBox.setSelected(
        jps.isShowGroupIds()
        );
    parseProfilesBox.setSelected(
        jps.isShowProfiles()
        );

    if (jps.loadPhysicalLayering() != null &&
        jps.loadPhysicalLayering().size() > 0) {
      for (File rpf : jps.loadPhysicalLayering())
        rootPoms.add(rpf);
      // Parsing runs off the event thread.
      new ReparseAllThread().start(); // Reparse all old and new files in list
    } else if (jps.getRootFile() != null) { // single root file
      File ref = new File(jps.getRootFile());
      rootPoms.add(ref);
      jps.setRootFiles(
          (ArrayList<File>) rootPoms.clone()
          );
      reload(jps);
    }
  }

  // Re-parses all files on the rootPom List
  private class ReparseAllThread extends Thread {
    @Override
    public void run() {
      synchronized (MavenPomPage.this) {
      // Rebuilds everything from rootPoms using the current box states. classPath starts empty
      // rather than null, so each file's dependencies are appended. The source path list is
      // cleared and rebuilt from each file.
      pomModels.clear();
      packagingFound.clear();
      classPath = ClassPath
          .createEmpty();
      sourcePathList = null;
      for (File pomFile : rootPoms) {
        try {
          com.miretra.lang.java.pomparser.PomParser pomParser = new com.miretra.lang.java.pomparser.PomParser();
          pomParser.parse(
              pomFile, parseTestsBox.isSelected(),
              showGroupsBox.isSelected(),
              parseProfilesBox.isSelected()
              );
          ClassPath dependencies = pomParser
              .getClassPath();
          if (classPath == null) {
            classPath = dependencies;
          } else {
            for (int counter = 0; counter < dependencies.size(); counter++) {
              classPath.add(dependencies.get(counter));
            }
          }
          packagingFound.addAll(pomParser.getPackagingFound());
          pomModels.addAll(pomParser.getModels());
          if (sourcePathList == null) {
            sourcePathList = pomParser.getSourcePathList();
          } else {
            sourcePathList.addAll(pomParser.getSourcePathList().getEntries());
          }
        } catch (Exception ex) {
          // Pom parse will throw exception but catch to allow
          // subsequent files processing to continue and loop if necessary
        }
      }
      // Results reach the panels on the event thread through refreshViews.
      refreshViews();
      updateState();
      }
    }
  }

  /**
   * Returns null when at least one root pom has been added, otherwise a message
   * telling the user that a root pom is needed.
   */
  @Override
  public String checkSettings() {
    if (rootPoms != null && rootPoms.size() > 0) {
      return null;
    }
    return "To analyse code at least one root pom must be added.";
  }

  /**
   * Stores the root poms, the classpath, the source paths and the options in the JavaProjectSettings.
   */
  @Override
  public boolean commitTo(Object dest) {

    JavaProjectSettings jps = (JavaProjectSettings) dest;
    // Nothing is written unless there is at least one root pom and a classpath. A failed
    // single-pom parse leaves classPath null, so commit refuses until a reparse or clear.
    if ((rootPoms.size() > 0) && (classPath != null)) {
      // A copy is stored, so later changes to this page's list do not reach the settings.
      jps.setRootFiles(
          (ArrayList<File>) rootPoms.clone()
          );
      jps.setClasspath(classPath);
      jps.setSourcePathList(sourcePathList);
      jps.setShowTestClasses(parseTestsBox.isSelected());
      jps.setShowPoms(showPomsBox.isSelected());
      jps.setShowGroupIds(showGroupsBox.isSelected());
      jps.setShowProfiles(parseProfilesBox.isSelected());
      return true;
    } else {
      return false;
    }
  }

  /**
   * Sets the reports for data found when parsing the pom.xml file.
   */
  private void refreshViews() {
    // The panels are touched only on the event thread. They are given the live lists, not copies.
    SwingUtilities.invokeLater(
        new Runnable() {
          @Override
          public void run() {
            rootPomPanel.setRootPoms(rootPoms);
            detailsPanel.setModels(pomModels);
            packagingPanel.setPackaging(packagingFound);
            classpathPanel.setClassPath(classPath);
          }
        }
        );

  }

  /**
   * The root poms of the settings are parsed again in the background, which rebuilds the results
   * the tabs show.
   */
  private void reload(JavaProjectSettings jps) {
    new ReparseAllThread().start();
  }

  /**
   * Tells the dialog, on the event thread, that the page's results changed, so the page is
   * checked again.
   */
  private void updateState() {
    SwingUtilities.invokeLater(this::notifyChanged);
  }

  //Inner classes

  /**
   * Action that is only enabled while the root poms tab is showing.
   */
  abstract class PomAction extends AbstractAction {
    public PomAction(String label) {
      super(label);
    }

    @Override
    public boolean isEnabled() {
      boolean enabled = false;
      // Worked out on each call from the currently selected tab.
      if (tabbedPane.getSelectedComponent().equals(rootPomPanel)) {
        enabled = true;
      }
      return enabled;
    }
  } // PomAction END

  /**
   * Action class that allows file selection via Browse button or menu item to open file chooser dialog
   */
  private class AddPomAction extends PomAction {

    protected FileChooser chooser;
    protected File selectedFile = null;

    /**
     * Constructor for AddPomAction
     */
    public AddPomAction() {
      super("Add root pom");
      chooser = FileChooserFactory.getInstance()
          .getChooser("maven");
    }

    /**
     * Action Handler
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
      chooser.resetFilters();
      chooser.setFileFilter(pomFileFilter);
      chooser.setSelectionMode(JFileChooser.FILES_ONLY);
      selectedFile = chooser.chooseFile(
          MavenPomPage.this, "Select pom file");

      // A cancelled chooser, or a pom already in the list, does nothing.
      if (selectedFile == null || rootPoms.contains(selectedFile)) {
        return;
      }
      (new PomParseThread(selectedFile)).start();
    }
  }

  //AddPomAction() END

  private class RemovePomAction extends PomAction {

    public RemovePomAction() {
      super("Remove selected");
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
      // Removes the selected rows from rootPoms, then rebuilds all results from the poms that
      // remain.
      rootPomPanel.removeSelected(rootPoms);
      (new ReparseAllThread()).start();
    }
  }

  // RemovePomAction() END

  /**
   * Action re-parses all files in the list with respect to any associated change in state of the check boxes
   */
  private class ReparsePomAction extends PomAction {
    public ReparsePomAction(String label) {
      super(label);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
      (new ReparseAllThread()).start();
    }
  }

  // ReparsePomAction() END


  /**
   * Thread to handle newly selected POM file
   */
  class PomParseThread extends Thread {

    /**
     * The file to parse.
     */
    private final File pomFile;

    /**
     * The component over which errors should be displayed.
     */
    private final Component owner;

    /**
     * Creates a new PomParseThread to handle newly parsed POM file
     *
     * @param pomFle the POM file to parse.
     */
    PomParseThread(File pomFle) {
      pomFile = pomFle;
      owner = MavenPomPage.this;
    }

    /* (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
      try {
        com.miretra.lang.java.pomparser.PomParser pomParser = new com.miretra.lang.java.pomparser.PomParser();
        pomParser.parse(
            pomFile, parseTestsBox.isSelected(),
            showGroupsBox.isSelected(),
            parseProfilesBox.isSelected()
            );
        // The file joins the list only after its parse succeeds.
        rootPoms.add(pomFile);
        ClassPath dependencies = pomParser
            .getClassPath();
        if (classPath == null) {
          classPath = dependencies;
        } else if (dependencies != null) {
          for (int counter = 0; counter < dependencies.size(); counter++) {
            classPath.add(dependencies.get(counter));
          }
        }
        // An empty classpath shows a message, but the pom stays in the list.
        if (classPath == null || classPath.size() < 1) // there was nothing to parse
          SwingUtilities.invokeLater(
              new Runnable() {
                @Override
                public void run() {
                  JOptionPane.showMessageDialog(
                      owner, "No bytecode found!"
                      );
                }
              }
              );
        packagingFound.addAll(pomParser.getPackagingFound());
        pomModels.addAll(pomParser.getModels());
        refreshViews();
        // The first parsed pom supplies the source path list; later poms append their entries.
        if (sourcePathList == null) {
          sourcePathList = pomParser
              .getSourcePathList();
        } else {
          sourcePathList.addAll(
              pomParser.getSourcePathList().getEntries()
              );
        }
      } catch (Exception e) {
        HeadwayLogger.logStackTrace(e);
        HeadwayLogger.warning(
            "Error in parsing pom file. " + pomFile
            );
        // Makes commitTo refuse until the poms are reparsed or cleared.
        classPath = null;
      }
      updateState();
    }
  }

  /**
   * Clears all content from <code>rootPoms, classPath, packagingFound & pomModels</code>
   */
  class ClearAllAction extends AbstractAction {
    public ClearAllAction() {
      super("Clear all");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      rootPoms.clear();
      pomModels.clear();
      packagingFound.clear();
      // Left empty rather than null; commit still refuses because no root poms remain.
      classPath = ClassPath
          .createEmpty();
      sourcePathList = null;
      refreshViews();
      updateState();
    }
  } //clearAllAction END

  /**
   * FileFilter to ensure only pom.xml file is chosen
   */
  static class PomFileFilter extends FileFilter {

    @Override
    public boolean accept(File f) {
      // Directories are accepted so the user can move through folders. Files must be named
      // pom.xml, in any letter case.
      if (f.isDirectory())
        return true;
      String contents = f.getName().toLowerCase();
      return contents.equals("pom.xml");
    }

    @Override
    public String getDescription() {
      return "Select the pom.xml file in local project";
    }

  }

  // END of nested classes

}
