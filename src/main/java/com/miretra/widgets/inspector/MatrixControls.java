/*
 * Puts a matrix viewer's component in a panel with controls below it: two hover labels on the
 * left, and a Fit button, a cell-size slider and a workspace summary on the right. The hover
 * labels follow mouse motion over the grid and its headers and describe the feature under the
 * pointer, plus the dependency count for the column label. The slider and the grid keep each
 * other's cell size in step through a change listener and a grid listener.
 */
package com.miretra.widgets.inspector;

import com.miretra.foundation.hgraph.HGDependency;
import com.miretra.foundation.hgraph.HGFeature;
import com.miretra.seaview.matrix.DependencyMatrix;
import com.miretra.widgets.HoverHandler;
import com.miretra.widgets.matrix.MatrixGrid;
import com.miretra.widgets.matrix.MatrixGridListener;
import com.miretra.widgets.matrix.MatrixHeader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MatrixControls extends JPanel {

	public final MatrixViewer viewer;

	public final MatrixGrid grid;

	private final JButton fitButton;

	private HoverHandler hoverHandler;

	public MatrixControls(MatrixViewer viewer) {

		super(new BorderLayout());

		this.viewer = viewer;
		this.grid = viewer.getGrid();

		// The maximum must be set before the slider is built, because the slider takes its upper
		// bound from it.
		viewer.getScrollPane().setMaxCellSize(40);

		CellSizeSlider sizeSlider = new CellSizeSlider();

		JPanel sizePanel = new JPanel(new BorderLayout());
		sizePanel.add(new JLabel("Cell size: "), BorderLayout.WEST);
		sizePanel.add(sizeSlider, BorderLayout.CENTER);

		fitButton = new JButton("Fit");
		fitButton.addActionListener(viewer.getScrollPane().getFitAction());

		SummaryLabel summary = new SummaryLabel(viewer.getManager());

		Box hl = Box.createVerticalBox();

		// The glue at the top pushes both labels to the bottom of the vertical box.
		hl.add(Box.createGlue());
		hl.add(new HoverLabel(true));
		hl.add(new HoverLabel(false));

		JPanel vp = new JPanel(new FlowLayout());
		vp.add(fitButton);
		vp.add(sizePanel);
		vp.add(summary);

		JPanel ctlp = new JPanel(new BorderLayout());
		ctlp.add(hl, BorderLayout.WEST);
		ctlp.add(vp, BorderLayout.EAST);
		ctlp.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		add(viewer.getComponent(), BorderLayout.CENTER);
		add(ctlp, BorderLayout.SOUTH);

	}

	/**
	 * Once a handler is set, the hover labels pass their feature to it instead of showing the
	 * feature's text themselves.
	 */
	public void setHoverHandler(HoverHandler hh) {
		this.hoverHandler = hh;
	}

	private class HoverLabel extends JLabel implements MouseListener,
			MouseMotionListener {

		final boolean columnHeader;

		HoverLabel(boolean columnHeader) {

			this.columnHeader = columnHeader;

			grid.addMouseListener(this);
			grid.addMouseMotionListener(this);

			// Each label listens to the grid and to one header: the column label to the column
			// header, the other to the row header.
			MatrixHeader row_header = (columnHeader ? grid.getColumnHeader()
					: grid.getRowHeader());
			row_header.addMouseListener(this);
			row_header.addMouseMotionListener(this);

			setText(null);

		}

		public void mouseMoved(MouseEvent e) {

			try {

				HGFeature rowHG = null;
				HGDependency dep = null;

				DependencyMatrix matrix = (DependencyMatrix) grid
						.getMatrix();

				// Cell indexes are pixel coordinates divided by the cell size; with a cell size of
				// 10, x 35 and y 12 give column 3 and row 1, and the feature shown is column 3's
				// entry.
				if (columnHeader && (e.getY() >= grid.getColumnHeader().getExtent())) {

					int col = e.getX() / grid.getCellSize();
					int row = e.getY() / grid.getCellSize();

					rowHG = matrix.entries[col].feature;
					dep = 
						(HGDependency) matrix.getCell(row, col);

				} else if (!columnHeader && (e.getX() >= grid.getRowHeader().getExtent())) {

					int row = e.getY() / grid.getCellSize();
					rowHG = matrix.entries[row].feature;
					dep = null;

				}

				if (hoverHandler != null)
					hoverHandler.showHover(this, rowHG, false);
				else
					setText(rowHG.toString());

				if (rowHG != null && dep != null) {
					// getText already holds the html prefix, so the count goes through
					// super.setText to avoid wrapping it twice; a count of 1234 shows " uses
					// [1,234]" in an English locale.
					StringBuffer sb = new StringBuffer(getText());
					String count = NumberFormat.getIntegerInstance().format(
							dep.getCount());
					sb.append(" uses [").append(count).append("]");
					super.setText(sb.toString());
				}

			} catch (Exception ex) {
				// Any exception during the lookup, such as an index past the end of the entries
				// array, blanks the label instead of escaping from the mouse event.
				setText(null);
			}

		}

		public void mouseExited(MouseEvent e) {
			setText(null);
		}

		@Override
		public void setText(String text) {
			if (text == null) {
				// A single space rather than empty text keeps a line of text in the label when
				// nothing is hovered.
				super.setText(" ");
				setIcon(null);
			} else {
				super.setText("<html><small>" + text);
			}
		}

		public void mouseClicked(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mousePressed(MouseEvent e) {
		}

		public void mouseReleased(MouseEvent e) {
		}

		public void mouseDragged(MouseEvent e) {
		}

	}

	private class CellSizeSlider extends JSlider implements MatrixGridListener, ChangeListener {

		CellSizeSlider() {

			// The slider runs from 1 to the scroll pane's maximum cell size and starts at the
			// grid's current size.
			super(1, viewer.getScrollPane().getMaxCellSize(), viewer
					.getGrid().getCellSize());

			setSnapToTicks(true);
			setMajorTickSpacing(4);
			setMinorTickSpacing(1);
			setPreferredSize(new Dimension(108, getPreferredSize().height));

			ToolTipManager.sharedInstance().registerComponent(this);
			addChangeListener(this);

			viewer.getGrid().addGridListener(this);
		}

		@Override
		public String getToolTipText() {
			return "Current size: " + getValue();
		}

		public void stateChanged(ChangeEvent e) {
			// Moving the slider pushes its value to the grid, and cellSizeChanged pulls the grid's
			// size back; the echo stops there because JSlider's default model fires no change when
			// set to the value it already holds.
			viewer.getGrid().setCellSize(getValue());
		}

		@Override
		public void cellSizeChanged(MatrixGrid source) {
			setValue(source.getCellSize());
		}

		@Override
		public void matrixChanged(MatrixGrid source) {
        }

        @Override
        public void cellSelected(MatrixGrid source) {
        }

        
    }

}
