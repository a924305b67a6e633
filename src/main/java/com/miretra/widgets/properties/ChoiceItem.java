/*
 * Pairs an integer key with display text for use as a combo box entry; toString returns the
 * display text, which the combo shows.
 */
package com.miretra.widgets.properties;

import org.jdom.Element;

public class ChoiceItem
{
	private final int key;

	private final String display;


	public ChoiceItem(Element root)
	{
		// Integer.parseInt throws NumberFormatException when the key attribute is missing or not
		// an integer.
		this.key = Integer.parseInt(root.getAttributeValue("key"));
		this.display = root.getAttributeValue("display");
	}


	public ChoiceItem(int key, String display)
	{
		this.key = key;
		this.display = display;
	}


	public int getKey()
	{
		return key;
	}


	public String getDisplay()
	{
		return display;
	}


	@Override
	public String toString()
	{
		return display;
	}
	
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof ChoiceItem)
		{
			try
			{
				ChoiceItem other = (ChoiceItem)obj;

				// Items are equal when either the key or the display matches, so (1,"A") equals
				// (2,"A"). A null display in the other item throws, and the catch treats that as
				// not equal.
				if (other.getKey() == this.getKey() || other.getDisplay().equals(this.getDisplay()))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			catch (Exception e)
			{
				return false;
			}
		}
		else if (obj instanceof String)
		{
			try
			{
				// A String is compared with the display text only, never the key.
				if (((String)obj).equals(this.getDisplay()))
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			catch (Exception e)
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
