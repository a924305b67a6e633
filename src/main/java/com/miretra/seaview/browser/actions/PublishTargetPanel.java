/*
 * Wizard page that picks where a snapshot is published: a RepositoryChooser backed by the
 * controller's repository history and a field for the repository project name. Every change to
 * either input is passed on through fireSettingsChanged. commitTo does the real work: it opens the
 * chosen repository, moves it up in the history and stores the repository and the name on the job.
 */
package com.miretra.seaview.browser.actions;

import com.miretra.seaview.DepotProxy;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.Repository;
import com.miretra.seaview.RepositoryProxy;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.common.RepositoryChooser;
import com.miretra.seaview.publish.PublishSnapshotJob;
import com.miretra.widgets.wizard.WizardPanel;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * First step of the publish wizard: the repository to publish to (one of the recently used ones,
 * or a folder or URL typed in) and the name of the repository project. Committing opens the
 * repository and sets it and the project name on the publish job.
 */
public class PublishTargetPanel extends WizardPanel implements ChangeListener, DocumentListener {

	private final BrowserController controller;

	private final RepositoryChooser repositoryChooser;

	private final JTextField depotField;

	public PublishTargetPanel(BrowserController controller, LocalProject project) {
		this.controller = controller;
		this.repositoryChooser = new RepositoryChooser(controller.getRepositoryHistory(), null);

		// An existing association names the target; else the project's own name is proposed.
		DepotProxy association = project == null ? null : project.getAssociate();
		if (association != null)
			repositoryChooser.setRepositoryProxy(association.rp);
		String name = association != null ? association.depotName : project == null ? null : project.getModelName();
		this.depotField = createTextField(30, name);

		Box box = Box.createVerticalBox();
		addRow(box, new Object[] { labeled(repositoryChooser, "Target repository:") }, 10);
		addRow(box, new Object[] { labeled(depotField, "Repository project:") }, 10);
		setLayout(new BorderLayout());
		add(box, BorderLayout.NORTH);

		// The listeners are attached after the initial values are set, so filling the inputs in
		// the constructor fires no settings change.
		repositoryChooser.addChangeListener(this);
		depotField.getDocument().addDocumentListener(this);
	}

	@Override
	public String getTitle() {
		return "Publish target";
	}

	@Override
	public String getDescription() {
		return "Choose the repository and the repository project the snapshot is published to. "
				+ "A repository project that does not exist yet is created.";
	}

	@Override
	public String checkSettings() {
		// The repository is checked before the name; the name is trimmed, so spaces alone fail.
		if (repositoryChooser.getSelectedRepository() == null)
			return "Please select a valid repository";
		if (depotField.getText().trim().length() == 0)
			return "Please enter the name of the repository project";
		return null;
	}

	@Override
	public boolean commitTo(Object model) {
		RepositoryProxy rp = repositoryChooser.getSelectedRepository();
		Repository repository;
		try {
			// Opening runs on the calling thread, unlike DepotOpener, which opens inside a Task.
			repository = rp.open(controller.getClientContext().getLanguagePack());
		} catch (Exception e) {
			// On failure the reason goes to the wizard's status line when there is a wizard, and
			// false is returned with the history and the job untouched.
			if (getWizard() != null)
				getWizard().setStatus("Cannot open the repository " + rp.getDisplayName() + ": " + e.getMessage());
			return false;
		}
		// Only a repository that opened is moved up in the recent list.
		controller.getRepositoryHistory().prioritize(rp);
		// A model that is not a PublishSnapshotJob still gets true, with only the history changed.
		if (model instanceof PublishSnapshotJob) {
			PublishSnapshotJob job = (PublishSnapshotJob) model;
			job.getRequest().setRepository(repository);
			job.setDepotName(depotField.getText().trim());
		}
		return true;
	}

	/**
	 * The four callbacks all do the same thing: any change in either input counts as a settings
	 * change.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		fireSettingsChanged();
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		fireSettingsChanged();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		fireSettingsChanged();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		fireSettingsChanged();
	}
}
