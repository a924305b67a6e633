/*
 * Edits a Classpath through a Swing list whose model reads entries straight from the held
 * Classpath, so list indices and classpath indices match. Buttons on the east side each run a
 * ClasspathAction that listens to list selection to enable itself and acts on the model when
 * clicked. The four add actions set up the shared archive chooser and start a ScanTask with the
 * chosen files. The task expands them into archives or directories, and the panel, which
 * implements TaskListener, appends the results and selects them in taskCompleted. Editing, module
 * changes, removal and reordering work on the selected entries directly, and a left double-click
 * opens the edit dialog for the clicked row.
 */
package com.miretra.lang.java.classfile;

import com.miretra.foundation.modules.MSModule;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.AppFactory;
import com.miretra.widgets.DialogDecorator;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

/**
 * <p>The panel for use in editing the Classpath.
 *
 * @see Classpath
 */
public class ClasspathPanel extends JPanel implements com.miretra.util.task.TaskListener {

    /**
     * When true, the jar-folder and workspace actions install their directory filters, which
     * ScanTask uses to pick its search mode, and the tip label is added; when false those actions
     * set no filter after reset.
     */
    private final boolean archiveMode;
    /**
     * Shows the model's ClasspathEntry objects; every action reads the current selection from this
     * list.
     */
    private final JList list;
    /**
     * Holds the Classpath being edited; setClasspath replaces it and getClasspath reads it back.
     */
    private final ClasspathListModel model;

    /**
     * Shared by all four add actions: each perform resets and reconfigures it, and ScanTask reads
     * its file filter to decide how to expand the chosen files, so the filter must still be the
     * one set by the action that started the task.
     */
    private final com.miretra.widgets.filechooser.FileChooserDialog archiveChooser;
    /**
     * Used only by editEntry to pick a single replacement file.
     */
    private final com.miretra.widgets.filechooser.FileChooserDialog modifyChooser;

    /**
     * These filter instances are shared by every panel; ScanTask recognises the jar and workspace
     * modes by the filter's class, not by identity.
     */
    private static final ArchiveFileFilter modifyFilter = new ArchiveFileFilter();
    private static final JarSearchFilter jarDirFilter = new JarSearchFilter();
    private static final WorkspaceFilter workspaceFilter = new WorkspaceFilter();


    /**
     * Constructor. The <code>archiveMode</code> flag determines whether
     * the jar folder and workspace choosers get their directory filters
     * and whether the tip text is shown.
     */
    public ClasspathPanel(boolean archiveMode, String title) {

        super(new BorderLayout());
        this.archiveMode = archiveMode;

        // create stuff
        model = new ClasspathListModel();
        // Tool tips show the full toString of the row under the mouse.
        list = new JList(model) {
            public String getToolTipText(MouseEvent e) {
                String tip = "";
                try {
                    Point q = e.getPoint();
                    JList jl = (JList) e.getSource();
                    // locationToIndex returns -1 for an empty list; any failure while looking up
                    // the row is swallowed and leaves the tip empty.
                    tip = jl.getModel().getElementAt(jl.locationToIndex(q)).toString();
                } catch (Throwable e1) {
                    // ignore
                }
                return tip;
            }
        };
        // The add chooser takes the panel title; the edit chooser uses the factory defaults.
        archiveChooser = com.miretra.widgets.filechooser.FileChooserFactory.getInstance().createChooser(title);
        modifyChooser = com.miretra.widgets.filechooser.FileChooserFactory.getInstance().createDefaultChooser();

        // build ui
        add(new JScrollPane(list), BorderLayout.CENTER);
        add(createButtonBar(), BorderLayout.EAST);
        // The tip label describes the four add buttons and is shown only in archive mode.
        if (archiveMode) {
            JLabel label = new JLabel("<html><b>Tip: </b><br>" + "<b>Add Archives...</b> load "
                    + "bytecode from any ear, jar, war, zip file. <b>Add "
                    + "Class Folder...</b> search folder recursively for .class files. "
                    + "<b>Add Jar Folder...</b> search folder recursively for .jar files. "
                    + "<b>Add from Workspace...</b> search workspace folder"
                    + " for .class files in bin, build, classes sub-directories.");
            label.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
            add(label, BorderLayout.SOUTH);
        }

        // hook up a few other things
        list.addMouseListener(new ListClickAdapter());

    }


