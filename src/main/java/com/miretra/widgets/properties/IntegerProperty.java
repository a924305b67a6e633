/*
 * A text property whose value must parse as an int. E.g. "42" passes, while "4.2" or a number
 * beyond int range fails; an empty optional value passes.
 */
package com.miretra.widgets.properties;

public class IntegerProperty extends TextProperty
{

	public IntegerProperty(String name)
	{
		super(name);
	}


	public IntegerProperty(String name, boolean required)
	{
		super(name, required);
	}


	@Override
	public boolean hasValue()
	{
		if (super.hasValue())
		{
			// An empty value already passed the base check
			if (getValue() == null)
			{
				return true;
			}

			try
			{
				Integer.parseInt(getValue().toString());
				return true;
			}
			catch (NumberFormatException ex)
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
}
