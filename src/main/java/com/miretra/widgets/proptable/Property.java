/*
 * Base of the rows in the property table. It holds a fixed name, an optional value and an optional
 * tooltip. Subclasses change only two answers: whether the row may be edited, and whether a new
 * value is accepted. The table model reads these answers before it takes an edit.
 */
package com.miretra.widgets.proptable;

/**
 * A named row of a {@link PropertyTableModel}: a value shown and edited in the table's second
 * column. A property without a value shows an empty cell.
 */
public abstract class Property {

	private final String name;

	private Object value;

	private String tooltip;

	protected Property(String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Sets the value shown; listeners of the table are told only of edits made in the table.
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Removes the value, leaving the row empty.
	 */
	public void clear() {
		this.value = null;
	}

	/**
	 * Any non-null value counts, including an empty string.
	 */
	public boolean hasValue() {
		return value != null;
	}

	/**
	 * The value as text, empty when there is none.
	 */
	public String getText() {
		return value == null ? "" : value.toString();
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public boolean isEditable() {
		return true;
	}

	/**
	 * Whether the value may be taken. editingStarting is true when the value comes from an edit in
	 * the table. By default a value is taken when the property is editable.
	 */
	public boolean validateValue(Object value, boolean editingStarting) {
		return isEditable();
	}

}