    /**
     * Builds the button column; the order of this array is the order on screen, and each action
     * registers itself with the list as it is created.
     */
    private Box createButtonBar() {

        return com.miretra.widgets.layout.ButtonBoxes.createButtonBox(new JButton[]{
                new JButton(new AddArchivesAction()),
                new JButton(new AddClassFolderAction()),
                new JButton(new AddJarFolderAction()),
                new JButton(new AddWorkspaceAction()),
                new JButton(new EditAction()),
                new JButton(new SetModuleAction()),
                new JButton(new RemoveAction()),
                new JButton(new MoveUpAction()),
                new JButton(new MoveDownAction()),
                null
        }, 0);

    }

    /**
     * Returns the classpath edited in this panel. Whatever changes have
     * been made through the UI will be reflected in the returned value from
     * this method.
     */
    public Classpath getClasspath() {
        // Returns the model's own Classpath object, so later edits made in the panel keep changing
        // the returned value.
        return model.classpath;
    }


    /**
     * Updates the contents of the UI based on the contents of the
     * classpath passed in.
     */
    public void setClasspath(Classpath classpath) {
        // A null argument gives an empty Classpath, so the model never holds null.
        if (classpath != null) {
            model.classpath = classpath;
        } else {
            model.classpath = Classpath.create();
        }
        // Tells the list to reread every row from the new classpath.
        model.refreshContents();
    }

    /**
     * Callers hear about adds, removals and reorders, since each of those ends in refreshContents,
     * which fires a contents-changed event.
     */
    public void addListDataListener(ListDataListener listener) {
        model.addListDataListener(listener);
    }

    /**
     * The list model for the jar chooser list.
     */
    private class ClasspathListModel extends AbstractListModel {

        /**
         * Starts empty so the list can be drawn before setClasspath is called.
         */
        Classpath classpath = Classpath.create();

        public int getSize() {
            return classpath.size();
        }

        public ClasspathEntry entryAt(int ndx) {
            return classpath.getEntry(ndx);
        }

        /**
         * Moves the single selected entry one place by removing it and inserting it at the
         * neighbouring index; for example, index 2 moving up is removed and inserted at 1, pushing
         * the former entry 1 to 2. The move buttons are enabled only for one selected row whose
         * target index lies inside the list.
         */
        void moveSelected(boolean up) {

            int ndx = list.getSelectedIndex();
            int newNdx = up ? ndx - 1 : ndx + 1;

            // just swap the entries
            ClasspathEntry ce = entryAt(ndx);
            classpath.remove((Object) ce);
            classpath.insert(newNdx, ce, null);

            refreshContents();
            // Reselects the moved entry so repeated clicks keep moving the same one.
            list.setSelectedIndex(newNdx);

        }


        /**
         * Removes every selected entry, then clears the selection, which in turn disables the
         * actions that need a selection.
         */
        void removeSelected() {

            Object[] selections = list.getSelectedValues();
            for (int i = 0; i < selections.length; i++) {
                classpath.remove(selections[i]);
            }
            refreshContents();
            list.getSelectionModel().clearSelection();

        }

        /**
         * For modified a single file
         */
        void addFile(int ndx, File f) {

            // Replaces the entry at ndx only when the new file is not already on the classpath;
            // choosing a duplicate leaves the list unchanged without any message.
            if (!classpath.contains(f)) {
                classpath.remove((Object) classpath.getEntry(ndx));
                classpath.insert(ndx, f, null);
                refreshContents();
            }
        }

        /**
         * For added a set of files
         */
        void addFiles(Collection files) {
            // Counts only files not already on the classpath, so duplicates against the classpath
            // or earlier in the same collection are skipped.
            int added = 0;

            for (Iterator it = files.iterator(); it.hasNext();) {
                File file = (File) it.next();
                if (!classpath.contains(file)) {
                    classpath.add((Object) file, null);
                    added++;
                }
            }

            // Selects just the appended rows at the end: with 5 entries before and 2 added, the
            // size becomes 7 and rows 5 to 6 are selected. When every file was a duplicate nothing
            // is refreshed or selected.
            if (added > 0) {
                refreshContents();
                list.getSelectionModel().setSelectionInterval(getSize() - added, getSize() - 1);
            }
        }


