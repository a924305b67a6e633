/*
 * Keeps one paddle position in the range -1 to 1 and maps it onto the divider of a split pane at
 * 0.0, 0.5 or 1.0 of its size. Paddle buttons register themselves when constructed and are
 * rechecked after every move; each is enabled only while its step keeps the position in range.
 * Flipping is delegated to the given runnable and leaves the position unchanged.
 */
package com.miretra.widgets.controls;

import com.miretra.widgets.actions.ActionSpec;
import com.miretra.widgets.actions.ToolButton;

import javax.swing.Action;
import javax.swing.JSplitPane;

/**
 * Moves the divider between the two sides of a split pane in steps, as with a paddle: from the
 * first side alone, through both sides, to the second side alone; and flips the sides.
 */
public class PaddleController {

	/** Position of the paddle: -1 shows the second side alone, 0 both, 1 the first side alone. */
	private int position = 0;

	private final JSplitPane split;

	private final Runnable flip;

	private final java.util.List<PaddleButton> buttons = new java.util.ArrayList<PaddleButton>();

	/**
	 * @param flip swaps the two sides of the split
	 */
	public PaddleController(JSplitPane split, Runnable flip) {
		this.split = split;
		this.flip = flip;
	}

	/** Moves the paddle by the step (-1: left, 1: right), within -1 and 1. */
	public void paddle(int step) {
		// Clamped, so from 1 a further step of 1 stays at 1. Example: 0 plus 1 gives 1, which puts
		// the divider at 1.0.
		position = Math.max(-1, Math.min(1, position + step));
		split.setDividerLocation(position < 0 ? 0.0 : position > 0 ? 1.0 : 0.5);
		// Every registered button rechecks whether its step is still possible.
		for (PaddleButton b : buttons)
			b.update();
	}

	/** Swaps the two sides. */
	public void flip() {
		flip.run();
	}

	/** Moves the paddle by its step; disabled where the paddle can go no further. */
	public class PaddleButton extends ToolButton {

		private final int step;

		public PaddleButton(ActionSpec action, int step) {
			super(action);
			this.step = step;
			// Registering here means every button created is kept and updated for as long as the
			// controller is.
			buttons.add(this);
			update();
		}

		void update() {
			// Example: at position 1 a button with step 1 would reach 2, so it is disabled, while
			// a button with step -1 stays enabled.
			setActionEnabled(position + step >= -1 && position + step <= 1);
		}

		@Override
		public void perform(Action action) {
			paddle(step);
		}
	}

	/** Swaps the two sides. */
	public class FlipButton extends ToolButton {

		public FlipButton(ActionSpec action) {
			super(action);
		}

		@Override
		public void perform(Action action) {
			flip();
		}
	}
}
