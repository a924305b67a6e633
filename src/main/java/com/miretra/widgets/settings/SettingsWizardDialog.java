/*
 * Wizard that steps through settings pages held as cards named by their index. current is the page
 * on show, and skipped holds the page indices that navigation and finishing pass over. Every
 * change a page reports, and every page switch, runs checkSettings on the current page. That check
 * sets the status line and the Back, Next and Finish buttons. Pages before the current one were
 * committed as Next left them. Finish checks and commits the current page and the later used
 * pages, stopping at the first that fails.
 */
package com.miretra.widgets.settings;

import java.awt.CardLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Modal wizard showing {@link SettingsPage}s one after another. Next and Finish are enabled only
 * while the page on show reports no problem; Next commits the page it leaves, Finish the page on
 * show and the pages after it. A page may leave others out: its "projecttype" property change
 * names the pages its choice does not use, which Next, Back and Finish then pass over
 * ("restore_panel_position" takes them back in).
 */
public class SettingsWizardDialog extends BaseDialog implements ChangeListener, PropertyChangeListener {

	private final List<SettingsPage> pages = new ArrayList<SettingsPage>();

	private final CardLayout cards = new CardLayout();

	private final JPanel pagePanel = new JPanel(cards);

	private final JButton backButton;

	private final JButton nextButton;

	private final JButton finishButton;

	/**
	 * Index into pages of the card on show; it always stays within range, because showPage ignores
	 * other indices.
	 */
	private int current = 0;

	private Object model;

	/** The indices of the pages left out by the choice made on an earlier page. */
	private final Set<Integer> skipped = new HashSet<Integer>();

	public SettingsWizardDialog(Component owner, List pages, boolean resizable) {
		super(owner);
		setResizable(resizable);
		for (Object o : pages) {
			SettingsPage page = (SettingsPage) o;
			// The card name is the page's index as text, so cards.show can pick a page by its
			// position.
			pagePanel.add(page, String.valueOf(this.pages.size()));
			this.pages.add(page);
			page.setWizard(this);
			page.addChangeListener(this);
		}
		contentPanel.add(pagePanel);
		// step(-1) returns current when no earlier page is used, and the same page is then shown
		// again.
		backButton = addButton("< Back", () -> showPage(step(-1)));
		nextButton = addButton("Next >", () -> {
			// The page being left is committed first; a refused commit keeps the wizard on that
			// page.
			if (this.pages.get(current).commitTo(model))
				showPage(step(1));
		});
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
		// Next is preferred, so the wizard finishes by this route only when no later page is used.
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
		// Reset here so an earlier confirmed showing does not leave isCancelled false.
		setCancelled(true);
		for (SettingsPage page : pages) {
			page.init(model);
		}
		showPage(0);
		// The dialog is packed only while it has no size, so a size kept from an earlier showing
		// is reused.
		if (getWidth() == 0) {
			pack();
		}
		setLocationRelativeTo(getOwner() != null ? getOwner() : getMainFrame());
		setVisible(true);
	}

	private void showPage(int index) {
		// An index out of range is ignored, which also makes an empty wizard show nothing.
		if (index < 0 || index >= pages.size()) {
			return;
		}
		// Deactivation is skipped when the same page is shown again, so only a real change of page
		// calls it.
		if (index != current) {
			pages.get(current).deactivate();
		}
		current = index;
		cards.show(pagePanel, String.valueOf(index));
		pages.get(index).activate(model);
		// Rechecks so that the buttons and status match the page just shown.
		stateChanged(null);
	}

	/** The index of the next page used in the given direction; the current one when there is none. */
	private int step(int direction) {
		// Example with four pages, skipped {2} and current 1: step(1) passes over 2 and returns 3.
		// From page 3 it runs off the end and returns 3.
		for (int i = current + direction; i >= 0 && i < pages.size(); i += direction) {
			if (!skipped.contains(i)) {
				return i;
			}
		}
		return current;
	}

	/** Checks and commits the page on show and each page used after it; those before were committed by Next. */
	private void finish() {
		// Example with skipped {2} and current 1: pages 1 and 3 are checked and committed, and
		// page 0 was committed when Next left it.
		for (int i = current; i < pages.size(); i++) {
			if (skipped.contains(i)) {
				continue;
			}
			String problem = pages.get(i).checkSettings();
			if (problem != null) {
				// The failing page is shown first, so its message appears with it rather than
				// being cleared by the page switch.
				showPage(i);
				setStatus(problem);
				return;
			}
			// A refused commit stops without closing; pages before it in this loop are already
			// committed.
			if (!pages.get(i).commitTo(model)) {
				return;
			}
		}
		close();
	}

	/** A page changed: check the page on show and enable the buttons accordingly. */
	public void stateChanged(ChangeEvent e) {
		String problem = pages.isEmpty() ? null : pages.get(current).checkSettings();
		setStatus(problem);
		// Back depends only on the position; earlier pages that are all skipped still leave it
		// enabled.
		backButton.setEnabled(current > 0);
		// Next needs a later page that is not skipped, while Finish is enabled whenever the
		// current page checks out.
		nextButton.setEnabled(problem == null && step(1) != current);
		finishButton.setEnabled(problem == null);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only an int[] new value changes skipped. Any other event just rechecks.
		if (evt.getNewValue() instanceof int[]) {
			if ("projecttype".equals(evt.getPropertyName())) {
				// "projecttype" replaces the whole set, so only the latest choice counts.
				skipped.clear();
			}
			// For example, projecttype {2, 3} skips pages 2 and 3, and a later
			// restore_panel_position {3} brings page 3 back. Other property names change nothing.
			for (int i : (int[]) evt.getNewValue()) {
				if ("projecttype".equals(evt.getPropertyName())) {
					skipped.add(i);
				} else if ("restore_panel_position".equals(evt.getPropertyName())) {
					skipped.remove(i);
				}
			}
		}
		stateChanged(null);
	}

}
