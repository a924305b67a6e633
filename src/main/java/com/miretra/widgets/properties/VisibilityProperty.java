package com.miretra.widgets.properties;

/**
 * Property having a String value denoting "public" or "private." Values
 * are accepted from the user via GUI. Similar to
 * {@link com.miretra.widgets.properties.BooleanProperty}.
 */
public class VisibilityProperty extends BooleanProperty
{

	private String visibility = null;


	public VisibilityProperty(String name)
	{
		super(name);
	}


	@Override
	public Object getValue()
	{
		return visibility;
	}


	@Override
	public Object toggle()
	{
		// Gives the next value for a double click: "public" becomes "private", and anything else,
		// including null, becomes "public".
		return (visibility != null && visibility.equals("public")) ? "private" : "public";
	}


	@Override
	public boolean applyValue(Object value, boolean throwExOnError)
	{
		// Non-strings, null included, are ignored, so visibility cannot be cleared once set.
		if (value instanceof String)
		{
			visibility = (String)value;
		}

		return true;
	}
}
