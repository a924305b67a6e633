/*
 * Settings page that takes an Eclipse workspace directory, scans it for projects on background
 * threads and shows them in a table where projects can be selected or cleared. activate (and init,
 * which just calls it) starts a WorkspaceParseTask that also restores earlier selections from the
 * settings. Browse, a click on the path field and Refresh start a WorkspaceScanTask instead. Both
 * tasks read and write the package-private fields workspaceDir, projectList, projectTableModel,
 * projectTable and pathField, so those fields are the state shared with them. checkSettings and
 * commitTo then judge and copy the workspace classpath built from projectList.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.lang.java.eclipse.workspace.EclipseProject;
import com.miretra.lang.java.eclipse.workspace.EclipseWorkspace;
import com.miretra.lang.java.xbase.JProjectType;
import com.miretra.logging.HeadwayLogger;
import com.miretra.widgets.filechooser.FileChooser;
import com.miretra.widgets.filechooser.FileChooserFactory;
import com.miretra.widgets.settings.SettingsPage;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;

/**
 *  A settings page that allows Eclipse workspace directory selection, and subsequent parsing of its projects
 */
public class EclipseWorkspacePanel extends SettingsPage implements ActionListener {

    private JButton browseButton = new JButton("Browse");

    private JLabel headerLabel = new JLabel(
            "<html><b>The following Eclipse projects were found in the specified directory.</b></html>");

    JTextField pathField = new JTextField();

    /**
     * A cell's tooltip is the text of the value one column to its right. Any RuntimeException,
     * such as a null value, leaves the tooltip null, so no tooltip is shown.
     */
    JTable projectTable = new JTable() {
        @Override
        public String getToolTipText(MouseEvent e) {
            String tip = null;
            try {
                Point p = e.getPoint();
                tip = getValueAt(rowAtPoint(p), columnAtPoint(p) + 1).toString();
            } catch (RuntimeException e1) {
                //no tooltip if the mouse is not over a cell with a value
            }

            return tip;
        }
    };

    private FileChooser fileChooser;

    private static final DirectoryFilter directoryFilter = new DirectoryFilter();

    /**
     * This is the directory being shown. It is set by activate or by browsing, and a failed scan
     * sets it back to null, which makes Refresh do nothing.
     */
    File workspaceDir;

    /**
     * Holds the parsed projects and their selection flags; its classpath is what checkSettings and
     * commitTo test and what gets committed.
     */
    EclipseWorkspace projectList;

    /**
     * Starts with no rows; the scan and parse tasks fill it with projectList's projects.
     */
    ClassPathTableModel projectTableModel = new ClassPathTableModel(null);

    private List<String> projectNames = new ArrayList<String>();

    /**
     * Only the thread started by activate is kept, so checkSettings waits for the first parse but
     * not for scans started by browsing or Refresh.
     */
    private Thread parseThread;

    public EclipseWorkspacePanel() {
        this(false);
    }

