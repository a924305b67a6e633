package com.miretra.widgets.settings;

import java.awt.CardLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Modal wizard showing {@link SettingsPage}s one after another. Next and Finish are enabled only
 * while the page on show reports no problem; Finish commits every page to the settings.
 * A property change (for example a choice on the first page) re-checks the page on show.
 */
public class SettingsWizardDialog extends BaseDialog implements ChangeListener, PropertyChangeListener {

	private final List<SettingsPage> pages = new ArrayList<SettingsPage>();

	private final CardLayout cards = new CardLayout();

	private final JPanel pagePanel = new JPanel(cards);

	private final JButton backButton;

	private final JButton nextButton;

	private final JButton finishButton;

	private int current = 0;

	private Object model;

	public SettingsWizardDialog(Component owner, List pages, boolean resizable) {
		super(owner);
		setResizable(resizable);
		for (Object o : pages) {
			SettingsPage page = (SettingsPage) o;
			pagePanel.add(page, String.valueOf(this.pages.size()));
			this.pages.add(page);
			page.setWizard(this);
			page.addChangeListener(this);
		}
		contentPanel.add(pagePanel);
		backButton = addButton("< Back", () -> showPage(current - 1));
		nextButton = addButton("Next >", () -> showPage(current + 1));
		finishButton = addButton("Finish", this::finish);
		addButton("Cancel", this::cancel);
	}

	/** The empty space kept around the pages, above and below, and left and right. */
	public void setMargins(int vertical, int horizontal) {
		pagePanel.setBorder(BorderFactory.createEmptyBorder(vertical, horizontal, vertical, horizontal));
	}

	/** Goes to the next page, or finishes on the last one, when the page's settings allow it. */
	@Override
	public void advance() {
		if (nextButton.isEnabled())
			nextButton.doClick();
		else if (finishButton.isEnabled())
			finishButton.doClick();
	}

	/** Fills the pages from the settings and shows the first one; returns when the wizard closes. */
	public void open(Object model) {
		showDialog(model);
	}

	@Override
	public void showDialog(Object model) {
		this.model = model;
		setCancelled(true);
		for (SettingsPage page : pages) {
			page.init(model);
		}
		showPage(0);
		if (getWidth() == 0) {
			pack();
		}
		setLocationRelativeTo(getOwner() != null ? getOwner() : getMainFrame());
		setVisible(true);
	}

	private void showPage(int index) {
		if (index < 0 || index >= pages.size()) {
			return;
		}
		if (index != current) {
			pages.get(current).deactivate();
		}
		current = index;
		cards.show(pagePanel, String.valueOf(index));
		pages.get(index).activate(model);
		stateChanged(null);
	}

	private void finish() {
		for (SettingsPage page : pages) {
			String problem = page.checkSettings();
			if (problem != null) {
				setStatus(problem);
				return;
			}
		}
		for (SettingsPage page : pages) {
			if (!page.commitTo(model)) {
				return;
			}
		}
		close();
	}

	/** A page changed: check the page on show and enable the buttons accordingly. */
	public void stateChanged(ChangeEvent e) {
		String problem = pages.isEmpty() ? null : pages.get(current).checkSettings();
		setStatus(problem);
		backButton.setEnabled(current > 0);
		nextButton.setEnabled(problem == null && current < pages.size() - 1);
		finishButton.setEnabled(problem == null);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		stateChanged(null);
	}

}
