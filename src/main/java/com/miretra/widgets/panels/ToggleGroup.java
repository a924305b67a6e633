/*
 * Couples two toggle buttons through item listeners so that at least one stays on, starting with
 * both on. A user change that would turn both off is undone by turning the source back on. The
 * updating flag stops that change, and the ones setSelection makes, from re-entering changed.
 * Every accepted change ends in one onToggle call.
 */
package com.miretra.widgets.panels;

import javax.swing.AbstractButton;

/**
 * Two toggle buttons of which one or both may be on; the selection is a bit set: 1 for the
 * first, 2 for the second, 3 for both. Turning off the only button that is on is refused.
 * Subclasses act on each change in {@link #onToggle()}.
 */
public abstract class ToggleGroup {

	private final AbstractButton first;

	private final AbstractButton second;

	private boolean updating;

	protected ToggleGroup(AbstractButton first, AbstractButton second) {
		this.first = first;
		this.second = second;
		first.setSelected(true);
		second.setSelected(true);
		first.addItemListener(e -> changed(first));
		second.addItemListener(e -> changed(second));
	}

	private void changed(AbstractButton source) {
		if (updating) {
			return;
		}
		// Both off means the source was the last button on, so it is turned back on without
		// calling onToggle.
		if (!first.isSelected() && !second.isSelected()) {
			updating = true;
			source.setSelected(true);
			updating = false;
			return;
		}
		onToggle();
	}

	/** 1, 2 or 3: which buttons are on. */
	public int getSelection() {
		return (first.isSelected() ? 1 : 0) | (second.isSelected() ? 2 : 0);
	}

	/** Sets which buttons are on (1, 2 or 3; anything else turns both on) and acts on it. */
	public void setSelection(int selection) {
		// Values with neither low bit set become 3; for example, 4 becomes 3. Higher bits are
		// ignored, so 5 selects only the first button.
		if ((selection & 3) == 0) {
			selection = 3;
		}
		updating = true;
		first.setSelected((selection & 1) != 0);
		second.setSelected((selection & 2) != 0);
		updating = false;
		onToggle();
	}

	/** The selection changed. */
	protected abstract void onToggle();

}
