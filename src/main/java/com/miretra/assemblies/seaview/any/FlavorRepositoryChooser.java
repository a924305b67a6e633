/*
 * An editable combo box of recently used flavor repositories that reports changes to registered
 * ChangeListeners. Its items are the display strings of the RecentsList entries, rebuilt by
 * refreshItems. Choosing or typing an entry fires the action listener, which rebuilds the selected
 * RepositoryLocation and notifies listeners. Each RepositoryLocation created here carries this
 * chooser as its ProjectListener. A successful openRepository therefore calls onAdded, which moves
 * that repository to the front of the recents list and refreshes the items.
 */
package com.miretra.assemblies.seaview.any;

import com.miretra.logging.HeadwayLogger;
import com.miretra.util.recents.RecentsList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Combo box field for capturing a repository location.
 *
 */
public class FlavorRepositoryChooser extends JPanel implements ProjectListener {
	private final RecentsList recents;
	private final JComboBox urlCombo;
	private final List changeListeners = new ArrayList();
	private final ActionListener actionListener;
	private RepositoryLocation selected = null;


	public FlavorRepositoryChooser(RecentsList recents) {
		this.recents = recents;

		urlCombo = new JComboBox();
		urlCombo.setEditable(true);
		urlCombo.setMaximumRowCount(10);

		setLayout(new BorderLayout());
		add(urlCombo, BorderLayout.NORTH);
		
		// Caps the height at the preferred height while allowing a very wide width, so layouts
		// that honour the maximum size only stretch it horizontally.
		setMaximumSize(new Dimension(10000, getPreferredSize().height));

		actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				notifyListeners();
			}
		};

		urlCombo.addActionListener(actionListener);

		refreshItems();


	}


	/**
	 * A malformed entry is only logged and leaves the previous selection in place, but listeners
	 * are still notified.
	 */
	public void notifyListeners() {
		try {
			RepositoryLocation item = getSelectedRepository();
			if (item != selected) {
				selected = item;
			}
		}
		catch (MalformedURLException e) {
			HeadwayLogger.info(" Malformed URL Exception thrown");
		}

		for (int i = 0; i < changeListeners.size(); i++) {
			((ChangeListener)changeListeners.get(i)).stateChanged(new ChangeEvent(this));
		}
	}


	@Override
	public void onAdded(final RepositoryLocation repo) {
		HeadwayLogger.info("Connection to flavor repo ok - " + repo.toString());

		// onAdded can arrive from the thread that opened the repository, so the recents list and
		// the combo are updated on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				recents.prioritize(repo);
				refreshItems();
			}
		});
	}


	@Override
	public void onRemoved(RepositoryLocation repo) {
		HeadwayLogger.info("Connection to flavor repo failed - " + repo.getText());
	}


	public void addChangeListener(ChangeListener listener) {
		changeListeners.add(listener);
	}


	public void refreshItems() {
		// Detached while rebuilding, so that clearing and adding items, which change the combo's
		// selection, do not notify listeners. The finally block reattaches it even if the rebuild
		// throws.
		urlCombo.removeActionListener(actionListener);

		try {
			urlCombo.removeAllItems();
			// the combo box is a copy of the recents list
			for (int i = 0; i < recents.size(); i++) {
				RepositoryLocation pos = (RepositoryLocation)recents.get(i);
				if (pos != null) urlCombo.addItem(pos.toString());
			}
		}
		finally {
			urlCombo.addActionListener(actionListener);
		}
	}


	/**
	 * Returns null when nothing is selected; otherwise a new location is built from the item text
	 * on every call.
	 */
	public RepositoryLocation getSelectedRepository() throws MalformedURLException {
		if (urlCombo.getSelectedItem() != null) {
			return new RepositoryLocation(urlCombo.getSelectedItem().toString(), this);
		} else {
			return null;
		}
	}


	public String getSelectedText() {
		return urlCombo.getSelectedItem().toString();
	}
}
