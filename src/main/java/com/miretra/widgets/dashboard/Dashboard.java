/*
 * A BorderLayout panel whose centre holds one replaceable component and whose four sides each hold
 * a Box, created when the first panel is added there. Positions index the SIDES array, whose slot
 * 0 is the centre.
 */
package com.miretra.widgets.dashboard;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * A view with panels around it: the view in the centre, each panel on the side its position names
 * (1 right, 2 left, 3 top, 4 bottom); panels on the same side are stacked.
 */
public class Dashboard extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Indexed by position; the order must match the numbers in addPanel's doc.
	 */
	private static final String[] SIDES = { BorderLayout.CENTER, BorderLayout.EAST, BorderLayout.WEST,
			BorderLayout.NORTH, BorderLayout.SOUTH };

	private final Box[] boxes = new Box[SIDES.length];

	private Component center;

	public Dashboard() {
		super(new BorderLayout());
	}

	public void setCenter(Component c) {
		// The old centre is removed first so that only one component occupies the centre.
		if (center != null)
			remove(center);
		center = c;
		add(c, BorderLayout.CENTER);
		revalidate();
	}

	/** Adds the panel on the side given (1 right, 2 left, 3 top, 4 bottom). */
	public void addPanel(Component panel, int position) {
		if (boxes[position] == null) {
			// Right and left stack their panels top to bottom; top and bottom place them side by
			// side.
			boxes[position] = new Box(position <= 2 ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS);
			boxes[position].setOpaque(false);
			add(boxes[position], SIDES[position]);
		}
		boxes[position].add(panel);
		revalidate();
	}
}
