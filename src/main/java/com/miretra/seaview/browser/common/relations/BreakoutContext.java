/*
 * Holds the pair a breakout shows and passes every change to the SplitViewPanel, whose
 * setRelationship redraws its trees and table; the two header labels are then set from the pair.
 * reset and refresh act only on the tree panel. The nested Options holds the active-only toggle,
 * which switches the tree panel's mode and shows the pair again. ToolbarBinding turns any list of
 * such toggles into tool bar buttons.
 */
package com.miretra.seaview.browser.common.relations;

import com.miretra.foundation.hiView.PairBase;
import com.miretra.foundation.hiView.Scope;
import com.miretra.widgets.actions.ButtonFactory;
import com.miretra.widgets.actions.ToggleAction;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * What a breakout view shows: the pair of items whose dependencies it breaks out, a header naming
 * each end, and how its trees are drawn (flattened to a scope, or limited to the items taking part
 * in the pair).
 */
public class BreakoutContext {

	private final SplitViewPanel view;

	/**
	 * Indexed by end, 0 and 1, the same way getHeader and updateHeaders use them.
	 */
	private final JLabel[] headers = { new JLabel(), new JLabel() };

	private final Options options = new Options();

	private PairBase pair;

	BreakoutContext(SplitViewPanel view) {
		this.view = view;
	}

	/** The label naming one end (0: the items that use, 1: the items used). */
	public JComponent getHeader(byte end) {
		// end must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
		return headers[end];
	}

	public Options getOptions() {
		return options;
	}

	/** The pair shown, or null. */
	public PairBase getPair() {
		return pair;
	}

	/** Shows the pair (null for none) in the trees and the table. */
	public void setPair(PairBase pair) {
		this.pair = pair;
		view.setRelationship(pair);
		updateHeaders();
	}

	/** Drops what was narrowed by selecting in the trees. */
	public void reset() {
		view.getTreePanel().reset();
		updateHeaders();
	}

	/** Gathers the pair's dependencies again (after the model's structure changed) and shows them. */
	public void rebuild() {
		// A null pair is still passed on to the view, so the view is cleared.
		if (pair != null)
			pair.refresh();
		view.setRelationship(pair);
		updateHeaders();
	}

	/** Shows the dependencies narrowed in the trees again, without rebuilding the trees. */
	public void refresh() {
		view.getTreePanel().refresh();
	}

	/**
	 * Flattens the trees: the items of the scope are listed directly below the top of each tree,
	 * without the containers between; null shows the full hierarchy.
	 *
	 * @param keepTrees true to leave the trees as they are until the next rebuild
	 */
	public void setFlattening(Scope scope, boolean keepTrees) {
		view.getTreePanel().setFlattening(scope);
		// Without keepTrees the pair is shown again at once, because the tree panel's flattening
		// only takes effect with the next relation it is given.
		if (!keepTrees)
			view.setRelationship(pair);
	}

	private void updateHeaders() {
		for (byte end = 0; end < 2; end++)
			headers[end].setText(pair == null ? "" : (end == 0 ? "From: " : "To: ") + pair.getLabel(end));
	}

	/** The options of the breakout's trees, as on/off actions. */
	public class Options {

		private final ToggleAction activeOnly = new ToggleAction("Breakout items only");

		Options() {
			activeOnly.putValue(javax.swing.Action.SHORT_DESCRIPTION,
					"Show only the items taking part in the dependencies broken out");
			activeOnly.addToggleListener(new com.miretra.widgets.actions.ToggleListener() {
				@Override
				public void applyVisibility(javax.swing.Action action, boolean on) {
					view.getTreePanel().setActiveOnly(on);
					// Reshown because the tree panel reads the setting only when a relation is
					// set.
					view.setRelationship(pair);
				}
			});
		}

		public List<ToggleAction> getEntries() {
			return List.of(activeOnly);
		}
	}

	/** Puts a button for each option on a tool bar. */
	public class ToolbarBinding {

		private final JComponent bar;

		public ToolbarBinding(JComponent bar) {
			this.bar = bar;
		}

		public void bind(List<ToggleAction> entries) {
			ButtonFactory buttons = new ButtonFactory();
			for (ToggleAction entry : entries)
				bar.add(buttons.createButton(entry));
		}
	}
}
