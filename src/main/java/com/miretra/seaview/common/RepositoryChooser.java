/*
 * Wraps an editable combo that is filled from a RecentsList, and turns whatever is selected or
 * typed into a RepositoryProxy on request. Action events from the combo reach the ChangeListeners,
 * except while refreshItems is refilling it, which the filling flag marks. The optional button
 * runs an ActionHandler, then reloads the list and notifies the listeners, so a repository the
 * handler added shows up at once.
 */
package com.miretra.seaview.common;

import com.miretra.seaview.RepositoryProxy;
import com.miretra.util.recents.RecentsList;
import com.miretra.widgets.actions.ActionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Editable combo of the recently used repositories: the user picks one or types a folder or a URL.
 * A button beside it can run a handler (e.g. "new repository"); the list is read again afterwards.
 */
public class RepositoryChooser extends JPanel {

	private final RecentsList recents;
	private final JComboBox combo = new JComboBox();
	private JButton button;
	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();
	/**
	 * True only inside refreshItems, so the action events caused by removeAllItems and addItem are
	 * not passed on to the listeners.
	 */
	private boolean filling;

	public RepositoryChooser(SeaviewEnvironment environment, final ActionHandler handler) {
		this(environment.getRepositories());
		if (handler != null) {
			button = new JButton("New...");
			button.addActionListener(e -> {
				// When the handler has an Action, setAction below makes the button run it, so
				// perform is called here only when there is none; the reload and notification
				// happen in both cases.
				if (handler.getAction() == null)
					handler.perform(null);
				refreshItems();
				fireChanged();
			});
			if (handler.getAction() != null)
				button.setAction(handler.getAction());
			add(button, BorderLayout.EAST);
		}
	}

	public RepositoryChooser(RecentsList recents, Icon icon) {
		this(recents);
		if (icon != null)
			add(new JLabel(icon), BorderLayout.WEST);
	}

	/**
	 * Both public constructors start here: a BorderLayout with a 4-pixel horizontal gap, and the
	 * combo in the centre.
	 */
	private RepositoryChooser(RecentsList recents) {
		super(new BorderLayout(4, 0));
		this.recents = recents;
		combo.setEditable(true);
		combo.setMaximumRowCount(10);
		add(combo, BorderLayout.CENTER);
		refreshItems();
		combo.addActionListener(e -> {
			if (!filling)
				fireChanged();
		});
		// The width is left practically unbounded and the height is pinned to the preferred
		// height, so a layout that honours maximum sizes stretches the panel only sideways.
		setMaximumSize(new Dimension(10000, getPreferredSize().height));
	}

	/** Fills the combo from the recents list, keeping the first (most recent) one selected. */
	public void refreshItems() {
		filling = true;
		try {
			combo.removeAllItems();
			// A null recents list gives an empty combo, and null entries are skipped.
			for (int i = 0; recents != null && i < recents.size(); i++) {
				if (recents.get(i) != null)
					combo.addItem(recents.get(i));
			}
		} finally {
			filling = false;
		}
	}

	/**
	 * The chosen repository: a recent one, or the typed text as a URL ("http..."/"file:...") or a
	 * folder path. Null when nothing is chosen or the text is no URL.
	 */
	public RepositoryProxy getRepositoryProxy() {
		Object item = combo.getSelectedItem();
		if (item instanceof RepositoryProxy)
			return (RepositoryProxy) item;
		// Blank typed text counts as no choice.
		if (item == null || item.toString().trim().length() == 0)
			return null;
		String text = item.toString().trim();
		// Typed text equal to the string form of a listed item picks that item instead of building
		// a new proxy.
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (text.equals(combo.getItemAt(i).toString()))
				return (RepositoryProxy) combo.getItemAt(i);
		}
		try {
			URL url = text.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:/.*") ? new URL(text) : new File(text).getAbsoluteFile().toURI().toURL();
			return new RepositoryProxy(url);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/** Same as {@link #getRepositoryProxy()}. */
	public RepositoryProxy getSelectedRepository() {
		return getRepositoryProxy();
	}

	/** Selects the repository, adding it to the combo when it is not listed. */
	public void setRepositoryProxy(RepositoryProxy rp) {
		// The lookup uses equals on the default combo model; an unlisted repository is put first
		// so that it shows at the top.
		if (rp != null && ((javax.swing.DefaultComboBoxModel) combo.getModel()).getIndexOf(rp) < 0)
			combo.insertItemAt(rp, 0);
		// Setting the selection fires an action event, and because filling is false the listeners
		// hear of it.
		combo.setSelectedItem(rp);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		combo.setEnabled(enabled);
		if (button != null)
			button.setEnabled(enabled);
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	private void fireChanged() {
		ChangeEvent e = new ChangeEvent(this);
		// Iterating over a copy lets a listener add or remove listeners during notification
		// without a ConcurrentModificationException.
		for (ChangeListener l : new ArrayList<ChangeListener>(listeners))
			l.stateChanged(e);
	}
}
