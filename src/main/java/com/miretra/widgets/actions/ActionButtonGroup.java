/*
 * Links several Swing button groups so that one choice shows in all of them; each group pairs its
 * buttons with values. A root group keeps a list of itself and of every group made from it.
 * Clicking any member button sends its value to the root, which selects the matching button in
 * each linked group. The root then either runs the value as an ActionHandler or passes it to its
 * SelectionListener.
 */
package com.miretra.widgets.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

public class ActionButtonGroup extends ButtonGroup implements ActionListener {

	private class GroupEntry {

		GroupEntry(AbstractButton button, Object value) {
			this.button = button;
			this.value = value;
		}

		private final AbstractButton button;
		private final Object value;
	}

	public ActionButtonGroup(SelectionListener listener) {
		entries = new ArrayList();
		this.listener = listener;
		// A root is its own root and the first member of its children list.
		root = this;
		children = new ArrayList();
		children.add(this);
	}

	public ActionButtonGroup(ActionButtonGroup root) {
		entries = new ArrayList();
		this.root = root;
		listener = null;
		children = null;
		// The given group must be a root, since only a root holds a children list.
		root.children.add(this);
	}

	public final boolean isRoot() {
		return this == root;
	}

	public final int size() {
		return entries.size();
	}

	private final GroupEntry entryAt(int i) {
		return (GroupEntry) entries.get(i);
	}

	public final AbstractButton getButton(int i) {
		return entryAt(i).button;
	}

	public final Object getEntryValue(int i) {
		return entryAt(i).value;
	}

	public final int getItemCount() {
		return size();
	}

	/** The value added with the i-th button. */
	public final Object getItem(int i) {
		return getEntryValue(i);
	}

	public final Object getValue(int i) {
		return getEntryValue(i);
	}

	public final void addButton(AbstractButton button, Object value) {
		add(button, value);
	}

	/** Brings this group's buttons in line with the root's selection, once the root has one. */
	public void updateSelection() {
		// Guards restoreSelection: with no root selection it would look up null, which matches no
		// entry and throws.
		if (root.getSelectedValue() != null)
			restoreSelection();
	}

	public final void add(AbstractButton button, Object value) {
		super.add(button);
		// Clicks reach actionPerformed, which starts the shared selection.
		button.addActionListener(this);
		entries.add(new GroupEntry(button, value));
		javax.swing.Action action = button.getAction();
		if (action != null && (action instanceof HandlerAction))
			((HandlerAction) action).attachHandler(HandlerSource.current());
	}

	private final GroupEntry findEntryByButton(AbstractButton abstractbutton) {
		Iterator iterator = entries.iterator();
		do {
			if (!iterator.hasNext())
				break;
			GroupEntry entry = (GroupEntry) iterator.next();
			if (entry.button == abstractbutton)
				return entry;
		} while (true);
		throw new IllegalArgumentException("Passed button does not belong to this group!");
	}

	private final GroupEntry findEntryByValue(Object obj) {
		Iterator iterator = entries.iterator();
		do {
			if (!iterator.hasNext())
				break;
			GroupEntry entry = (GroupEntry) iterator.next();
			// Exceptions from equals are ignored, so an entry whose value is null never matches.
			try {
				if (entry.value.equals(obj))
					return entry;
			} catch (Exception e) {
			}
		} while (true);
		throw new IllegalArgumentException("Passed object " + obj + " does not belong to this group!");
	}

	public Object getSelectedValue() {
		for (int i = 0; i < size(); i++)
			if (getButton(i).isSelected())
				return getEntryValue(i);

		return null;
	}

	// Selects the value in every group linked to the root, then performs or reports it
	public void select(Object obj) {
		// Every linked group, the root included, must hold the value; otherwise findEntryByValue
		// throws and neither the handler nor the listener runs.
		Iterator iterator = root.children.iterator();
		do {
			if (!iterator.hasNext())
				break;
			ActionButtonGroup hwbuttongroup = (ActionButtonGroup) iterator.next();
			hwbuttongroup.selectValue(obj);
		} while (true);
		// A value that is an ActionHandler runs with a null action instead of reaching the
		// listener.
		if (obj instanceof ActionHandler)
			((ActionHandler) obj).perform(null);
		else
			root.listener.onSelect(obj);
	}

	public void restoreSelection() {
		if (!isRoot())
			selectValue(root.getSelectedValue());
	}

	private void selectValue(Object obj) {
		findEntryByValue(obj).button.setSelected(true);
	}

	public final void actionPerformed(ActionEvent actionevent) {
		// A button outside this group throws IllegalArgumentException here.
		GroupEntry entry = findEntryByButton((AbstractButton) actionevent.getSource());
		root.select(entry.value);
	}

	private final List entries;
	private final List children;
	private final SelectionListener listener;
	private final ActionButtonGroup root;
}
