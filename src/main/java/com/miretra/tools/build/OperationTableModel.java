/*
 * A table model over a list of Operation objects, one row per operation. Column 0 is the editable
 * applied flag and column 1 the read-only title.
 */
package com.miretra.tools.build;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class OperationTableModel extends AbstractTableModel {
	
	List operations;
	
	public OperationTableModel(List operationList){
		this.operations = operationList;
	}
	@Override
	public int getRowCount() {
		return this.operations.size();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		switch(columnIndex){
			case 0:
				return((Operation)this.operations.get(rowIndex)).getApplied();
			case 1:
				return ((Operation)this.operations.get(rowIndex)).getTitle();
			default:return null;
		}
	}

	/**
	 * Only Boolean values are stored, as the row's applied flag; any other value is ignored.
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex){
		
		if(aValue instanceof Boolean){
			Boolean bool = (Boolean)aValue;
			((Operation)this.operations.get(rowIndex)).setApplied(bool);
		}
	}
	
	public boolean isCellEditable(int rowIndex, int columnIndex){
		if(columnIndex==0){
			return true;
		}
		else{
			return false;
		}
	}
	
	
	/**
	 * Takes each column's class from row 0, so the list needs at least one row with a non-null
	 * applied flag and title. The Boolean class lets JTable draw column 0 as a check box.
	 */
	public Class getColumnClass(int columnIndex){
		return this.getValueAt(0, columnIndex).getClass();
	}
}
