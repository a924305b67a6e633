/*
 * Couples a ManagedAction with one ToggleButtonModel that holds its on/off state. Buttons bound to
 * that model share the state, and an item listener passes each change on to the registered toggle
 * handlers. bindButton gives the button only to handlers present at that time, so a handler added
 * later does not get buttons bound earlier.
 */
package com.miretra.widgets.actions;

import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * The model of an action: its label, icon and enabled state, the handler that runs it, and an
 * on/off state, held in a toggle button model that the check box items made for it share. The
 * toggle handlers added are told of each switch of that state.
 */
public class ActionModel extends ManagedAction {

	private final JToggleButton.ToggleButtonModel toggleModel = new JToggleButton.ToggleButtonModel();

	private final List<ToggleHandler> toggleHandlers = new ArrayList<ToggleHandler>();

	public ActionModel(String label) {
		this(label, null);
	}

	public ActionModel(String label, Icon icon) {
		super(label, icon);
		toggleModel.addItemListener(e -> {
			boolean on = e.getStateChange() == ItemEvent.SELECTED;
			// Iterates over a copy, so a handler may add another handler while it is being
			// notified.
			for (ToggleHandler h : new ArrayList<ToggleHandler>(toggleHandlers))
				h.stateChanged(this, on);
		});
	}

	/** The handler is told of each switch of the on/off state, which starts as the handler's. */
	public void addToggleHandler(ToggleHandler handler) {
		toggleHandlers.add(handler);
		// The handler is added first, so it also hears the switch when its state differs from the
		// current one. The most recently added handler's state wins, and no event fires when the
		// states already match.
		toggleModel.setSelected(handler.isSelected());
	}

	/** The model the check box items of this action share. */
	public JToggleButton.ToggleButtonModel getToggleModel() {
		return toggleModel;
	}

	public boolean isSelected() {
		return toggleModel.isSelected();
	}

	/** The button shares the on/off state: it shows it, and the toggle handlers show on it. */
	public void bindButton(AbstractButton button) {
		// Replaces the button's own model, so the button's selected state is now the shared one.
		button.setModel(toggleModel);
		for (ToggleHandler h : toggleHandlers)
			h.addButton(button);
	}
}
