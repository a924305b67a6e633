/*
 * Settings page that picks a workspace settings (.hsw) file and takes its classpath and physical
 * layering system for the current project. activate reads the file at the settings' root path on
 * the calling thread and copies both values straight away. Browse, or a click on the path field,
 * starts a SettingsLoader thread that reads the chosen file into the shared settingsFile and
 * settings fields. A null settings field marks the page invalid: checkSettings then returns a
 * message and commitTo returns false.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.lang.java.xbase.JProjectType;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.AppFactory;
import com.miretra.widgets.filechooser.FileChooser;
import com.miretra.widgets.filechooser.FileChooserFactory;
import com.miretra.widgets.settings.SettingsPage;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/** 
 *  A settings page that allows workspace (hsw) file selection, and subsequent parsing of bytecode locations 
 */
public class S101WorkspacePanel extends SettingsPage implements ActionListener {

    private JButton browseButton = new JButton("Browse");

    private JTextField pathField = new JTextField();

    private FileChooser fileChooser;

    private static final SettingsFileFilter workspaceFilter = new SettingsFileFilter();

    /**
     * The chosen .hsw file; a failed background load sets it to null.
     */
    File settingsFile;

    /**
     * Settings read from settingsFile, or null when none have loaded; kept apart from the project
     * settings passed to activate and commitTo.
     */
    JavaProjectSettings settings;

    public S101WorkspacePanel() {
        this(false);
    }

    public S101WorkspacePanel(boolean update) {
        super(update);

        Box hBox = Box.createVerticalBox();
        addRow(hBox, new Object[]{pathField, null, Box.createHorizontalStrut(4), null, browseButton}, 8);

        setLayout(new BorderLayout());

        browseButton.addActionListener(this);
        this.pathField.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                actionPerformed(null); // make the field work like a browse button!
            }
        });

        add(hBox, BorderLayout.PAGE_START);

        fileChooser = FileChooserFactory.getInstance().getChooser("s101-workspace");
        fileChooser.setFileFilter(workspaceFilter);
    }

    @Override
    public String getTitle() {
        return "Bytecode Location - " + JProjectType.S101_WORKSPACE.getName();
    }

    @Override
    public String getDescription() {
        return JProjectType.S101_WORKSPACE.getDescription();
    }

    @Override
    public void init(Object settings) {
        activate(settings);
    }

    @Override
    public void activate(Object settings) {
        JavaProjectSettings pSettings = (JavaProjectSettings) settings;

        try {
            settingsFile = new File(pSettings.getRootFile());
            SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// Only the text update is queued on the event dispatch thread; the file itself
					// is read right away on the calling thread.
					pathField.setText(pSettings.getRootFile());		
				}});
            
            // A null root file or a failed read lands in the catch below, which leaves settings
            // null so the page stays invalid.
            this.settings = (JavaProjectSettings) AppFactory.getInstance().getSettingsReader().read(settingsFile);
            
            // now apply what was in the file to the current settings
            pSettings.setClasspath(this.settings.getClasspath());
            pSettings.setPhysicalLayeringSystem(this.settings.getPhysicalLayeringSystem());
        } catch (Exception e) {
            HeadwayLogger.warning(e.getMessage());
            this.settings = null;
        }
    }

    @Override
    public String checkSettings() {
        if (settings != null) {
            return null;
        } else {
            return "Please select a valid settings file";
        }
    }

    @Override
    public boolean commitTo(Object settings) {
        JavaProjectSettings pSettings = (JavaProjectSettings) settings;

        if (this.settings == null) {
            return false;
        }

        // Values are written only for the S101 workspace project type. The result is true only
        // when the loaded classpath has entries.
        if (pSettings.getProjectType().equals(JProjectType.S101_WORKSPACE.type())) {
            pSettings.setClasspath(this.settings.getClasspath());
            pSettings.setRootFile(settingsFile.getAbsolutePath());
            pSettings.setPhysicalLayeringSystem(this.settings.getPhysicalLayeringSystem());
        }
        return (this.settings.getClasspath().getEntries().length) > 0;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // When the field already names an existing file, the chooser opens with that file
        // selected.
        if (pathField.getText() != null) {
        	File existingFile = new File(pathField.getText());
        	if (existingFile.exists()) { 
        		fileChooser.setSelectedFile(existingFile);
        	}
        }
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.showDialog(this, "Select workspace file");
        // Cancelling gives null here, which keeps the previous settingsFile and loaded
        // settings.
        File selectedFile = fileChooser.getSelectedFile();
        if (selectedFile != null) {
            settingsFile = selectedFile;
            pathField.setText(settingsFile.getAbsolutePath());
            // Loading runs on another thread, which replaces settings and reports an unreadable or
            // empty file in a dialog.
            startLoading();
        }
    }

    private void startLoading() {
        new Thread(new SettingsLoader(this)).start();
    }

    /**
     * Chooser filter that shows directories, so the user can navigate, and files whose path ends
     * in ".hsw". The test is case-sensitive, so "a.HSW" is hidden.
     */
    static class SettingsFileFilter extends FileFilter {
        public SettingsFileFilter() { }

        @Override
		public boolean accept(File f) {
            //path and directories
            if (f.isDirectory()) {
                return true;
            }
            //hsw files
            if (f.isFile() && f.getAbsolutePath().endsWith(".hsw")) {
                return true;
            }

            return false;
        }

        @Override
		public String getDescription() {
            return "Workspace settings (*.hsw)";
        }
    }
}
