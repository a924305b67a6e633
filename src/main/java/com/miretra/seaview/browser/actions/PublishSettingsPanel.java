/*
 * Wizard page for a PublishSnapshotJob: init copies the job's label, date and publish flags into
 * the fields, checkSettings requires a label and a date that parses, and commitTo writes every
 * field back. The job comes from setPublishJob or from the model that init receives, and commitTo
 * prefers its own model argument. With a retarget listener, the page adds a button that cancels
 * the wizard, disposes its window and then runs the listener on a later turn of the event queue.
 */
package com.miretra.seaview.browser.actions;

import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.publish.PublishSnapshotJob;
import com.miretra.widgets.settings.BaseDialog;
import com.miretra.widgets.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Publish step that sets the snapshot's label and date and what is published with it (the
 * architecture diagrams, the specification, the action lists). When given a listener, it also
 * offers to choose another target: the dialog closes cancelled and the listener runs.
 */
public class PublishSettingsPanel extends WizardPanel {

	private final BrowserController controller;

	private final JTextField labelField = createTextField(30, null);

	private final JTextField dateField = createTextField(30, null);

	private final JCheckBox architectureBox = new JCheckBox("Publish the architecture diagrams");

	private final JCheckBox specBox = new JCheckBox("Publish the specification");

	private final JCheckBox actionsBox = new JCheckBox("Publish the action lists");

	private final JCheckBox overwriteBox = new JCheckBox("Replace a snapshot of the same label");

	/**
	 * Set by setPublishJob or by init; used whenever init or commitTo gets a model that is not a
	 * job.
	 */
	private PublishSnapshotJob job;

	public PublishSettingsPanel(BrowserController controller, final ActionListener retarget) {
		this.controller = controller;

		Box box = Box.createVerticalBox();
		addRow(box, new Object[] { labeled(labelField, "Snapshot label:") }, 10);
		addRow(box, new Object[] { labeled(dateField, "Snapshot date:") }, 15);
		addRow(box, new Object[] { architectureBox, null }, 3);
		addRow(box, new Object[] { specBox, null }, 3);
		addRow(box, new Object[] { actionsBox, null }, 3);
		addRow(box, new Object[] { overwriteBox, null }, 10);

		if (retarget != null) {
			JButton other = new JButton("Publish elsewhere...");
			other.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					// The dialog ends cancelled; the other target is asked for once it has gone.
					BaseDialog dialog = getWizard();
					if (dialog != null)
						dialog.setCancelled(true);
					// Either lookup may find nothing when the page is not inside a dialog; that
					// step is then skipped.
					Window window = SwingUtilities.getWindowAncestor(PublishSettingsPanel.this);
					if (window != null)
						window.dispose();
					// invokeLater runs the listener only after the events already queued, such as
					// those from disposing the window; the original ActionEvent is passed on
					// unchanged.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							retarget.actionPerformed(e);
						}
					});
				}
			});
			addRow(box, new Object[] { other, null }, 0);
		}

		setLayout(new BorderLayout());
		add(box, BorderLayout.NORTH);
	}

	/** The job whose settings this page shows and sets. */
	public void setPublishJob(PublishSnapshotJob job) {
		this.job = job;
	}

	@Override
	public String getTitle() {
		return "Publish settings";
	}

	@Override
	public String getDescription() {
		return "The label and date of the snapshot must be unique within the repository project.";
	}

	@Override
	public void init(Object model) {
		// A job model replaces the stored job; when there is neither, the fields keep whatever
		// they hold.
		if (model instanceof PublishSnapshotJob)
			job = (PublishSnapshotJob) model;
		if (job == null)
			return;
		String label = job.getLabel();
		// The label falls back to the loader's model version, and then to an empty field when
		// there is no loader or no version.
		if (label == null) {
			ModelLoader loader = controller.getModelLoader();
			label = loader == null ? null : loader.getModelVersion();
		}
		labelField.setText(label == null ? "" : label);
		// A job without a date shows the current time in the default locale's date-time style, the
		// same style that parseDate reads back.
		Date date = job.getDate() == null ? new Date() : job.getDate();
		dateField.setText(DateFormat.getDateTimeInstance().format(date));
		architectureBox.setSelected(job.getPublishArchitecture());
		specBox.setSelected(job.getPublishSpec());
		actionsBox.setSelected(job.getPublishActions());
	}

	@Override
	public String checkSettings() {
		// The checks run in order and return the first message; a label of only spaces counts as
		// empty, and null means the page passes.
		if (labelField.getText().trim().length() == 0)
			return "Please enter a label for the snapshot";
		if (parseDate() == null)
			return "Please enter a date such as " + DateFormat.getDateTimeInstance().format(new Date());
		return null;
	}

	/**
	 * Parses with the same default date-time format that init writes with, so an unedited date
	 * reads back; any text that does not parse gives null.
	 */
	private Date parseDate() {
		try {
			return DateFormat.getDateTimeInstance().parse(dateField.getText().trim());
		} catch (ParseException e) {
			return null;
		}
	}

	@Override
	public boolean commitTo(Object model) {
		// The argument is used when it is a job and the stored job otherwise; with neither,
		// nothing is written and false is returned.
		PublishSnapshotJob target = model instanceof PublishSnapshotJob ? (PublishSnapshotJob) model : job;
		if (target == null)
			return false;
		target.setLabel(labelField.getText().trim());
		// parseDate runs again here, so the stored date is null if the text does not parse;
		// checkSettings rules that out when it has passed first.
		target.setDate(parseDate());
		target.setPublishArchitecture(architectureBox.isSelected());
		target.setPublishSpec(specBox.isSelected());
		target.setPublishActions(actionsBox.isSelected());
		target.setOverwriteSnapshot(overwriteBox.isSelected());
		return true;
	}
}
