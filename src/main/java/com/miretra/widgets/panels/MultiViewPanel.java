/*
 * Places a central view and up to four side panels in a BorderLayout, turning SwingConstants sides
 * into BorderLayout places. Setting the view or a side replaces whatever held that place.
 */
package com.miretra.widgets.panels;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A view with panels around it: the view fills the middle, and each added panel lies along the
 * side given by a {@link SwingConstants} side (TOP 1, LEFT 2, BOTTOM 3, RIGHT 4).
 */
public class MultiViewPanel extends JPanel {

	private Component view;

	public MultiViewPanel() {
		super(new BorderLayout());
	}

	/** Shows the component in the middle, in place of the one there. */
	public void setView(Component view) {
		// The old view is removed first because adding to CENTER only replaces the layout's
		// reference, which would leave the old component as a child of the panel.
		if (this.view != null)
			remove(this.view);
		this.view = view;
		if (view != null)
			add(view, BorderLayout.CENTER);
		revalidate();
		repaint();
	}

	public Component getView() {
		return view;
	}

	/** Puts the component along the side, in place of the one there. */
	public void addComponent(Component component, int side) {
		String place = placeOf(side);
		// The layout is asked which component holds the place, so a side panel added earlier is
		// taken out rather than left behind as a child.
		Component old = ((BorderLayout) getLayout()).getLayoutComponent(place);
		if (old != null)
			remove(old);
		add(component, place);
		revalidate();
	}

	private static String placeOf(int side) {
		switch (side) {
		case SwingConstants.TOP:
			return BorderLayout.NORTH;
		case SwingConstants.LEFT:
			return BorderLayout.WEST;
		case SwingConstants.BOTTOM:
			return BorderLayout.SOUTH;
		case SwingConstants.RIGHT:
			return BorderLayout.EAST;
		default:
			// Any other value is rejected, including SwingConstants.CENTER (0).
			throw new IllegalArgumentException("Not a side: " + side);
		}
	}
}