        void refreshContents() {
            // Marks the whole range as changed, since the model keeps no record of which rows
            // moved.
            fireContentsChanged(this, 0, getSize());
        }


        public Object getElementAt(int ndx) {
            return entryAt(ndx);
        }

    }


    /**
     * Base for every button action: each one registers itself as a selection listener on the list
     * when constructed and recomputes its enabled state from the selected indices and list size.
     * The add actions leave updateEnabled empty, so selection never changes their state.
     */
    private abstract class ClasspathAction extends AbstractAction implements ListSelectionListener {

        ClasspathAction(String name) {
            super(name);
            list.addListSelectionListener(this);
        }

        public final void actionPerformed(ActionEvent e) {
            perform();
        }

        public final void valueChanged(ListSelectionEvent e) {
            // Skips the intermediate events of a selection still being dragged, so the enabled
            // state is computed once from the final selection.
            if (!e.getValueIsAdjusting()) {
                updateEnabled(list.getSelectedIndices(), list.getModel().getSize());
            }
        }

        abstract void updateEnabled(int[] selectedIndices, int size);

        abstract void perform();
    }


    /**
     * Lets the user pick archive files, which ScanTask passes through unchanged.
     */
    private class AddArchivesAction extends ClasspathAction {

        AddArchivesAction() {
            super("Add Archives...");
            putValue(SHORT_DESCRIPTION, "load bytecode from any ear, jar, war, zip file.");
        }

        void updateEnabled(int[] selections, int size) {
        }

        void perform() {

            // select the files
            archiveChooser.reset();
            archiveChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            archiveChooser.setAcceptAllFileFilterUsed(false);
            // Without the all-files option, only archives and directories to navigate into are
            // offered.
            archiveChooser.setFileFilter(new ArchiveFileFilter());
            // A null result means nothing was chosen, and no task is started.
            File[] files = archiveChooser.chooseFiles(DialogDecorator.findOwner(list), "Classpath");

            // continue if some chosen
            if (files != null) {
                new ScanTask(files).start();
            }

        }
    }


    /**
     * Picks directories that ScanTask keeps only if a .class file is found somewhere beneath them.
     */
    private class AddClassFolderAction extends ClasspathAction {

        AddClassFolderAction() {
            super("Add Class Folder...");
            putValue(SHORT_DESCRIPTION, "search folder recursively for .class files.");
        }

        void updateEnabled(int[] selections, int size) {
        }

        void perform() {

            // select the files
            archiveChooser.reset();
            archiveChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            archiveChooser.setAcceptAllFileFilterUsed(false);
            archiveChooser.setFileFilter(new DirectoryFileFilter());
            File[] files = archiveChooser.chooseFiles(DialogDecorator.findOwner(list), "Classpath");

            // continue if some chosen
            if (files != null) {
                new ScanTask(files).start();
            }

        }
    }


    /**
     * Picks directories that ScanTask searches recursively for jar files when the jar search
     * filter is set.
     */
    private class AddJarFolderAction extends ClasspathAction {

        AddJarFolderAction() {
            super("Add Jar Folder...");
            putValue(SHORT_DESCRIPTION, "search folder recursively for .jar files.");
        }

        void updateEnabled(int[] selections, int size) {
        }

        void perform() {

            // select the files
            archiveChooser.reset();
            archiveChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            archiveChooser.setAcceptAllFileFilterUsed(false);
            // Outside archive mode no filter is set here, so ScanTask's mode depends on the filter
            // that reset leaves behind.
            if (archiveMode) {
                archiveChooser.setFileFilter(jarDirFilter);
            }
            File[] files = archiveChooser.chooseFiles(DialogDecorator.findOwner(list), "Classpath");

            // continue if some chosen
            if (files != null) {
                new ScanTask(files).start();
            }

        }
    }


    /**
     * Picks a workspace directory that ScanTask searches for bin, build and classes folders when
     * the workspace filter is set.
     */
    private class AddWorkspaceAction extends ClasspathAction {

