/*
 * Holds a trimmed string and treats blank input as no value. E.g. "  abc " stores "abc" and "   "
 * stores null, so a required text property then fails hasValue.
 */
package com.miretra.widgets.properties;

public class TextProperty extends Property
{

	private String value;


	public TextProperty(String name)
	{
		super(name);
	}


	public TextProperty(String name, boolean required)
	{
		super(name, required);
	}


	@Override
	public Object getValue()
	{
		return value;
	}


	@Override
	public boolean applyValue(Object value, boolean throwExOnError)
	{
		if (value == null)
		{
			this.value = null;
		}
		else
		{
			String str = value.toString().trim();
			this.value = str.length() == 0 ? null : str;
		}

		return true;
	}
}
