/*
 * Ties a slider to a MatrixView's cell size in both directions. Moving the slider sets the size,
 * and a cellSize property change, such as one caused by fit, moves the slider. Save and restore
 * keep the size in the options.
 */
package com.miretra.widgets.matrix;

import com.miretra.util.properties.Options;
import com.miretra.util.properties.OptionsPersistable;

import java.awt.Dimension;

import javax.swing.JSlider;

/**
 * Sets the cell size of a matrix; it follows the size when the matrix changes it itself (fit).
 * The size is kept in the options as matrix-cell-size.
 */
public class CellSizeSlider extends JSlider implements OptionsPersistable {

	private final MatrixView matrix;

	public CellSizeSlider(MatrixView matrix) {
		// The slider range equals MatrixView's size clamp, so every slider value is a size the
		// matrix accepts as it is.
		super(MatrixView.MIN_CELL_SIZE, MatrixView.MAX_CELL_SIZE, matrix.getCellSize());
		this.matrix = matrix;
		setToolTipText("Cell size");
		setFocusable(false);
		setOpaque(false);
		setMaximumSize(new Dimension(120, 24));
		setPreferredSize(new Dimension(120, 24));
		addChangeListener(e -> matrix.setCellSize(getValue()));
		matrix.addPropertyChangeListener("cellSize", e -> setValue((Integer) e.getNewValue()));
	}

	@Override
	public void save(Options options) {
		options.putInt("matrix-cell-size", matrix.getCellSize());
	}

	@Override
	public void restore(Options options) {
		// A missing option leaves the current size unchanged.
		setValue(options.getInt("matrix-cell-size", matrix.getCellSize()));
	}
}
