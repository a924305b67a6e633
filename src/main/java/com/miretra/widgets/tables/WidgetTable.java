package com.miretra.widgets.tables;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ToolTipManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * JTable whose columns are configured from ListTableModel column specs. It also gives tooltips per
 * cell and per header.
 */
public class WidgetTable extends JTable {

	public WidgetTable(boolean highlight) {
		setGridColor(Color.white);
		setShowVerticalLines(false);
		setShowHorizontalLines(false);
		// One pixel is added to the default row height.
		setRowHeight(getRowHeight() + 1);

		// Constructing the highlighter installs it, and no reference to it is kept.
		if (highlight)
			// install row highlighting on this table
			new RowHighlighter(this);
	}

	/**
	 * Overridden to configure the columns from the column specs when the
	 * current table model is a ListTableModel
	 */
	@Override
	public void setModel(TableModel aModel) {
		// super rebuilds the columns from the model, so the specs must be applied after this call
		// or they would be lost.
		super.setModel(aModel);

		ListTableModel ltm = getDataModel();
		if (ltm != null) {

			// configure columns according to column specs
			TableColumnModel model = getColumnModel();
			// Freshly created columns are in model order, so column i matches spec i.
			for (int i = 0; i < model.getColumnCount(); i++) {
				TableColumn column = model.getColumn(i);
				ColumnSpec spec = ltm.getColumnSpec(i);
				spec.configureColumn(column);
			}
		}
	}

	private class TooltipTableHeader extends JTableHeader {

		TooltipTableHeader(TableColumnModel model) {
			super(model);

			// make it impossible for the user to reorder columns with the
			// mouse
			setReorderingAllowed(false);

			// register with tooltip manager to activate tooltip
			// notification
			ToolTipManager.sharedInstance().registerComponent(this);
		}

		@Override
		public String getToolTipText(MouseEvent evt) {

			// Header tooltips come from the spec of the hovered column.
			if (getDataModel() != null) {
				ColumnSpec column = getColumnForEvent(evt);
				return column == null ? null : column.getTooltipText();
			}
			else {
				return super.getToolTipText(evt);
			}
		}
	}

	@Override
	protected JTableHeader createDefaultTableHeader() {
		return new TooltipTableHeader(columnModel);
	}

	/**
	 * Calculates and returns a tooltip according to the column that has been
	 * hit
	 */
	@Override
	public String getToolTipText(MouseEvent event) {

		// cater for getting text from a datamodel
		if (getDataModel() != null) {
			// A point outside every column gives index -1 and getColumn throws. In that case the
			// default tooltip is used.
			try {
				Point p = event.getPoint();
				int index = columnModel.getColumnIndexAtX(p.x);
				int realIndex = columnModel.getColumn(index).getModelIndex();

				// The cell tooltip is the same display text the column spec produces.
				return getCellText(rowAtPoint(event.getPoint()), realIndex);

			} catch (Exception e) {
			}

			// cater for any other model
		}

		return super.getToolTipText(event);
	}

	/**
	 * Returns the cell text at the specified model coordinates
	 * 
	 * @param rowIndex a row index into the model row list
	 * @param columnIndex a column position with respect to the model
	 * @return the cell text or null if out of bounds
	 * @see ColumnSpec#getDisplayText(Object)
	 */
	public String getCellText(int rowIndex, int columnIndex) {
		ListTableModel dataModel = getDataModel();
		if (dataModel != null) {
			try {
				ColumnSpec spec = dataModel.getColumnSpec(columnIndex);
				if (spec == null)
					return null;
				return spec.getDisplayText(dataModel.getRowAt(rowIndex));
			} catch (Exception e) {
				return null;
			}
		}
		else
			return null;
	}


	/**
	 * @return the data model as a ListTableModel
	 */
	private ListTableModel getDataModel() {
		return (getModel() instanceof ListTableModel) ? (ListTableModel) getModel() : null;
	}

	private ColumnSpec getColumnForEvent(MouseEvent evt) {

		ListTableModel ltm = getDataModel();
		if (ltm != null) {
			Point p = evt.getPoint();
			int index = columnModel.getColumnIndexAtX(p.x);
			// Specs are indexed by model column, so the view index is mapped first.
			int realIndex = columnModel.getColumn(index).getModelIndex();
			return ltm.getColumnSpec(realIndex);
		}

		return null;
	}

	/**
	 * Gets the object at the specified mouse event
	 * 
	 * @param evt
	 *            a mouse event
	 * @return the object or null if none is there
	 */
	public Object getObjectAt(MouseEvent evt) {
		// Assumes every row has the same height. With y=45 and a row height of 17, this gives row
		// 2.
		return getObjectAtRow(evt.getY() / getRowHeight());
	}

	/**
	 * Gets the object at the specified row index as mapped through to the row
	 * model after any sorting has been applied (if necessary)
	 * 
	 * @param index
	 *            a row index
	 * @return the object at that row or null (either the row index is invalid
	 *         or there is no data model installed
	 */
	public Object getObjectAtRow(int index) {
		ListTableModel ltm = getDataModel();
		// Only an evaluation notice in row 0 is excluded. Indices at or past the row count give
		// null.
		if (ltm != null && index < ltm.getRowCount())
			// an evaluation notice in the first row is not treated as an object
			if (index == 0 && ltm.getRowAt(0) instanceof EvaluationNotice)
				return null;
			else
				return ltm.getRowAt(index);
		else
			return null;
	}

	/**
	 * Gets the objects for the specified indices
	 * 
	 * @param rows
	 *            an array of row indices
	 * @return the objects
	 * @see #getObjectAtRow(int)
	 */
	public List<Object> getObjectsAtRows(int[] rows) {
		List<Object> objects = new ArrayList<Object>(rows.length);
		for (int i = 0; i < rows.length; i++) {
			Object o = getObjectAtRow(rows[i]);
			// Null rows are dropped, so the list can be shorter than rows and positions need not
			// line up.
			if (o != null)
				objects.add(o);
		}
		return objects;
	}

	public JScrollPane createScrollPane() {
		JScrollPane sp = new JScrollPane(this);
		sp.setBorder(BorderFactory.createEmptyBorder());
		return sp;
	}

	/** Same as {@link #getObjectAtRow(int)}. */
	public Object getRowObject(int index) {
		return getObjectAtRow(index);
	}

	private JScrollPane scrollPane;

	/** The scroll pane showing this table, made on the first call. */
	public JScrollPane getScrollPane() {
		if (scrollPane == null)
			scrollPane = createScrollPane();
		return scrollPane;
	}
}
