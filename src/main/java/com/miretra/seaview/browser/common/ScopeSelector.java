/*
 * Shows a label beside a combo box that lists the open model's root, followed by every node at any
 * depth that the current scope matches, and reports user choices to registered ChangeListeners.
 * fill rebuilds the list whenever the scope changes, a model opens or closes, or an update reports
 * a structural change. After a rebuild the previous choice is selected again if the same object is
 * still listed. The filling flag is set around each rebuild, so the combo's own action events from
 * setModel and setSelectedItem are not forwarded as choices. modelOpened fires one event itself
 * instead.
 */
package com.miretra.seaview.browser.common;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ModelContext;
import com.miretra.foundation.hiView.ModelNode;
import com.miretra.foundation.hiView.Scope;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.ViewUpdate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * A labelled combo box listing the items of the open model that a scope matches (e.g. its
 * modules), with the model itself first. Choosing an item tells the change listeners, with this
 * selector as the event source.
 */
public class ScopeSelector extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw combo whose items are ModelNode objects, which the renderer below shows by qualified
	 * name rather than by toString.
	 */
	private final JComboBox combo = new JComboBox();

	private final EventListenerList listeners = new EventListenerList();

	private Scope scope = Scope.DEFAULT;

	private ModelContext model;

	/** Set while the combo is refilled, so that the refill is not told as a choice. */
	private boolean filling;

	public ScopeSelector(RegionalController controller, String label) {
		super(new BorderLayout());
		JLabel title = new JLabel(label);
		title.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
		add(title, BorderLayout.WEST);
		add(combo, BorderLayout.CENTER);
		combo.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				// ModelNode items are drawn by getQualifiedName(false), and any other value goes
				// to the default renderer unchanged.
				Object text = value instanceof ModelNode ? ((ModelNode) value).getQualifiedName(false) : value;
				return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
			}
		});
		// Every action event of the combo arrives here, including those that setModel causes
		// during fill, and the filling flag filters those out.
		combo.addActionListener(e -> {
			if (!filling)
				fireStateChanged();
		});
	}

	/** The scope whose items are offered; the list is made again for the open model. */
	public void setScope(Scope scope) {
		this.scope = scope;
		fill();
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(ChangeListener.class, l);
	}

	/** The chosen item, or null when no model is open. */
	public ModelNode getSelectedNode() {
		// Null when the combo is empty; otherwise DefaultComboBoxModel starts on its first
		// element, the root, unless fill restored an earlier choice.
		return (ModelNode) combo.getSelectedItem();
	}

	public void modelOpened(ModelContext context) {
		this.model = context;
		fill();
		// Fired explicitly because fill suppressed its own events, so listeners learn about the
		// new model's selection.
		fireStateChanged();
	}

	public void modelClosed(ModelContext context) {
		this.model = null;
		// Unlike modelOpened, this fires no change event; getSelectedNode now returns null.
		fill();
	}

	/** A changed structure lists the items again, keeping the chosen one when it is still there. */
	public void modelUpdated(ModelContext context, ViewUpdate update) {
		this.model = context;
		if (update.hasStructureChanged())
			fill();
		else
			combo.repaint();
	}

	private void fill() {
		// Read before setModel replaces the model; restoring it relies on List.contains finding an
		// equal node in the new list.
		Object chosen = combo.getSelectedItem();
		List<ModelNode> items = new ArrayList<ModelNode>();
		if (model != null) {
			HiViewObject root = model.getRootNode();
			// The root is always first, whether or not the scope matches it.
			items.add(root);
			collect(root, items);
		}
		filling = true;
		try {
			combo.setModel(new DefaultComboBoxModel(items.toArray()));
			// For example, with items [root, A, B] and B chosen before, B is selected again; if B
			// is gone, the root stays selected.
			if (chosen != null && items.contains(chosen))
				combo.setSelectedItem(chosen);
		} finally {
			// Reset in finally so that an exception during the rebuild cannot leave later user
			// choices silenced.
			filling = false;
		}
	}

	private void collect(ModelNode node, List<ModelNode> items) {
		for (Object child : node.getChildren()) {
			// Matches are added in depth-first pre-order. The recursion enters every child,
			// matching or not, so a match below a non-matching node is still listed.
			if (child instanceof HiViewObject && scope.matches((HiViewObject) child))
				items.add((ModelNode) child);
			collect((ModelNode) child, items);
		}
	}

	private void fireStateChanged() {
		// A single event, with this selector as its source, is shared by all listeners.
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener l : listeners.getListeners(ChangeListener.class))
			l.stateChanged(event);
	}
}
