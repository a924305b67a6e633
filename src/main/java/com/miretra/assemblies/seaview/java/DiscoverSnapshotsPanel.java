/*
 * A wizard page that finds project snapshots under a chosen root directory and hands them to a
 * PublishScriptGenerator. The user picks the root, the name of the classes directory and a search
 * depth from 0 to 6. Search replaces the table contents with a "Searching..." row, turns on the
 * wizard's busy indicator and starts a SnapshotSeeker with this panel as its TaskListener. When
 * the task finishes or fails, the results go to the table on the Swing event thread. commitTo then
 * copies the root, a project name and the table rows into the generator.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.logging.HeadwayLogger;
import com.miretra.util.task.Task;
import com.miretra.util.task.TaskListener;
import com.miretra.widgets.SwingHelper;
import com.miretra.widgets.filechooser.FileChooserConfig;
import com.miretra.widgets.filechooser.FileChooserFactory;
import com.miretra.widgets.filechooser.FileChooserField;
import com.miretra.widgets.table.MessageRow;
import com.miretra.widgets.table.ObjectTable;
import com.miretra.widgets.table.ObjectTableModel;
import com.miretra.widgets.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public class DiscoverSnapshotsPanel extends WizardPanel
		implements TaskListener {

	private final FileChooserField rootChooser;

	private final JTextField classesDirField;

	private final JComboBox depthCombo;

	/**
	 * Package-private so RootChangeListener can enable or disable it when the root choice changes.
	 */
	final JButton searchButton;

	private final ObjectTable resultsTable;

	/**
	 * Holds the SnapshotEntry rows shown in the table; commitTo reads it and passes its items to
	 * the generator.
	 */
	final ObjectTableModel resultsModel;

	/**
	 * Loaded from the application's icon library in init, so it is null until init has run.
	 */
	ImageIcon folderIcon;

	public DiscoverSnapshotsPanel() {
		setLayout(new BorderLayout());
		FileChooserConfig chooserSettings = FileChooserFactory.getInstance().createConfig();
		chooserSettings.setSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		rootChooser = new FileChooserField(chooserSettings);
		rootChooser.setDialogTitle("Please select the 'archive' root directory");
		// Each change of the chosen root makes the listener check getRootDirectory again and set
		// whether Search is enabled.
		rootChooser.addChangeListener(new RootChangeListener(this));

		classesDirField = new JTextField("classes");

		depthCombo = new JComboBox();
		depthCombo.setEditable(false);

		// Items are added in order 0 to 6, so the selected index that startSearch passes equals
		// the depth shown; for example, choosing 3 passes index 3.
		for (int i = 0; i < 7; i++) {
			depthCombo.addItem(new Integer(i));
		}

		searchButton = new JButton("Search");
		searchButton.addActionListener(new SearchActionListener(this));

		resultsTable = new SnapshotTable(this);
		resultsModel = new ObjectTableModel(true);

		resultsModel.addColumn(new LabelColumn(this));
		resultsModel.addColumn(new DateColumn(this));
		resultsModel.addColumn(new PathColumn(this));

		resultsTable.setModel(resultsModel);

		Box comp = Box.createVerticalBox();

		// The rows are stacked in the vertical box in the order they are added here.
		addRow(comp, new Object[] {
				"Treat each subdirectory of ",
				rootChooser,
				" as a snapshot if it contains"

		}, 10);

		addRow(comp, new Object[] {
				"at least one jar file (or classes directory called ",
				classesDirField,
				") directly or within ",
				depthCombo,
				" subdirectories"

		}, 10);

		addRow(comp, new Object[] {
				searchButton,
				null
		}, 15);

		addRow(comp, new Object[] {
				"Search results:",
				null
		}, 5);

		addRow(comp, new Object[] {
			resultsTable.getScrollPane()
		}, 5);

		addRow(comp, new Object[] {
				"<html><b>Tip: </b>For substantial edits (e.g. to exclude some snapshots, change jar order etc."
						+ "), just continue for now and then edit the generated XML before running the script",
				null
		}, 0);

		super.add(comp);

	}

	public String getTitle() {
		return "Discover snapshots";
	}

	public String getDescription() {
		return "Please specify your project builds root directory and the wizard"
				+ " will attempt to discover the snapshots it contains.<br>For each"
				+ " located snapshot, double-click the relevant cell to edit build"
				+ " label or date. " + "Note that these must be unique";
	}

	/**
	 * The settings must be a PublishScriptGenerator. If a root was kept from an earlier commit, it
	 * is put back in the chooser.
	 */
	public void init(Object settings) {
		PublishScriptGenerator gener = (PublishScriptGenerator) settings;
		folderIcon = gener.getContext().getApplication().getIconLibrary().getIconDef(
				"java/directory.gif").getImageIcon();
		if (gener.seekRoot != null)
			rootChooser.getSelectionModel().setFile(gener.seekRoot);
	}

	public String checkSettings() {
		return resultsModel.getItemCount() == 0
				? "Please specify at least one snapshot"
				: null;
	}

	/**
	 * Labels and dates go into one set, so a repeat of either counts. A label that equals another
	 * row's date counts too: rows ("1.1", "2004") and ("1.2", "2004") fail when the second date is
	 * added, and the method returns true.
	 */
	private boolean hasDuplicateLabels() {
		Set strings = new HashSet();

		for (int i = 0; i < resultsModel.getRowCount(); i++) {
			SnapshotEntry snapshot = (SnapshotEntry) resultsModel.getItem(i);
			if (!strings.add(snapshot.getLabel()))
				return true;
			if (!strings.add(snapshot.getDate()))
				return true;
		}

		return false;
	}

	/**
	 * Returns false when the table is empty or when the user declines the confirmation about
	 * non-unique values. Otherwise the project name becomes the root directory's own name, for
	 * example "proj" for a root of /builds/proj.
	 */
	public boolean commitTo(Object settings) {
		if (checkSettings() == null) {

			if (hasDuplicateLabels()) {

				if (!wizard
						.getPrompter(this)
						.confirm(
								"The labels and/or dates are not unique.\n\n Continue anyway (you will have to manually edit the script before you can run it)?"))
					return false;

				// all OK...
			}

			PublishScriptGenerator gener = (PublishScriptGenerator) settings;
			gener.seekRoot = this.getRootDirectory();
			gener.projectName = gener.seekRoot.getName();
			gener.entries = resultsModel.getItems();
			return true;
		} else
			return false;
	}

	/**
	 * Returns null when nothing is chosen, when the path does not exist or when it is not a
	 * directory.
	 */
	final File getRootDirectory() {
		File res = rootChooser.getFile();
		return res != null && res.exists() && res.isDirectory() ? res : null;

	}

	/**
	 * Does nothing when the root is invalid. The depth index and the current text of the classes
	 * field are read once, when the seeker is created.
	 */
	final void startSearch() {
		File root = getRootDirectory();
		if (root != null) {
			// blank so user knows we're searching
			List entries = new ArrayList();
			entries.add(new MessageRow("Searching..."));
			resultsModel.setItems(entries);

			wizard.getBusyIndicator().setBusy(true);
			new SnapshotSeeker(this, root,
					depthCombo.getSelectedIndex(), classesDirField
							.getText()).start();
		}

	}

	/**
	 * Reads the results field of the finished SnapshotSeeker.
	 */
	@Override
	public void taskFinished(Task task) {
		showResults(((SnapshotSeeker) task).results);
	}

	/**
	 * Clears the table before logging, so the "Searching..." row does not stay.
	 */
	@Override
	public void taskFailed(Task task, Throwable t) {
		showResults(new ArrayList());
		HeadwayLogger
				.warning("Unexpected error during snapshot seek operation. Stack trace follows");
		HeadwayLogger.logStackTrace(t);
	}

	@Override
	public void taskStarted(Task task) {

	}

	@Override
	public void taskStopped(Task task) {

	}

	@Override
	public void taskProgress(Task task, String mess) {

	}

	/**
	 * Passes the list to a ResultsUpdater that runs on the event thread, so the model changes
	 * there whichever thread reports the end of the task.
	 */
	private void showResults(final List snaps) {
		SwingHelper.runOnEventThread(new ResultsUpdater(this, snaps));
	}
}
