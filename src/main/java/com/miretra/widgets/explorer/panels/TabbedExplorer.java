/*
 * Holds the explorer's table panels in tabs under a header that has a title and a scope chooser.
 * When the host reports new content, contentChanged rebuilds the chooser from the host's scopes,
 * returns to the whole content and sets the title again. setScope passes the chosen scope to every
 * panel added so far, and addPanel gives a panel added later the current scope. The host's
 * selection is read from whichever tab is showing.
 */
package com.miretra.widgets.explorer.panels;

import com.miretra.foundation.graph.GraphScope;
import com.miretra.widgets.explorer.ExplorerHost;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The lists of an explorer in tabs. Each time its host's content changes, the scopes of the new
 * content are offered (by default in a chooser above the tabs) and the lists show the whole
 * content again. Subclasses may offer the scopes otherwise by overriding the scope hooks.
 */
public class TabbedExplorer implements ExplorerHost.Listener {

	/**
	 * This is always item 0 of the chooser. Any chosen item that is not a GraphScope, this one
	 * included, means no scope.
	 */
	private static final String ALL = "All items";

	private final ExplorerHost explorerHost;

	private final JTabbedPane tabs = new JTabbedPane();

	private final JPanel component = new JPanel(new BorderLayout());

	private final JLabel title = new JLabel();

	private final JComboBox<Object> scopeChooser = new JComboBox<Object>();

	private final List<TablePanel> panels = new ArrayList<TablePanel>();

	/**
	 * Null means the whole content; it is kept so that panels added later start with the same
	 * scope.
	 */
	private GraphScope scope;

	/**
	 * @param scoped whether the explorer shows its title and a chooser of the scopes above its
	 *            tabs
	 */
	public TabbedExplorer(ExplorerHost host, boolean scoped) {
		this.explorerHost = host;
		explorerHost.addListener(this);
		// An empty panel list yields an empty selection, because getActivePanel would fail when
		// there are no panels.
		host.getSelectionState().setSource(() -> panels.isEmpty() ? java.util.Collections.emptyList()
				: getActivePanel().getSelection());
		JPanel header = new JPanel(new BorderLayout(4, 0));
		header.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		header.add(title, BorderLayout.CENTER);
		header.add(scopeChooser, BorderLayout.EAST);
		header.setVisible(scoped);
		scopeChooser.addItem(ALL);
		scopeChooser.addActionListener(e -> {
			Object chosen = scopeChooser.getSelectedItem();
			GraphScope s = chosen instanceof GraphScope ? (GraphScope) chosen : null;
			// The reference comparison skips the reload when the chooser fires for the scope
			// already in force, e.g. when selectDefaultScope selects item 0 while the scope is
			// already null.
			if (s != scope)
				setScope(s);
		});
		component.add(header, BorderLayout.NORTH);
		component.add(tabs, BorderLayout.CENTER);
	}

	public void addPanel(TablePanel panel, String tabTitle) {
		panels.add(panel);
		tabs.addTab(tabTitle, panel.getComponent());
		panel.setScope(scope);
	}

	public Component getComponent() {
		return component;
	}

	public JTabbedPane getTabbedPane() {
		return tabs;
	}

	/** The list of the tab shown. */
	public TablePanel getActivePanel() {
		// The tabbed pane reports -1 when no tab is selected, and clamping to 0 then returns the
		// first panel; at least one panel must have been added.
		return panels.get(Math.max(0, tabs.getSelectedIndex()));
	}

	/** What the explorer shows: its host, with the selection. */
	public ExplorerHost getView() {
		return explorerHost;
	}

	@Override
	public void contentChanged(ExplorerHost h) {
		clearScopeItems();
		for (GraphScope s : explorerHost.getScopes())
			addScopeItem(s);
		refreshItems();
		// This runs after the items are refilled, so index 0 is selected in the fresh list; its
		// setScope(null) also reloads every panel.
		selectDefaultScope();
		getTitle();
	}

	/** Shows the scopes offered: the chooser is enabled when there is a scope to choose. */
	protected void refreshItems() {
		scopeChooser.setEnabled(scopeChooser.getItemCount() > 1);
	}

	/** Drops the scopes offered, but for the whole content. */
	protected void clearScopeItems() {
		// Index 0 is the whole-content item and is kept, so the chooser is never empty and an item
		// count of 1 means there is no scope to offer.
		while (scopeChooser.getItemCount() > 1)
			scopeChooser.removeItemAt(1);
	}

	/** Shows the name of what is explored, and of the scope, as the title. */
	protected void getTitle() {
		String subject = explorerHost.getSubject() == null ? "" : explorerHost.getSubject().getName(true);
		title.setText(scope == null ? subject : subject + ": " + scope);
	}

	/** Offers a scope. */
	protected void addScopeItem(GraphScope s) {
		scopeChooser.addItem(s);
	}

	/** Shows the whole content. */
	protected void selectDefaultScope() {
		scopeChooser.setSelectedIndex(0);
		setScope(null);
	}

	/** Limits the lists to the scope (null for the whole content). */
	protected void setScope(GraphScope s) {
		scope = s;
		for (TablePanel panel : panels)
			panel.setScope(s);
		getTitle();
	}
}
