/*
 * Filters the language pack's view roots into the hierarchies a windowlet offers and makes one
 * toggle for each, so only one can be on at a time. A click on a toggle and a call to select take
 * the same path, so the listener hears of both.
 */
package com.miretra.seaview.browser.common;

import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.widgets.actions.SelectionListener;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;

/**
 * The hierarchies a windowlet can show, from the product's view roots, each with a toggle of its
 * own for the header panel. Flat views are offered only when accepted; a named hierarchy narrows the
 * choice to that one. Selecting one (by its toggle or {@link #select(ViewRoot)}) tells the listener.
 */
public class HierarchySelector {

	private final List<ViewRoot> hierarchies = new ArrayList<ViewRoot>();

	private final List<JToggleButton> toggles = new ArrayList<JToggleButton>();

	private final SelectionListener listener;

	public HierarchySelector(BrowserController controller, SelectionListener listener, boolean acceptFlat, String name) {
		this.listener = listener;
		// Grouping makes the toggles exclusive: selecting one deselects the others.
		ButtonGroup group = new ButtonGroup();
		for (final ViewRoot root : controller.getClientContext().getLanguagePack().getViewRoots()) {
			// A non-null name keeps only the roots whose name is exactly equal to it; null keeps
			// them all.
			if (name != null && !name.equals(root.getName()))
				continue;
			// Roots whose factory is not hierarchical are dropped unless acceptFlat is set.
			if (!acceptFlat && !root.getFactory().isHierarchical())
				continue;
			// hierarchies and toggles are appended together, so one index means the same root in
			// both lists.
			hierarchies.add(root);
			JToggleButton toggle = new JToggleButton(root.getName());
			toggle.setFocusable(false);
			toggle.addActionListener(e -> select(root));
			group.add(toggle);
			toggles.add(toggle);
		}
	}

	public int getHierarchyCount() {
		return hierarchies.size();
	}

	public ViewRoot getHierarchy(int index) {
		return hierarchies.get(index);
	}

	/** The toggle of the hierarchy at the index. */
	public Component getComponent(int index) {
		return toggles.get(index);
	}

	/** Makes the hierarchy the selected one and tells the listener. */
	public void select(ViewRoot root) {
		int index = hierarchies.indexOf(root);
		// A root not offered here selects no toggle, but the listener is still told of it.
		if (index >= 0)
			toggles.get(index).setSelected(true);
		listener.onSelect(root);
	}
}