    public EclipseWorkspacePanel(boolean update) {
        super(update);

        Box hBox = Box.createVerticalBox();
        addRow(hBox, new Object[]{pathField, null, Box.createHorizontalStrut(4), null, browseButton}, 8);
        addRow(hBox, new Object[]{headerLabel}, 8);

        setLayout(new BorderLayout());

        browseButton.addActionListener(this);
        pathField.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // actionPerformed ignores its event, so passing null is enough to open the
                // chooser.
                actionPerformed(null); // make the field work like a browse button!
            }
        });
        add(hBox, BorderLayout.PAGE_START);

        projectTable.changeSelection(0, 0, false, false);

        add(new JScrollPane(projectTable), BorderLayout.CENTER);

        projectList = new EclipseWorkspace();

        fileChooser = FileChooserFactory.getInstance().getChooser("eclipse-workspace");
        fileChooser.setFileFilter(directoryFilter);

        JButton selectAll = new JButton(new SelectAllAction());
        JButton deselectAll = new JButton(new DeselectAllAction());
        JButton refresh = new JButton(new RefreshAction());
        add(com.miretra.widgets.layout.ButtonBoxes.create(new JButton[]{selectAll, deselectAll, refresh}),
                BorderLayout.LINE_END);

        // Every model change, including the fireTableDataChanged calls of Select all and Deselect
        // all, reports the page as changed.
        projectTableModel.addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                settingsChanged();
            }
        });

    }

    @Override
    public String getTitle() {
        return "Bytecode Location - " + JProjectType.ECLIPSE_WORKSPACE.getName();
    }

    @Override
    public String getDescription() {
        return "Specify the folder to recursively search for Eclipse .classpath project files.<br>" +
                "<br>For greater control of bytecode selection use the Classpath project type.";
    }

    @Override
    public void init(Object settings) {
        activate(settings);
    }

    @Override
    public void activate(Object settings) {
        JavaProjectSettings pSettings = (JavaProjectSettings) settings;
        try {
            // A null root file makes the File constructor throw NullPointerException, which is
            // logged, and no parse thread is started.
            workspaceDir = new File(pSettings.getRootFile());
            parseThread = new Thread(new WorkspaceParseTask(this, pSettings));
            parseThread.start();
        } catch (Exception e) {
            HeadwayLogger.warning(e.getMessage());
        }
    }

    @Override
    public String checkSettings() {
        // Checked first because projectList is still being filled while the parse runs. A null
        // result means the settings are acceptable; any string is the message to show.
        if (parseThread != null && parseThread.isAlive()) {
            return "Parsing in progress.";
        }


        if (projectList.getClasspath().getEntries().length < 1) {
            return "Please select a valid workspace";
        } else {
            return null;
        }
    }

    @Override
    public boolean commitTo(Object settings) {
        JavaProjectSettings pSettings = (JavaProjectSettings) settings;

        if (projectList.getClasspath().getEntries().length < 1) {
            return false;
        }

        // The classpath and root are written only for the Eclipse workspace project type, but the
        // result depends only on the classpath having entries.
        if (pSettings.getProjectType().equals(JProjectType.ECLIPSE_WORKSPACE.type())) {
            pSettings.setClasspath(projectList.getClasspath());
            pSettings.setRootFile(workspaceDir.getAbsolutePath());
        }
        return (projectList.getClasspath().getEntries().length) > 0;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.showDialog(this, "Select workspace directory");
        // Cancelling leaves workspaceDir as it was, so Refresh keeps using the previous directory.
        File selectedDir = fileChooser.getSelectedFile();
        if (selectedDir != null) {
            workspaceDir = selectedDir;
            pathField.setText(workspaceDir.getAbsolutePath());
            // Clearing the rows empties the table at once, before the scan thread fills it again.
            projectTableModel.setRows(null);
            projectTable.setModel(projectTableModel);
            refreshProjects();
        }
    }

    private void refreshProjects() {
        projectNames.clear();
        // The scan runs on a new thread and hands its table update to the event dispatch thread
        // when done.
        new Thread(new WorkspaceScanTask(this)).start();
    }

    class DeselectAllAction extends AbstractAction {

        public DeselectAllAction() {
            super("Deselect all");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // With no projects, nothing changes and no table event is fired, so settingsChanged is
            // not called.
            if (projectList.getProjects().size() > 0) {
                for (EclipseProject jClassPathModel : projectList.getProjects()) {
                    jClassPathModel.setSelected(false);
                }
                // The event repaints the check column and, through the listener added in the
                // constructor, calls settingsChanged.
                projectTableModel.fireTableDataChanged();
            }
        }
    }

    class SelectAllAction extends AbstractAction {

        public SelectAllAction() {
            super("Select all");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (projectList.getProjects().size() > 0) {
                for (EclipseProject jClassPathModel : projectList.getProjects()) {
                    jClassPathModel.setSelected(true);
                }
                projectTableModel.fireTableDataChanged();
            }
        }
    }

    class RefreshAction extends AbstractAction {

        public RefreshAction() {
            super("Refresh");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // workspaceDir is null before any directory is chosen and after a failed scan.
            if (workspaceDir != null) {
                refreshProjects();
            }
        }
    }

    /**
     * Chooser filter that accepts only directories, so files never appear in the workspace dialog.
     */
    static class DirectoryFilter extends FileFilter {
        public DirectoryFilter() { }
        @Override
        public boolean accept(File f) {
            //directories only
            if (f.isDirectory()) {
                return true;
            }
            return false;
        }

        @Override
        public String getDescription() {
            return "Workspace";
        }
    }

}
