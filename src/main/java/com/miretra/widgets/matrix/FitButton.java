/*
 * A focus-less button whose every press calls fit on its matrix, sizing the cells once without
 * turning on auto fit.
 */
package com.miretra.widgets.matrix;

import javax.swing.JButton;

/**
 * Sizes the cells of a matrix once so that it fits the visible area.
 */
public class FitButton extends JButton {

	public FitButton(MatrixView matrix) {
		super("Fit");
		setToolTipText("Fit the matrix in the window");
		setFocusable(false);
		addActionListener(e -> matrix.fit());
	}
}
