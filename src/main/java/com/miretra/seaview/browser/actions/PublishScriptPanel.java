/*
 * Settings page for running an XML script that publishes several snapshots to one repository. It
 * shows a repository chooser, a script file field, a status label, memory and heap spinners, and a
 * simulate checkbox. stateChanged parses the chosen script into a SnapshotFile and shows its
 * summary or an error. checkSettings validates the repository, script and memory. commitTo saves
 * the script path, opens the repository and starts a ScriptPublisher. releaseScript frees the
 * parsed script when the dialog closes.
 */
package com.miretra.seaview.browser.actions;

import com.miretra.seaview.Repository;
import com.miretra.seaview.RepositoryProxy;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.common.RepositoryChooser;
import com.miretra.seaview.pages.publish.ScriptPublisher;
import com.miretra.seaview.publish.PublishSnapshotJob;
import com.miretra.seaview.publish.SnapshotFile;
import com.miretra.util.FormatException;
import com.miretra.util.properties.Options;
import com.miretra.widgets.filechooser.FileChooser;
import com.miretra.widgets.filechooser.FileChooserFactory;
import com.miretra.widgets.filechooser.FileField;
import com.miretra.widgets.dialogs.MessageBox;
import com.miretra.widgets.settings.SettingsPage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PublishScriptPanel extends SettingsPage implements ChangeListener {

	private final BrowserController controller;

	private final RepositoryChooser repositoryChooser;
	private final FileField scriptChooser;
	private final JLabel statusLabel;
	private final JCheckBox simulateCheckBox;

	private final JSpinner maxMemorySpinner;
	private final JSpinner maxHeapSpinner;

	private final Options options;

	/**
	 * Parsed script; set to null when the file is missing or fails to parse, and by releaseScript.
	 */
	private SnapshotFile script;

	public PublishScriptPanel(BrowserController controller) {

		this.controller = controller;

		this.repositoryChooser = new RepositoryChooser(controller.getRepositoryHistory(),
				controller.getSession().getActionRegistry().getAction("repository-new").getIcon());

		FileChooser fc = FileChooserFactory.getInstance().createChooser();
		fc.setSelectionMode(JFileChooser.FILES_ONLY);

		// The options group holds the last script path and the remote publish key passed to
		// ScriptPublisher.
		options = controller.getApplication().getUserSettings().getOptions("publisher");

		String lastScriptPath = options.getString("last-script");
		// Restores the last script path in the chooser. Any failure is ignored, which leaves the
		// chooser at its default.
		if (lastScriptPath != null) {
			try {
				File f = new File(lastScriptPath);
				fc.setSelectedFile(f);
				fc.setCurrentDirectory(f.getParentFile());
			} catch (Exception e) {
			}
		}

		this.scriptChooser = new FileField(fc);
		scriptChooser.setDialogTitle("Please select the XML script file");
		this.statusLabel = new JLabel();

		// Value is in MB: starts at 256, minimum 64, step 64.
		this.maxMemorySpinner = new JSpinner(new SpinnerNumberModel(256, 64, Integer.MAX_VALUE, 64));
		maxMemorySpinner.setMaximumSize(new Dimension(30, maxMemorySpinner.getPreferredSize().height));
		try {
			// Narrows the spinner's text field. The catch covers editors that are not a
			// DefaultEditor.
			JTextField textField = JTextField.class.cast(((JSpinner.DefaultEditor)maxMemorySpinner.getEditor()).getTextField());
			textField.setMaximumSize(new Dimension(20, textField.getPreferredSize().height));
			textField.setPreferredSize(textField.getMaximumSize());
			textField.setColumns(7);
		} catch (Exception e) {
		}

		// Value is in KB: starts at 512, minimum 64, step 64.
		this.maxHeapSpinner = new JSpinner(new SpinnerNumberModel(512, 64, Integer.MAX_VALUE, 64));
		maxHeapSpinner.setMaximumSize(new Dimension(30, maxHeapSpinner.getPreferredSize().height));
		try {
			JTextField textField = JTextField.class.cast(((JSpinner.DefaultEditor)maxHeapSpinner.getEditor()).getTextField());
			textField.setMaximumSize(new Dimension(20, textField.getPreferredSize().height));
			textField.setPreferredSize(textField.getMaximumSize());
			textField.setColumns(7);
		} catch (Exception e) {
		}

		Box core = Box.createVerticalBox();
		addRow(core, new Object[] {
				labeled(repositoryChooser, "Target repository:")
				}, 20);

		addRow(core, new Object[] {
				labeled(scriptChooser, "Script file:")
		}, 5);

		addRow(core, new Object[] {
				statusLabel
		}, 30);

		addRow(core, new Object[] {
				"Max memory allocation (per snapshot publish): ",
				maxMemorySpinner, " (MB)", null
		}, 20);

		addRow(core, new Object[] {
				"Max heap allocation (per snapshot publish): ",
				maxHeapSpinner, " (KB)", null
		}, 20);

		simulateCheckBox = new JCheckBox("Simulate only");

		Box cmds = Box.createVerticalBox();
		addRow(cmds, new Object[] {
				simulateCheckBox, null
		}, 0);

		this.setLayout(new BorderLayout());
		add(core, BorderLayout.NORTH);
		add(cmds, BorderLayout.SOUTH);

		scriptChooser.addChangeListener(this);
		repositoryChooser.addChangeListener(this);

		// A null event is treated as a script-field change, so the status label and script match
		// the starting file field.
		stateChanged(null);

	}

	public String getTitle() {
		return "Run publish script";
	}

	public String getDescription() {
		return "Publish multiple snapshots as defined in an XML script file";
	}

	public void init(Object context) {
	}

	/**
	 * @return non-null string if there's an error
	 */
	public String checkSettings() {

		// Checks run in order, and the first failing message is returned.
		if (this.repositoryChooser.getSelectedRepository() == null)
			return "Please select a valid repository";

		if (this.script == null)
			return "Please select a valid script file";

		// getMemoryMb returns -1 for values below 16 or unreadable values, so this rejects both.
		if (this.getMemoryMb() < 16) {
			return "Please enter a sensible memory allocation";
		}

		return null;

	}

	public boolean commitTo(Object context) {

		// The path is saved before the repository is opened, so it is kept even when opening
		// fails.
		options.set("last-script", this.scriptChooser.getFile().getAbsolutePath());

		Repository repository = openRepository();

		if (repository != null) {

			// Example: with the spinner defaults, the publisher gets 256 MB and 512 KB per
			// snapshot, plus the simulate flag.
			new ScriptPublisher(controller.getApplication(), controller.getSession().getPreferences(), repository, script, this.getMemoryMb(),
				this.getHeapKb(),
				controller.getApplication().getMainWindow(), options.get(PublishSnapshotJob.remotePublishKeyPart),
				this.simulateCheckBox.isSelected()).start();

			// True once the publisher has started; false when the repository could not be opened.
			return true;

		}
		else
			return false;

	}

	/**
	 * Shows any opening error in a message box and returns null instead of throwing.
	 */
	private Repository openRepository() {

		final RepositoryProxy targetRepository = this.repositoryChooser.getSelectedRepository();

		try {

			return targetRepository.open(this.controller.getSession().getEnvironment());

		} catch (Exception er) {

			new MessageBox(getTitle(), this.controller.getApplication()
					.getMainWindow()).showError("Error opening repository", er);

		}

		return null;

	}

	/**
	 * Returns -1 as an invalid marker: 8 gives -1, and 256 gives 256.
	 */
	public int getMemoryMb() {

		try {
			int val = ((Integer)this.maxMemorySpinner.getValue()).intValue();
			if (val < 16)
				return -1;
			else
				return val;
		} catch (Exception e) {
			return -1;
		}

	}

	/**
	 * Unlike memory, bad heap values fall back to 512: 8 gives 512.
	 */
	public int getHeapKb() {
		try {
			int val = ((Integer)this.maxHeapSpinner.getValue()).intValue();
			if (val < 16)
				return 512;
			else
				return val;
		} catch (Exception e) {
			return 512;
		}
	}

	public void releaseScript() {
		// Clears the parsed script before dropping the reference.
		if (script != null) script.clear();
		script = null;
	}

	public void stateChanged(ChangeEvent event) {

		// check script
		if (event == null || event.getSource() == scriptChooser) {

			File scriptFile = this.scriptChooser.getFile();
			if (scriptFile != null) {
				if (scriptFile.exists()) {
					try {
						if (false) {
							throw (FormatException) null;
						}
						script = new SnapshotFile(controller.getSession().getEnvironment(), scriptFile);
						// The status label shows the script's HTML summary of contents.
						statusLabel.setText("<html><table><tr><td>Contents: </td><td>" + script.toHtml() + "</td></tr></table>");
					}
					catch (FormatException e2) {
						// The parse error text is shown in red, and the invalid script is
						// discarded.
						statusLabel.setText("<html><font color=red>Invalid script file: " + e2);
						script = null;
					}

				}
				else {
					statusLabel.setText("<html><font color=red>Please select a valid script file");
					script = null;
				}

			}

		}

		// Fired on every change, so listeners can re-run the settings checks.
		fireSettingsChanged();

	}

}
