/*
 * Keeps a registry of DiagramActions for one LayeringView. It refreshes their Swing enabled state
 * whenever the view's selection changes and after each action runs. Each DiagramAction wraps an
 * AbstractAction whose actionPerformed calls perform. CellAction's perform builds a LayeringEdit
 * and executes it through the model's commands, showing any rejection in a dialog.
 */
package com.miretra.widgets.layering.actions;

import com.miretra.foundation.layering.LayeringEdit;
import com.miretra.foundation.layering.LayeringElement;
import com.miretra.foundation.layering.Model;
import com.miretra.widgets.actions.ActionText;
import com.miretra.widgets.actions.UiContext;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * The base of the action sets of a diagram view. Each {@link DiagramAction} made by a set is a
 * Swing action ({@link DiagramAction#getValues()}) whose enabled state follows the selection of the
 * view; a {@link CellAction} runs an edit on the diagram as an undoable command.
 */
public abstract class LayeringAction {

	/** The view the actions work on. */
	protected final LayeringView panel;
	/** Gives the actions their texts and icons. */
	protected final UiContext bundle;
	/** Told when an action changed what the view shows. */
	protected final UiContext updater;
	/** Places the nodes of the view again after an option that changes their sizes. */
	protected final NodePlacer refresher;

	/**
	 * Every DiagramAction adds itself here when constructed; nothing here removes one.
	 */
	private final List<DiagramAction> actions = new ArrayList<DiagramAction>();

	protected LayeringAction(LayeringView panel, NodePlacer baseNodePlacer, UiContext uiContext) {
		this.panel = panel;
		this.refresher = baseNodePlacer;
		this.bundle = uiContext;
		// Both roles are served by the same UiContext.
		this.updater = uiContext;
		// Each selection change in the view refreshes every action's enabled state.
		panel.addSelectionListener(e -> updateActions());
	}

	/**
	 * Brings the enabled state of every action up to date with the selection of the view.
	 */
	public void updateActions() {
		// The selection is reduced to diagram elements before the actions judge it.
		LayeringElement[] selection = panel.getSelectedElements().toArray(new LayeringElement[0]);
		for (DiagramAction a : actions)
			a.updateEnabled(selection);
	}

	/**
	 * An action on the diagram of the view.
	 */
	public abstract class DiagramAction {

		private final AbstractAction values;

		protected DiagramAction(ActionText text) {
			values = new AbstractAction(text.getName(), text.getIcon()) {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Enabled states are refreshed after every run, since the action may have
					// changed the diagram or the selection.
					perform(this);
					updateActions();
				}
			};
			// Registration and the first enabled state happen here, so an action is up to date the
			// moment it exists.
			actions.add(this);
			updateEnabled(panel.getSelectedElements().toArray(new LayeringElement[0]));
		}

		/**
		 * The Swing action that shows this action in menus and toolbars.
		 */
		public Action getValues() {
			return values;
		}

		public void setEnabled(boolean enabled) {
			values.setEnabled(enabled);
		}

		public boolean isEnabled() {
			return values.isEnabled();
		}

		/**
		 * Enables the action for the selected elements; by default whenever the view shows a diagram.
		 */
		protected void updateEnabled(LayeringElement[] target) {
			// By default an action is enabled exactly when the view has a model, whatever is
			// selected.
			setEnabled(panel.getModel() != null);
		}

		/**
		 * Performs the action, shown to the user as the given Swing action.
		 */
		public abstract void perform(Action a);
	}

	/**
	 * An action that runs an edit on the diagram, as an undoable command.
	 */
	public abstract class CellAction extends DiagramAction {

		protected CellAction(ActionText text) {
			super(text);
		}

		/**
		 * The edit to run, for the current selection.
		 */
		protected abstract LayeringEdit createEdit();

		@Override
		public void perform(Action a) {
			Model model = panel.getModel();
			// Without a diagram there is nothing to edit.
			if (model == null) return;
			LayeringEdit edit;
			try {
				edit = createEdit();
			} catch (IllegalArgumentException x) {
				JOptionPane.showMessageDialog(panel, x.getMessage(), (String) a.getValue(Action.NAME),
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// A non-null result is the command's error text, shown the same way.
			String error = model.getCommands().execute(edit);
			if (error != null)
				JOptionPane.showMessageDialog(panel, error, (String) a.getValue(Action.NAME),
						JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
