/*
 * Keeps the chooser, the active configuration and the table in step. Choosing in the combo calls
 * select, which records the active configuration, moves the combo without triggering itself again,
 * loads the table and fires SELECTED. Edit mode only toggles table editing and fires EDIT_STARTED
 * or EDIT_ENDED. Saving copies the table's data model into a new or existing configuration of the
 * MetricList, and deleting removes the active one; each fires LIST_CHANGED and then selects the
 * result. Listeners are called synchronously, in the order they were added.
 */
package com.miretra.seaview.metrics.config;

import com.miretra.widgets.actions.ActionHandler;
import com.miretra.widgets.actions.CheckAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

/**
 * The XS configuration editor: a chooser of the configurations of a {@link MetricList} over a
 * table of the one chosen. In edit mode the table edits a copy of it, which can be saved under a
 * name; listeners hear of each change as a {@link ConfigEvent}.
 */
public class ConfigSet extends JPanel {

	/**
	 * Shared with the table and the action classes; the chooser lists the configurations in the
	 * same order.
	 */
	final MetricList metrics;

	final XSConfigTable table;

	private final JComboBox<MetricConfig> chooser = new JComboBox<MetricConfig>();

	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

	private final Action editAction = new EditAction();

	/**
	 * Null until select is first called.
	 */
	private MetricConfig active;

	private boolean editMode = false;

	/** Set while the chooser is brought in line with the configuration chosen, so it does not choose again. */
	private boolean updating = false;

	/**
	 * @param owner the window the editor's dialogs (colour chooser, names) show over
	 * @param metrics the configurations and the metrics they set thresholds on
	 */
	public ConfigSet(Component owner, MetricList metrics) {
		super(new BorderLayout());
		this.metrics = metrics;
		this.table = new XSConfigTable(owner, this, false);
		for (int i = 0; i < metrics.size(); i++) {
			chooser.addItem(metrics.get(i));
		}
		// Added after the items, so the automatic selection of the first item added causes no
		// select; active stays null and the table stays empty until a caller selects, even though
		// the combo shows the first configuration.
		chooser.addActionListener(e -> {
			MetricConfig c = (MetricConfig) chooser.getSelectedItem();
			// Choosing the active configuration again does nothing, and updating blocks the event
			// that select's own setSelectedItem fires.
			if (!updating && c != null && c != active)
				select(c);
		});
		add(chooser, BorderLayout.NORTH);
		add(table.createScrollPane(), BorderLayout.CENTER);
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	/** Tells every listener of the change. */
	public void fireChange(ConfigEvent e) {
		// Iterating over a copy lets a listener add listeners while being notified.
		for (ChangeListener l : new ArrayList<ChangeListener>(listeners))
			l.stateChanged(e);
	}

	/** Shows the configuration (its values in the table) and tells the listeners it was chosen. */
	public void select(MetricConfig config) {
		// Set before the combo moves, so the event fired by the move also sees c == active.
		active = config;
		updating = true;
		try {
			chooser.setSelectedItem(config);
		} finally {
			updating = false;
		}
		// The table is loaded before the listeners hear SELECTED, so they can read getSource
		// straight away.
		table.setMetricConfig(config);
		fireChange(new ConfigChange(this, config, ConfigEvent.SELECTED));
	}

	/** The configuration chosen. */
	public MetricConfig getActive() {
		return active;
	}

	/** The configuration as the table shows it, with the edits made to it. */
	public MetricConfig getSource() {
		return table.getDataModel();
	}

	public boolean isEditMode() {
		return editMode;
	}

	/** Enters or leaves edit mode; the edits made stay shown (and in {@link #getSource()}) after. */
	public void setEditMode(boolean on) {
		// Asking for the current mode again fires nothing.
		if (on == editMode)
			return;
		editMode = on;
		table.setEditable(on);
		fireChange(new ConfigEvent(this, on ? ConfigEvent.EDIT_STARTED : ConfigEvent.EDIT_ENDED));
	}

	/** Turns edit mode on and off: on when the check box item run is checked, else the other way. */
	public Action getEditAction() {
		return editAction;
	}

	/** The handler saving the configuration shown under a name the user gives, enabled in edit mode. */
	public ActionHandler createSaveAction(CheckAction action) {
		return new SaveAction(action);
	}

	/** The handler deleting the configuration chosen, enabled while another one is left. */
	public ActionHandler createDeleteAction(CheckAction action) {
		return new DeleteAction(action);
	}

	private class EditAction extends AbstractAction {

		EditAction() {
			super("Edit mode");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// A toggle button's selected state wins, so a check box item and editMode cannot drift
			// apart; any other source just flips the mode.
			if (e.getSource() instanceof AbstractButton)
				setEditMode(((AbstractButton) e.getSource()).isSelected());
			else
				setEditMode(!editMode);
		}
	}

	private class SaveAction extends XSConfigEditor {

		SaveAction(CheckAction action) {
			super(action, ConfigSet.this);
		}

		@Override
		protected boolean isConfigured() {
			return isEditMode();
		}

		@Override
		public void perform(Action action) {
			// The active configuration's name is offered as the default, so saving over it takes
			// one confirmation.
			String name = JOptionPane.showInputDialog(ConfigSet.this, "Name of the configuration:",
					active != null ? active.getName() : "");
			// Cancel (null) or a blank name abandons the save.
			if (name == null || name.trim().length() == 0)
				return;
			name = name.trim();
			MetricConfig config = metrics.findConfig(name);
			// An existing configuration with that name is overwritten only after the user
			// confirms.
			if (config != null) {
				if (JOptionPane.showConfirmDialog(ConfigSet.this, "Replace the configuration \"" + name + "\"?",
						title.getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
					return;
			}
			else {
				// A new configuration starts with the list's metrics and is appended to both the
				// list and the chooser.
				config = new MetricConfig(metrics);
				metrics.add(config);
				chooser.addItem(config);
			}
			// Copy first, then rename: copyFrom also copies the name. Saving the edits of
			// "Default" as "Strict" would otherwise keep the name "Default".
			config.copyFrom(getSource());
			config.setName(name);
			// The item object is unchanged, so the combo is repainted to show the new name.
			chooser.repaint();
			// LIST_CHANGED comes before select, so listeners can write the file before they hear
			// SELECTED.
			fireChange(new ConfigChange(ConfigSet.this, config, ConfigEvent.LIST_CHANGED));
			select(config);
		}
	}

	private class DeleteAction extends XSConfigEditor {

		DeleteAction(CheckAction action) {
			super(action, ConfigSet.this);
		}

		@Override
		protected boolean isConfigured() {
			// With one configuration left, delete is off, so the list never becomes empty; perform
			// checks this again.
			return metrics.size() > 1;
		}

		@Override
		public void perform(Action action) {
			MetricConfig config = active;
			if (config == null || metrics.size() < 2)
				return;
			if (JOptionPane.showConfirmDialog(ConfigSet.this, "Delete the configuration \"" + config.getName() + "\"?",
					title.getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return;
			metrics.remove(config);
			// Removing the selected item makes the combo select another one and fire, which would
			// otherwise call select; the explicit select below does it instead.
			updating = true;
			try {
				chooser.removeItem(config);
			} finally {
				updating = false;
			}
			fireChange(new ConfigChange(ConfigSet.this, config, ConfigEvent.LIST_CHANGED));
			// After a deletion the first configuration of the list is shown; deleting the second
			// of three selects the first.
			select(metrics.get(0));
		}
	}
}
