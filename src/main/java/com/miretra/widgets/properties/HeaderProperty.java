/*
 * A non-editable section row with no value. The name renderer draws it bold with a smaller indent,
 * and hasValue returns true so it is never drawn in the error colour.
 */
package com.miretra.widgets.properties;

import com.miretra.logging.HeadwayLogger;

public class HeaderProperty extends Property
{

	public HeaderProperty(String name)
	{
		super(name);
	}


	@Override
	public Object getValue()
	{
		return null;
	}


	@Override
	public boolean applyValue(Object value, boolean throwExOnError)
	{
		HeadwayLogger.info("Probable logic error - HeaderProperty::setValue invoked");

		return true;
	}


	@Override
	public boolean hasValue()
	{
		return true;
	}


	@Override
	public boolean isEditable()
	{
		return false;
	}

}
