package com.miretra.lang.java.classpath;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataListener;

import com.miretra.util.task.Task;
import com.miretra.util.task.TaskListener;
import com.miretra.widgets.WindowUtil;
import com.miretra.widgets.filechooser.FileChooser;
import com.miretra.widgets.filechooser.FileChooserFactory;
import com.miretra.widgets.layout.ButtonBoxes;

/**
 * A panel that is used to edit a Classpath object. The Classpath or array of
 * Files that this class edits is changed via post thread task
 */
public class ClasspathPanel extends JPanel implements TaskListener {

  /** True iff tips should be displayed */
  final boolean withTip;

  /** The list within this panel */
  final JList list;

  /** The model that fields the list */
  final ClasspathModel model;

  /** The file chooser that is used by this panel */
  final FileChooser chooser;

  /** The file chooser that is used when updating an existing entry */
  private final FileChooser modifyChooser;

  /** A file filter for archives (jar, war, ear and zip files). */
  private final static ArchiveFileFilter archiveFilter = new ArchiveFileFilter();

  /**
   * Used by the jar-folder action only when tips are shown.
   */
  final static JarFileFilter jarFilter = new JarFileFilter();

  /**
   * Used by the workspace action only when tips are shown.
   */
  final static WorkspaceFileFilter workspaceFilter = new WorkspaceFileFilter();

  /**
   * Constructor. No Classpath is provided here, the calling class can query or
   * set the classpath
   * 
   * @param title
   *          the title for the file chooser
   */

  public ClasspathPanel(boolean withTip, String title) {

    // The list goes in the center, the buttons on the east and the optional tip on the south.
    super(new BorderLayout());

    this.withTip = withTip;

    // create the model for the list
    model = new ClasspathModel(this);

    // create the list
    list = new ClasspathList(this, model);

    // create the chooser
    chooser = FileChooserFactory.getInstance().createChooser(title);

    // create the modify chooser
    modifyChooser = FileChooserFactory.getInstance().createDefaultChooser();

    // add the list into a scroll pane
    add(new JScrollPane(list), BorderLayout.CENTER);

    // create the button bar
    add(createButtonBar(), BorderLayout.EAST);

    // add a tip
    if (withTip) {
      // The tip text repeats the short descriptions set on the add actions, so both should change
      // together.
      // It wraps at the width of the list and buttons above it, so it does not widen the dialog.
      JLabel tip = new JLabel("<html><body width=" + getPreferredSize().width + "><b>Tip: </b>" + "<br><b>Add Archives...</b> load bytecode from any ear, jar, war, zip file."
          + " <b>Add Class Folder...</b> search folder recursively for .class files."
          + " <b>Add Jar Folder...</b> search folder recursively for .jar files."
          + " <b>Add from Workspace...</b> search workspace folder for .class files in bin, build, classes sub-directories.");
      // The top padding separates the tip from the list above it.
      tip.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
      add(tip, BorderLayout.SOUTH);
    }

    // listen for mouse events on the list
    list.addMouseListener(new ClasspathMouseListener(this));

  }

  /** Creates the button bar for this panel */
  private Box createButtonBar() {

    // The buttons appear in this order; each action receives this panel and reads its chooser and
    // list.
    JButton[] buttons = new JButton[] { new JButton(new AddArchivesAction(this)),
        new JButton(new AddClassFolderAction(this)), new JButton(new AddJarFolderAction(this)),
        new JButton(new AddWorkspaceAction(this)), new JButton(new RemoveAction(this)),
        new JButton(new MoveUpAction(this)), new JButton(new MoveDownAction(this)), new JButton(new ModifyAction(this)),
        new JButton(new ClearAction(this)), null };

    return ButtonBoxes.createButtonBox(buttons, SwingConstants.HORIZONTAL);

  }

  /** Returns the current classpath for this panel */
  public Classpath getClasspath() {
    return model.classpath;
  }

  /** Sets the classpath of this panel; null selects the default classpath */
  public void setClasspath(Classpath cp) {

    // A null classpath selects the default instead of leaving the model empty.
    if (cp != null)
      model.classpath = cp;
    else
      model.classpath = Classpath.getDefault();

    // Refreshes the model so the list shows the new classpath.
    model.refresh();

  }

  /**
   * Adds a new list data listener to the list in this panel
   * 
   * @param ll
   */
  public void addListDataListener(ListDataListener ll) {
    model.addListDataListener(ll);
  }

  /**
   * Modifies the entry at vnIndex, by selecting a new unit to replace it with
   */
  void modifyEntry(int vnIndex) {

    try {

      // set chooser properties
      modifyChooser.reset();
      // Uses the same selection mode as the class-folder and jar-folder actions, with a single
      // archive-filtered choice.
      modifyChooser.setSelectionMode(2);
      modifyChooser.setMultiSelectionEnabled(false);
      modifyChooser.setAcceptAllFileFilterUsed(false);
      modifyChooser.setFileFilter(archiveFilter);

      // preselect the file of the current entry
      // Opens the dialog on the file of the entry being replaced.
      modifyChooser.setSelectedFile(model.classpath.get(vnIndex).getFile());

      // get the new file from the dialog
      File lNew = modifyChooser.chooseFile(WindowUtil.windowFor(list), "Modify");

      if (lNew != null) {
        model.replaceEntry(vnIndex, lNew);
        // The add chooser also preselects the replacement file.
        chooser.setSelectedFile(lNew);

      }

    } catch (Exception ex) {

      // eg. problem with permissions

    }

  }

  /**
   * Called from model's thread task when the work is complete
   */
  public void taskFinished(Task task) {
    // Only LoadClasspathThread tasks are expected here; any other task type fails this cast.
    LoadClasspathThread thread = (LoadClasspathThread) task;
    // The worker's resulting classpath replaces the model's.
    model.setClasspath(thread.classpath);
  }

  /** Not used */
  public void taskFailed(Task task, Throwable error) {
  }

  /** Not used */
  public void taskCancelled(Task task) {
  }

  /** Not used */
  public void taskStarted(Task task) {
  }

  /** Not used */
  public void taskMessage(Task task, String message) {
  }

}