        AddWorkspaceAction() {
            super("Add from Workspace..");
            putValue(SHORT_DESCRIPTION, "search workspace folder for .class files in bin, build, classes sub-directories.");
        }

        void updateEnabled(int[] selections, int size) {
        }

        void perform() {

            // select the files
            archiveChooser.reset();
            archiveChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            archiveChooser.setAcceptAllFileFilterUsed(false);
            if (archiveMode) {
                archiveChooser.setFileFilter(workspaceFilter);
            }
            File[] files = archiveChooser.chooseFiles(DialogDecorator.findOwner(list), "Classpath");

            // continue if some chosen
            if (files != null) {
                new ScanTask(files).start();
            }
        }
    }


    /**
     * Accepts directories so the user can navigate, plus files whose lowercased name ends in one
     * of the listed archive extensions.
     */
    private static class ArchiveFileFilter extends FileFilter {

        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }

            String name = f.getName().toLowerCase();
            return (name.endsWith(".jar")
                    || name.endsWith(".ear")
                    || name.endsWith(".war")
                    || name.endsWith(".zip")
                    || name.endsWith(".sar")
                    || name.endsWith(".hpi")
                    || name.endsWith(".rar")
            );
        }

        public String getDescription() {
            return "Archives (*.jar, *.war, *.ear, *.zip) containing .class files";
        }

    }


    private static class DirectoryFileFilter extends FileFilter {

        public boolean accept(File f) {
            return f.isDirectory();
        }

        public String getDescription() {
            return "Directories containing .class files";
        }

    }


    /**
     * JarSearchFilter and WorkspaceFilter accept the same files as DirectoryFileFilter; they
     * differ only in class, which ScanTask tests to pick its search mode.
     */
    private static class JarSearchFilter extends FileFilter {

        public boolean accept(File f) {
            return f.isDirectory();
        }

        public String getDescription() {
            return "Directory for jar search";
        }

    }


    private static class WorkspaceFilter extends FileFilter {

        public boolean accept(File f) {
            return f.isDirectory();
        }

        public String getDescription() {
            return "Workspace directory";
        }

    }


    /**
     * Task for searching for .class/jar files in selected directory.
     */
    private class ScanTask extends com.miretra.util.task.Task {

        /**
         * The files as returned by the chooser.
         */
        final File[] files;
        /**
         * Results read by taskCompleted; the jar search stores canonical files without duplicates,
         * and the other modes store files as found.
         */
        final List<File> found = new ArrayList<File>();

        /**
         * @param files to search within
         */
        ScanTask(File[] files) {
            // Hands the panel, which implements TaskListener, to the task base class.
            super(ClasspathPanel.this);
            this.files = files;
        }

        /**
         * Search through all selected files
         */
        public Object execute() {
            // Expands each chosen file by the mode implied by the chooser's current filter.
            for (int i = 0; i < files.length; i++) {
                // a missing file named like its parent folder falls back to that parent
                File current = files[i];
                // For example, a chosen /work/lib/lib that does not exist is replaced by
                // /work/lib; files that still do not exist are skipped.
                if (!current.exists() && current.getName().equals(current.getParentFile().getName()))
                    current = current.getParentFile();

                if (current.exists()) {
                    final String path;
                    // The filter is read when the task runs, from the chooser that all add actions
                    // share.
                    if (archiveChooser.getFileFilter() instanceof JarSearchFilter) {
                        // collect jar files recursively
                        collectJars(current, 0, new ArrayList());
                    } else if (archiveChooser.getFileFilter() instanceof WorkspaceFilter) {
                        // collect bin, build and classes folders recursively
                        collectWorkspaceDirs(current, 0);
                    } else {
                        // gather this file
                        found.add(current);

                        //check if the directory looked at contains class files
                        if (!hasClasses && current.isDirectory()) {
                            // containsClass walks the directory tree depth first and stops at the
                            // first .class file it finds.
                            hasClasses = containsClass(current);
                            // Captured in a final local so the runnable below can show it.
                            path = current.getAbsolutePath();

                            if (!hasClasses) {
                                // A directory without class files is dropped from the results and
                                // reported in an error dialog, which invokeLater creates on the
                                // event dispatch thread.
                                found.remove(current);

                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        JOptionPane.showMessageDialog(list, path, "Classes not found in", JOptionPane.ERROR_MESSAGE);
                                    }
                                });

                            }
                        }
                    }
                }
            }
            // Results are handed over through found, not through the return value.
            return null;
        }

        private boolean hasClasses = false;

        /**
         * true if dir or sub dir contains a class file
         */
        private boolean containsClass(File file) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                // listFiles returns null for an unreadable directory, which then counts as having
                // no classes.
                if (files != null) {
                    for (File f : files) {
                        if (containsClass(f)) {
                            return true;
                        }
                    }
                }
            } else if (file.getName().endsWith(".class")) {
                return true;
            }

            return false;
        }

        /**
         * Recursively search the file for jar files
         *
         * @param file  search within
         * @param depth in the recursion
         */
        private void collectJars(File file, int depth, List<File> dirsSearched) {
            // dirsSearched holds the canonical paths of the directories visited so far, so a
            // directory reached twice, for example through a symbolic link back to an ancestor, is
            // searched once.
            File[] files = file.listFiles();

            // add the dir to dirsSearched
            try {
                // The starting directory is recorded first so links pointing back to it are
                // skipped; if its canonical form cannot be made, it is simply not recorded.
                dirsSearched.add(file.getCanonicalFile());
            } catch (IOException ioe) {
                // ignore
            }

            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        // look out for previously searched directories, taking care
                        // to ignore symlinks (which might otherwise cause infinite loops)
                        try {
                            if (dirsSearched.contains(files[i].getCanonicalFile())) {
                                continue;
                            } else {
                                dirsSearched.add(files[i].getCanonicalFile());
                            }
                        } catch (IOException ioe) {
                            // ignore
                        }
                        collectJars(files[i], depth + 1, dirsSearched);

                    } else if (files[i].getName().toLowerCase().endsWith(".jar")) {
                        // look out for canonical forms of the same file, taking care
                        // to ignore possible symlinks
                        try {
                            if (!found.contains(files[i].getCanonicalFile())) {
                                found.add(files[i].getCanonicalFile());
                            }
                        } catch (IOException ioe) {
                            // log and skip the file
                            if (files[i] != null) {
                                HeadwayLogger.info("cannot create canonical form of file " + files[i].getAbsolutePath());
                            }
                        }

                    }
                }
            }
        }


        /**
         * Recursively search the file for bin, build and classes directories.
         *
         * @param dir   directory to search within
         * @param depth in the recursion
         */
        private void collectWorkspaceDirs(File dir, int depth) {

            // Recurses through subdirectories looking for folders named bin, classes or build in
            // any letter case.
            File[] files = dir.listFiles();

            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        String lowercaseName = files[i].getName().toLowerCase();
                        if ("bin".equals(lowercaseName) || "classes".equals(lowercaseName)
                                || "build".equals(lowercaseName)) {
                            // A matching folder is recorded and not descended into, so folders of
                            // the same names inside it are not reported.
                            found.add(files[i]);
                        } else {
                            // only search to a maximum depth of 3
                            if (depth < 3) {
                                // The chosen directory is searched at depth 0, so matching folders
                                // are found up to four levels below it: the call at depth 3 still
                                // checks its children but goes no deeper.
                                collectWorkspaceDirs(files[i], depth + 1);
                            }
                        }
                    }
                }
            }
        }


    }


    /**
     * Sets the module name of the single selected entry from an input dialog prefilled with the
     * current name in display form.
     */
    private class SetModuleAction extends ClasspathAction {

        SetModuleAction() {
            super("Set module...");
            setEnabled(false);
        }

        void updateEnabled(int[] selections, int size) {
            // Needs exactly one selected row.
            setEnabled(selections.length == 1);
        }

        void perform() {
            if (list.getSelectedIndex() > -1) {
                Object selectedElement = list.getModel().getElementAt(list.getSelectedIndex());
                if (selectedElement instanceof ClasspathEntry) {

                    String oldValue = ((ClasspathEntry) selectedElement).getModule();
                    // An entry without a module shows an empty field.
                    if (oldValue == null) {
                        oldValue = "";
                    }

                    oldValue = MSModule.formatForDisplay(
                            oldValue,
                            AppFactory.getInstance().getSettings().getModuleDisplayMode()
                    );

                    String newValue = JOptionPane.showInputDialog(list, "Module", oldValue);

                    // Cancel gives null; a blank value or one equal to the shown text leaves the
                    // module as it was, because the comparison is with the display form.
                    if (newValue != null && !newValue.trim().equals("") && !newValue.equals(oldValue)) {
                        ((ClasspathEntry) selectedElement).setModule(newValue);
                    }
                }
            }
        }


    }

    private class EditAction extends ClasspathAction {

        EditAction() {
            super("Edit...");
            setEnabled(false);
        }

        void updateEnabled(int[] selections, int size) {
            setEnabled(selections.length == 1);
        }

        /**
         * Opens the edit dialog for the single selected row.
         */
        void perform() {
            editEntry(list.getSelectedIndex());
        }

    }


    /**
     * Edits the classpath entry at the given index.
     */
    private void editEntry(int ndx) {
        // Any exception, from the entry lookup or the chooser, ends the edit silently.
        try {

            modifyChooser.reset();
            modifyChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            modifyChooser.setMultiSelectionEnabled(false);
            modifyChooser.setAcceptAllFileFilterUsed(false);
            modifyChooser.setFileFilter(modifyFilter);

            // set the current file
            File currentSelection = model.classpath.getEntry(ndx).getFile();
            // Starts the chooser at the entry's current file.
            modifyChooser.setSelectedFile(currentSelection);

            // select the files
            File file = modifyChooser.chooseFile(
                    DialogDecorator.findOwner(list), "Modify"
            );

            if (file != null) {
                // Replaces the entry at ndx unless the file is already on the classpath.
                model.addFile(ndx, file);
                // Also selects the file in the shared add chooser.
                archiveChooser.setSelectedFile(file);
            }
        } catch (Exception ex) {
            // ignore exception, will simply cancel the edit
        }
    }

    private class RemoveAction extends ClasspathAction {

        RemoveAction() {
            super("Remove");
            setEnabled(false);
        }

        void updateEnabled(int[] selections, int size) {
            // Enabled when at least one row is selected; perform removes all of them.
            setEnabled(selections.length > 0);
        }

        void perform() {
            model.removeSelected();
        }

    }


    private class MoveUpAction extends ClasspathAction {

        MoveUpAction() {
            super("Move up");
            setEnabled(false);
        }

        void updateEnabled(int[] selections, int size) {
            // Enabled only for a single selection not already at the top.
            setEnabled(selections.length == 1 && selections[0] > 0);
        }

        void perform() {
            model.moveSelected(true);
        }

    }


    private class MoveDownAction extends ClasspathAction {

        MoveDownAction() {
            super("Move down");
            setEnabled(false);
        }

        void updateEnabled(int[] selections, int size) {
            // Enabled only for a single selection not already at the bottom, index size - 1.
            setEnabled(selections.length == 1 && selections[0] < size - 1);
        }

        void perform() {
            model.moveSelected(false);
        }

    }


    private class ListClickAdapter extends MouseAdapter {

        public void mouseClicked(MouseEvent me) {
            if (me.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(me)) {
                int ndx = list.locationToIndex(me.getPoint());
                // locationToIndex gives -1 only when the list is empty.
                if (ndx >= 0) {
                    editEntry(ndx);
                }
            }

        }
    }

    /**
     * Only completion is acted on; start, messages, failure and cancellation leave the list as it
     * is.
     */
    public void taskStarted(com.miretra.util.task.Task task) {
        // ignore start event
    }


    public void taskMessage(com.miretra.util.task.Task task, String message) {
        // ignore interim event
    }


    public void taskFailed(com.miretra.util.task.Task task, Throwable error) {
        // ignore error event
    }


    public void taskCancelled(com.miretra.util.task.Task task) {
        // ignore cancel event
    }


    public void taskCompleted(com.miretra.util.task.Task task) {
        // patch added file(s) in
        ScanTask sTask = (ScanTask) task;
        // ScanTask is the only task this panel creates, so the cast holds; its files are appended
        // without duplicates and selected.
        model.addFiles(sTask.found);
    }


}
