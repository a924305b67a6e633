/*
 * Shows a list of settings pages as tabs in a dialog and lets OK commit only the page on show. The
 * constructor adds the pages as tabs in list order and listens to both the pages and the tab pane,
 * so any page change or tab switch reruns stateChanged. stateChanged puts the current page's
 * problem in the status and enables OK only when there is none. showDialog fills every page from
 * the model, activates the selected one and then blocks in setVisible until the dialog closes;
 * load(Options) may be called first to restore a saved size.
 */
package com.miretra.widgets.settings;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Modal dialog showing several {@link SettingsPage}s as tabs. OK commits the page on show, the
 * one the user chose.
 */
public class TabbedSettingsDialog extends BaseDialog implements ChangeListener {

	/**
	 * Kept in the same order as the tabs, so a tab index is also an index into this list.
	 */
	protected final List<SettingsPage> pages = new ArrayList<SettingsPage>();

	protected final JTabbedPane tabs = new JTabbedPane();

	private final JButton okButton;

	private Object model;

	public TabbedSettingsDialog(Component owner, List pages) {
		this(owner, pages, true);
	}

	public TabbedSettingsDialog(Component owner, List pages, boolean resizable) {
		super(owner);
		setResizable(resizable);
		// Every element must be a SettingsPage; anything else fails the cast.
		for (Object o : pages) {
			SettingsPage page = (SettingsPage) o;
			this.pages.add(page);
			tabs.addTab(page.getTitle(), page.getIcon(), page);
			page.setWizard(this);
			page.addChangeListener(this);
		}
		contentPanel.add(tabs);
		tabs.addChangeListener(this);
		// OK stays disabled until stateChanged finds no problem on the current page.
		okButton = addButton("OK", this::ok);
		addButton("Cancel", this::cancel);
		// Enter presses OK, which does nothing while OK is disabled.
		getRootPane().setDefaultButton(okButton);
	}

	/** The page of the selected tab, or null when there is none. */
	public SettingsPage getCurrentPanel() {
		int i = tabs.getSelectedIndex();
		return i < 0 ? null : pages.get(i);
	}

	public int getSelectedIndex() {
		return tabs.getSelectedIndex();
	}

	public void setSelectedIndex(int index) {
		// Indexes outside the page list are ignored rather than passed to the tab pane.
		if (index >= 0 && index < pages.size()) {
			tabs.setSelectedIndex(index);
		}
	}

	public void selectTab(int index) {
		setSelectedIndex(index);
	}

	/**
	 * Takes the size the dialog of this class had when last closed from the settings, and keeps
	 * the size there again when it closes.
	 */
	public void load(final com.miretra.util.properties.Options settings) {
		if (settings == null)
			return;
		// Built from the runtime class, so each subclass keeps its own size under key + ".width"
		// and key + ".height".
		final String key = "tabbed-dialog." + getClass().getName();
		int w = settings.getInt(key + ".width", 0);
		int h = settings.getInt(key + ".height", 0);
		if (w > 0 && h > 0)
			setSize(w, h);
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowDeactivated(java.awt.event.WindowEvent e) {
				// Saves only once the window has been hidden, not when it merely loses focus to
				// another window.
				if (!isVisible()) {
					settings.setInt(key + ".width", getWidth());
					settings.setInt(key + ".height", getHeight());
				}
			}
		});
	}

	/** Fills every page from the model and shows the dialog modally. */
	public void load(Object model) {
		showDialog(model);
	}

	/** Same as {@link #load(Object)}. */
	public void open(Object model) {
		showDialog(model);
	}

	@Override
	public void showDialog(Object model) {
		this.model = model;
		// Each showing starts marked as cancelled.
		setCancelled(true);
		for (SettingsPage page : pages) {
			page.init(model);
		}
		SettingsPage current = getCurrentPanel();
		if (current != null) {
			current.activate(model);
		}
		// Sets the status and the OK button for the page on show before the dialog appears.
		stateChanged(null);
		// A width of zero means no saved size was applied, so the dialog takes its preferred size.
		if (getWidth() == 0) {
			pack();
		}
		if (getOwner() != null) {
			setLocationRelativeTo(getOwner());
		}
		setVisible(true);
	}

	private void ok() {
		SettingsPage page = getCurrentPanel();
		if (page == null) {
			return;
		}
		// Only the page on show is checked and committed; edits on other tabs are not applied.
		String problem = page.checkSettings();
		if (problem != null) {
			setStatus(problem);
			return;
		}
		// The dialog stays open when the page refuses the commit.
		if (page.commitTo(model)) {
			close();
		}
	}

	/** A page changed or another tab was chosen: check the page on show. */
	public void stateChanged(ChangeEvent e) {
		SettingsPage page = getCurrentPanel();
		String problem = page == null ? null : page.checkSettings();
		setStatus(problem);
		// With no page at all OK stays disabled.
		okButton.setEnabled(page != null && problem == null);
	}

}
