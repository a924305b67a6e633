/*
 * Builds one ModeToggle per label, mode i for label i, into a popup menu that the button opens
 * below itself. It saves and restores the modes through options. The toggles are kept so that
 * restore can go through them rather than through the settings.
 */
package com.miretra.widgets.graphview.lists;

import com.miretra.util.properties.Options;
import com.miretra.util.properties.OptionsPersistable;
import com.miretra.widgets.graphview.GraphSettings;
import com.miretra.widgets.graphview.ModeToggle;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * A tool bar button opening a menu that switches the display modes of a graph view (edge counts,
 * feedback and reference highlighting). The modes are kept in the options under
 * {@link GraphSettings#MODE_KEYS}.
 */
public class ModeActions extends JButton implements OptionsPersistable {

	/**
	 * The order of the labels is the mode order: index i is GraphSettings mode i. The length of
	 * this array also bounds which modes are saved and restored.
	 */
	private static final String[] LABELS = { "Show edge counts", "Highlight feedback edges", "Highlight references on selection",
			"Highlight references on mouse over" };

	private final GraphSettings settings;

	private final ModeToggle[] toggles = new ModeToggle[LABELS.length];

	public ModeActions(GraphSettings settings) {
		super("Show \u25be");
		this.settings = settings;
		setFocusable(false);
		setToolTipText("Display options");
		final JPopupMenu menu = new JPopupMenu();
		for (int i = 0; i < LABELS.length; i++) {
			toggles[i] = new ModeToggle(settings, i);
			menu.add(toggles[i].createMenuItem(null, LABELS[i]));
		}
		// Shown at the lower left corner of the button, so the menu drops down from it.
		addActionListener(e -> menu.show(this, 0, getHeight()));
	}

	@Override
	public void save(Options options) {
		// Reads the settings rather than the toggles, so a mode changed elsewhere is saved as it
		// currently is.
		for (int i = 0; i < toggles.length; i++)
			options.setBoolean(GraphSettings.MODE_KEYS[i], settings.isMode(i));
	}

	@Override
	public void restore(Options options) {
		for (int i = 0; i < toggles.length; i++)
			toggles[i].setSelected(options.getBoolean(GraphSettings.MODE_KEYS[i], settings.isMode(i)));
	}
}
