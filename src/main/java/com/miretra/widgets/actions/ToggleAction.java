/*
 * Keeps all of its state in one toggle model, whose item listener is the single place that spreads
 * a change. The change goes first to the option, then to the handlers, then to the listeners.
 * Setting the state it already has fires nothing, because the model raises no item event then.
 * bindTo and setOption copy the other side's state in, which sets off the same spread when the two
 * states differ.
 */
package com.miretra.widgets.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * Action with an on/off state held in a toggle button model, so that check box menu items and
 * toggle buttons made for it share the state. Each change of state is passed to its toggle
 * handlers, toggle listeners and option.
 */
public class ToggleAction extends ManagedAction {

	private final JToggleButton.ToggleButtonModel toggleModel = new JToggleButton.ToggleButtonModel();

	private final List<ToggleHandler> handlers = new ArrayList<ToggleHandler>();

	private final List<ToggleListener> listeners = new ArrayList<ToggleListener>();

	private ToggleOption option;

	/** An action whose label is set later. */
	public ToggleAction() {
		// Both label and icon start as null.
		this(null, null);
	}

	public ToggleAction(String label) {
		this(label, null);
	}

	public ToggleAction(String label, Icon icon) {
		super(label, icon);
		toggleModel.addItemListener(e -> fireToggled(e.getStateChange() == ItemEvent.SELECTED));
	}

	/** The model the buttons of this action share. */
	public JToggleButton.ToggleButtonModel getToggleModel() {
		return toggleModel;
	}

	public boolean isSelected() {
		return toggleModel.isSelected();
	}

	public void setSelected(boolean selected) {
		toggleModel.setSelected(selected);
	}

	public void addHandler(ToggleHandler handler) {
		handlers.add(handler);
	}

	/** The handler is told of each switch, and the action starts in the handler's state. */
	public void bindTo(ToggleHandler handler) {
		addHandler(handler);
		setSelected(handler.isSelected());
	}

	/** Same as {@link #bindTo(ToggleHandler)}. */
	public void bind(ToggleHandler handler) {
		bindTo(handler);
	}

	public void addToggleListener(ToggleListener listener) {
		listeners.add(listener);
		// The listener records every action it is added to, so one listener added to several
		// actions switches all of them.
		listener.attach(this);
	}

	/** Drives the option: it takes this action's state and is told of its changes. */
	public void setOption(ToggleOption option) {
		this.option = option;
		// When the option's state differs from the action's, this fires the spread, and the option
		// gets its own value back through setSelected and onFlattenToggled.
		setSelected(option.isSelected());
	}

	/**
	 * A button of this action was pressed: the model has already changed state. When the action
	 * is run another way, the state is flipped here. The handler, if any, runs after.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// A button that shares this model has already toggled it before the action fires, so
		// flipping again would undo the press. Any other source, such as perform, flips the state
		// here. For example, a toggle button goes from false to true on its own, and perform()
		// from false also ends at true.
		if (!(e.getSource() instanceof javax.swing.AbstractButton)
				|| ((javax.swing.AbstractButton) e.getSource()).getModel() != toggleModel) {
			setSelected(!isSelected());
		}
		// The handler runs after the flip, so it sees the new state.
		super.actionPerformed(e);
	}

	/** Passes a change of state to the toggle handlers; a subclass may act on it itself. */
	protected void toggled(javax.swing.Action source, boolean selected) {
		// Iterates over a copy, so a handler may add handlers during the callback without breaking
		// the loop.
		for (ToggleHandler h : new ArrayList<ToggleHandler>(handlers)) {
			h.stateChanged(source, selected);
		}
	}

	/**
	 * Runs for every real change: from buttons, setSelected, actionPerformed and the binding
	 * methods alike.
	 */
	private void fireToggled(boolean selected) {
		if (option != null) {
			option.setSelected(selected);
			option.onFlattenToggled(this, selected);
		}
		toggled(this, selected);
		for (ToggleListener l : new ArrayList<ToggleListener>(listeners)) {
			l.applyVisibility(this, selected);
		}
	}

}
