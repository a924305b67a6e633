/*
 * Mirrors a toggle state in its own flag and on any buttons added to it, and reports changes
 * through toggled. The updating flag marks the spans in which this class sets buttons itself. A
 * stateChanged call that arrives during such a span only records the value, so a button echoing
 * the state into a ToggleAction does not trigger toggled a second time.
 */
package com.miretra.widgets.actions;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;

/**
 * Told when a {@link ToggleAction} is switched on or off. It keeps the state last switched to,
 * and shows it on the buttons added to it.
 */
public abstract class ToggleHandler {

	private final List<AbstractButton> buttons = new ArrayList<AbstractButton>();

	private boolean selected;

	/** True while the buttons are being set, so their echo does not reach the handler. */
	private boolean updating;

	public abstract void toggled(Action source, boolean selected);

	public boolean isSelected() {
		return selected;
	}

	/** Sets the state: the buttons show it, and the handler is told when it changed. */
	public void setSelected(boolean selected) {
		setSelected(selected, true);
	}

	/** Sets the state and shows it on the buttons; the handler is told only when notify is true and the state changed. */
	public void setSelected(boolean selected, boolean notify) {
		// The change is measured against the stored flag, not the buttons. The buttons are still
		// brought in line even when the flag already matched.
		boolean changed = selected != this.selected;
		this.selected = selected;
		updating = true;
		try {
			for (AbstractButton b : buttons)
				if (b.isSelected() != selected)
					b.setSelected(selected);
		} finally {
			updating = false;
		}
		// toggled gets a null source when the change came from setSelected rather than from an
		// action.
		if (changed && notify)
			toggled(null, selected);
	}

	/** The button shows the state from now on. */
	public void addButton(AbstractButton button) {
		if (!buttons.contains(button))
			buttons.add(button);
		updating = true;
		try {
			button.setSelected(selected);
		} finally {
			updating = false;
		}
	}

	/** A toggle action switched: the state follows, the other buttons show it and the handler is told. */
	void stateChanged(Action source, boolean selected) {
		if (updating) {
			this.selected = selected;
			return;
		}
		// Passes notify false so that the buttons follow without a call to toggled here. toggled
		// then runs just once, on the next line, with the real source.
		setSelected(selected, false);
		toggled(source, selected);
	}

}
