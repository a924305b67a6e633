/*
 * Builds a two-column parameter table from a RunnerDefinition, with one row per runner option.
 * Each option's numeric type code picks the editor row class. Every row class keeps its option and
 * implements the private ParameterRow interface, so parameterAt can map a table row back to its
 * option.
 */
package com.miretra.assemblies.seaview.any;

import com.miretra.flavor.RunnerDefinition;
import com.miretra.flavor.RunnerOption;
import com.miretra.widgets.properties.BooleanPropertyRow;
import com.miretra.widgets.properties.ChoicePropertyRow;
import com.miretra.widgets.properties.DisplayPropertyRow;
import com.miretra.widgets.properties.NumberPropertyRow;
import com.miretra.widgets.properties.PropertyRow;
import com.miretra.widgets.properties.PropertyTableModel;
import com.miretra.widgets.properties.RangePropertyRow;
import com.miretra.widgets.properties.TextPropertyRow;

public class ParameterTableModel extends PropertyTableModel {

	public ParameterTableModel(RunnerDefinition runner, boolean showDescription) {
		// Walks options from index 0 to getOptionCount()-1, and a definition with no options gives
		// an empty table.
		for (int i=0; i<runner.getOptionCount(); ++i) {
			RunnerOption op = runner.getOption(i);
			PropertyRow row = createRow(op);
			row.setLabel(op.getLabel());
			// A row is optional exactly when its option is not required.
			row.setOptional(!op.isRequired());
			// The description is the row's help text; the row keeps the initial value createRow gave it.
			if (showDescription)
				row.setDescription(op.getDescription());
			this.addRow(row);
		}
	}
	
	// Picks the row editor for the option's type code
	private PropertyRow createRow(RunnerOption op) {
		// Only codes 1 to 6 are mapped; any other code, such as 7, throws and aborts the
		// constructor.
		if(op.getType()==1) return new ReadOnlyRow(op);
		else if(op.getType()==2) return new BooleanRow(op);
		else if(op.getType()==3) return new NumberRow(op);
		else if(op.getType()==4) return new TextRow(op);
		else if(op.getType()==5) return new RangeRow(op);
		else if(op.getType()==6) return new ChoiceRow(op);
		else throw new RuntimeException("Unknown parameter type '" + op.getType() + "'");
	}
	
	/**
	 * Gives all six row classes one shared way to return their option, whatever editor they
	 * extend.
	 */
	private interface ParameterRow{
		public RunnerOption getParameter();
	}

	public RunnerOption parameterAt(int row){
		// Rows the constructor adds all implement ParameterRow, so the cast holds for them.
		return ((ParameterRow)getRow(row)).getParameter();
	}
	
	@Override
	public String getColumnName(int column) {
		// Column 0 gets the name header, and every other index, including 1, gets the value
		// header.
		return column == 0?"Parameter name":"Parameter value";
	}
	
	private class BooleanRow extends BooleanPropertyRow implements ParameterRow {
		final private RunnerOption parameter;
		
		BooleanRow(RunnerOption option) {
			super(option.getName());
			parameter = option;
			// Boolean rows start at FALSE, while every other row type starts at null.
			setValue(Boolean.FALSE);
		}

		@Override
		public RunnerOption getParameter() {
			return parameter;
		}
	}
	
	private class TextRow extends TextPropertyRow implements ParameterRow {
		final private RunnerOption parameter;
		
		TextRow(RunnerOption option){
			super(option.getName());
			parameter = option;
			setValue(null);
		}

		@Override
		public RunnerOption getParameter() {
			return parameter;
		}
	}
	
	private class NumberRow extends NumberPropertyRow implements ParameterRow {
		final private RunnerOption parameter;
		
		NumberRow(RunnerOption option){
			super(option.getName());
			parameter = option;
			setValue(null);
		}

		@Override
		public RunnerOption getParameter() {
			return parameter;
		}
	}

	private class ReadOnlyRow extends DisplayPropertyRow implements ParameterRow {
		final private RunnerOption parameter;
		
		ReadOnlyRow(RunnerOption option){
			super(option.getName());
			parameter = option;
			setValue(null);
		}

		@Override
		public RunnerOption getParameter() {
			return parameter;
		}

		@Override
		public boolean isReadOnly(Object value) {
			return true;
		}
	}
	
	private class RangeRow extends RangePropertyRow implements ParameterRow {
		final private RunnerOption parameter;
		
		RangeRow(RunnerOption option){
			// The range editor is built from both the option's properties and its choices.
			super(option.getName(),option.getProperties(),option.getChoices());
			parameter = option;
			setValue(null);
		}

		@Override
		public RunnerOption getParameter() {
			return parameter;
		}
	}
	
	private class ChoiceRow extends ChoicePropertyRow implements ParameterRow {
		final private RunnerOption parameter;
		
		ChoiceRow(RunnerOption option){
			// The choice editor gets its allowed values from the option.
			super(option.getName(),option.getValues());
			parameter = option;
			setValue(null);
		}

		@Override
		public RunnerOption getParameter() {
			return parameter;
		}
	}

}
