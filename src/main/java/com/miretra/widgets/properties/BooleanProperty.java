package com.miretra.widgets.properties;

/**
 * Property having a boolean value denoting "true" or "false." These values are
 * displayed as a "Yes" or "No" string respectively. Values are accepted
 * from the user via GUI.
 */
public class BooleanProperty extends Property
{
	private boolean value = false;

	private String trueText = "Yes";

	private String falseText = "No";


	public BooleanProperty(String name)
	{
		super(name);
	}


	@Override
	public Object getValue()
	{
		// Returns the display text "Yes" or "No"; getRawValue gives the boolean itself.
		return value ? trueText : falseText;
	}


	/**
	 * Override to convert the 'value' in an alternative way
	 */
	public Object toggle()
	{
		// Gives the opposite of the current value, for the table's double-click toggle.
		return new Boolean(!value);
	}


	@Override
	public boolean applyValue(Object value, boolean throwExOnError)
	{
		// Returns false for non-Boolean input and for the value already held, so the table model
		// fires nothing in either case.
		if (value instanceof Boolean && this.value != ((Boolean)value).booleanValue())
		{
			this.value = (Boolean)value;
			return true;
		}

		return false;
	}


	@Override
	public Object getRawValue()
	{
		return value;
	}


	@Override
	public boolean hasValue()
	{
		return true;
	}
}
