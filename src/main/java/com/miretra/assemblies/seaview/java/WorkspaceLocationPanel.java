/*
 * Wizard page where the user picks a workspace settings file. The file is loaded through the
 * settings loader, and its classpath and physical layering system are copied into the wizard's
 * BytecodeProjectSettings. refresh loads from the stored root file on the calling thread, while
 * the Browse button starts a SettingsLoadTask on a new thread. checkSettings and commitTo need a
 * loaded settings object, and commitTo accepts only when its classpath has at least one path.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.lang.java.xbase.JProjectType;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.SeaviewContext;
import com.miretra.widgets.filechooser.FileChooser;
import com.miretra.widgets.filechooser.FileChooserFactory;
import com.miretra.widgets.wizard.WizardPage;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class WorkspaceLocationPanel extends WizardPage implements ActionListener {

	private JButton browseButton = new JButton("Browse");
	JTextField pathField = new JTextField();
	private FileChooser fileChooser;
	private static final WorkspaceFileFilter FILTER = new WorkspaceFileFilter();

	/**
	 * The chosen file and the settings loaded from it; settings is null after a failed load.
	 */
	File workspaceFile;
	BytecodeProjectSettings settings;

	public WorkspaceLocationPanel() {
		this(false);
	}

	public WorkspaceLocationPanel(boolean optional) {
		super(optional);
		Box pp = Box.createVerticalBox();

		// Path field and browse button.
		addRow(pp, new Object[]{
			pathField, null,
			Box.createHorizontalStrut(4),
			null,
			browseButton
		}, 8);

		setLayout(new BorderLayout());

		// Add browse button and Text Field.
		browseButton.addActionListener(this);
		pathField.addMouseListener(new PathFieldListener(this));

		// Add panel to content.
		add(pp, BorderLayout.PAGE_START);

		fileChooser = FileChooserFactory.getInstance().create("s101-workspace");
		fileChooser.setFileFilter(FILTER);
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
	public void init(Object properties) {
		refresh(properties);
	}

	@Override
	public void refresh(Object properties) {

		BytecodeProjectSettings props = (BytecodeProjectSettings) properties;
		try {
			// A null root file makes the File constructor throw. The exception is caught and
			// settings is set to null, so checkSettings rejects the page.
			workspaceFile = new File(props.getRootFile());

			SwingUtilities.invokeLater(new TextUpdater(this, props));

			//Load the settings from the file
			SeaviewContext settingsManager = SeaviewContext.getInstance();
			settings = (BytecodeProjectSettings) settingsManager.getSettingsLoader().load(workspaceFile);

			//Update the classpath.
			props.setClasspath(settings.getClasspath());
			//Add PLS
			props.setPhysicalLayeringSystem(settings.getPhysicalLayeringSystem());
		} catch (Exception ex) {
			HeadwayLogger.warning(ex.getMessage());
			settings = null;
		}
	}

	@Override
	public String checkSettings() {
		if (settings == null) {
			return "Please select a valid settings file";
		}
		return null;
	}

	@Override
	public boolean commitTo(Object properties) {
		BytecodeProjectSettings props = (BytecodeProjectSettings) properties;

		if (settings == null) {
			return false;
		}

		// Only the S101 workspace type stores the classpath, absolute root file and layering
		// system. The return value depends on the loaded classpath for every type.
		if (props.getProjectType().equals(JProjectType.S101_WORKSPACE.type())) {
			//Set classpath for workspace extraction only.
			props.setClasspath(settings.getClasspath());
			props.setRootFile(workspaceFile.getAbsolutePath());
			props.setPhysicalLayeringSystem(settings.getPhysicalLayeringSystem());
		}

		return settings.getClasspath().getPaths().length > 0;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Preselects the typed path only when it exists, so the chooser opens there.
		if (pathField.getText() != null) {
			File file = new File(pathField.getText());
			if (file.exists()) {
				fileChooser.setSelectedFile(file);
			}
		}
		fileChooser.setMode(JFileChooser.FILES_ONLY);
		fileChooser.showDialog(this, "Select workspace file");
		File selected = fileChooser.getSelectedFile();

		if (selected != null) {
			workspaceFile = selected;
			pathField.setText(workspaceFile.getAbsolutePath());
			// Loading runs on a new thread for each selection, keeping the Swing event thread
			// free.
			startLoading();
		}
	}

	private void startLoading() {

		// Perform on separate thread to save GUI waiting on operation.
		new Thread(new SettingsLoadTask(this)).start();
	}
}
