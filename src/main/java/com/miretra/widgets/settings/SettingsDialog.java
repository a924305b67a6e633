/*
 * Shows one settings page modally with OK and Cancel. Each change the page reports runs
 * checkSettings again, which updates the status line and OK's enabled state. OK checks once more
 * and commits to the model given to showDialog. Only a successful commit deactivates the page and
 * closes the dialog as confirmed.
 */
package com.miretra.widgets.settings;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Modal dialog showing one {@link SettingsPage} with OK and Cancel. OK is enabled only while the
 * page's checkSettings reports no problem, and closes the dialog only when the page commits.
 */
public class SettingsDialog extends BaseDialog implements ChangeListener {

	protected final SettingsPage page;

	private final javax.swing.JButton okButton;

	/**
	 * The model of the last showDialog call, the target of commits.
	 */
	private Object model;

	public SettingsDialog(Component owner, SettingsPage page) {
		this(owner, page, true);
	}

	/**
	 * @param resizable whether the user may resize the dialog
	 */
	public SettingsDialog(Component owner, SettingsPage page, boolean resizable) {
		super(owner);
		this.page = page;
		setTitle(page.getTitle());
		setResizable(resizable);
		String description = page.getDescription();
		if (description != null) {
			// The header wraps at the page's width but at least 360 pixels. A page 300 pixels wide
			// gives 360, and one 500 wide gives 500.
			JLabel header = new JLabel(wrapAt(description, Math.max(page.getPreferredSize().width, 360)));
			header.setBorder(BorderFactory.createEmptyBorder(8, 8, 4, 8));
			contentPanel.add(header, BorderLayout.NORTH);
		}
		contentPanel.add(page, BorderLayout.CENTER);
		// The page is linked before any check, so its message boxes and busy indicator go to this
		// dialog.
		page.setWizard(this);
		page.addChangeListener(this);
		okButton = addButton("OK", this::ok);
		addButton("Cancel", this::cancel);
		// With OK as the default button, Enter and advance() try to confirm.
		getRootPane().setDefaultButton(okButton);
	}

	public SettingsPage getCurrentPanel() {
		return page;
	}

	/** Fills the page from the model and shows the dialog modally. */
	public void load(Object model) {
		showDialog(model);
	}

	/** Same as {@link #load(Object)}. */
	public void edit(Object model) {
		showDialog(model);
	}

	@Override
	public void showDialog(Object model) {
		this.model = model;
		// Resetting here stops an earlier confirmed showing from leaving isCancelled false.
		setCancelled(true);
		page.init(model);
		page.activate(model);
		// Checks the freshly filled page once, so the status and OK match it before the dialog
		// appears.
		stateChanged(null);
		pack();
		if (getOwner() != null) {
			setLocationRelativeTo(getOwner());
		}
		// Blocks until ok() or cancel() hides the dialog.
		setVisible(true);
	}

	private void ok() {
		String problem = page.checkSettings();
		if (problem != null) {
			// A problem shows in the status line and keeps the dialog open.
			setStatus(problem);
			return;
		}
		// A refused commit keeps the dialog open without a message from here.
		if (page.commitTo(model)) {
			page.deactivate();
			close();
		}
	}

	/**
	 * Writes the page's settings to the model the dialog was shown for, unless the dialog was
	 * cancelled or the settings do not check out.
	 */
	public void applyChanges() {
		// Commits to the same model ok() already used. With the default commitTo, this only
		// repeats the check.
		if (!isCancelled() && page.checkSettings() == null)
			page.commitTo(model);
	}

	/** The page changed: check it again. */
	public void stateChanged(ChangeEvent e) {
		String problem = page.checkSettings();
		setStatus(problem);
		okButton.setEnabled(problem == null);
	}

}
