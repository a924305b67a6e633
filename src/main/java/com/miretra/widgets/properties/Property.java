package com.miretra.widgets.properties;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Represents a keyed value. Allows for the representation of the
 * value to be different according to the medium, e.g. table display, raw value etc.
 */
public abstract class Property
{

	protected final String name;

	private boolean assigned;

	private boolean required;

	private String description = null;


	public Property(String name)
	{
		// Properties are required unless stated otherwise.
		this(name, true);
	}


	public Property(String name, boolean required)
	{
		this.name = name;
		this.required = required;
	}


	public abstract Object getValue();


	/**
	 * Used by the table model for user edits; a false result means the edit is dropped and no
	 * listener is told.
	 */
	protected boolean tryApply(Object value)
	{
		return applyValue(value, true);
	}


	/**
	 * Returns whether the value was taken. setValue and clearValue ignore the result.
	 */
	protected abstract boolean applyValue(Object value, boolean throwExOnError);


	public boolean isEditable()
	{
		return true;
	}


	public TableCellRenderer getTableCellRenderer(JTable table)
	{
		return table.getDefaultRenderer(Object.class);
	}


	public TableCellEditor getTableCellEditor(JTable table)
	{
		return table.getDefaultEditor(String.class);
	}


	/**
	 * Should be overriden by sub-classes
	 */
	public boolean hasValue()
	{
		// An optional property always passes this base check; subclasses add their own checks on
		// top.
		return !isRequired() || getValue() != null;
	}


	/** The value as the editor holds it. */
	public Object getEditorValue()
	{
		return getValue();
	}


	/** Whether the value entered passes the property's own check, {@link #hasValue()}. */
	public boolean isValidValue()
	{
		return hasValue();
	}


	public String getText()
	{
		return getValue() == null ? null : getValue().toString();
	}


	public Object getRawValue()
	{
		return getText();
	}


	/**
	 * @return the key that uniquely identifies this property
	 */
	public final String getName()
	{
		return name;
	}


	public final void setValue(Object value)
	{
		// assigned becomes true even if applyValue turned the value down.
		applyValue(value, false);
		assigned = true;
	}


	public final void clearValue()
	{
		// assigned becomes false whatever applyValue does with null.
		assigned = false;
		applyValue(null, false);
	}


	public final boolean isAssigned()
	{
		return assigned;
	}


	public final boolean isRequired()
	{
		return required;
	}


	public final void setRequired(boolean required)
	{
		this.required = required;
	}


	public final String getRequiredText()
	{
		return "(required)";
	}


	public final void setPlaceholder(String placeholder)
	{
	}


	public String getDescription()
	{
		return description;
	}


	public void setDescription(String description)
	{
		this.description = description;
	}


	@Override
	public String toString()
	{
		return "[Property: " + name + "=" + getValue() + "]";
	}
}
