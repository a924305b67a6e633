/*
 * A file chooser filter built from an XML element's description and ends-with attributes. It
 * always lets directories through for browsing and matches files by a case-insensitive name
 * suffix.
 */
package com.miretra.widgets.properties;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.jdom.Element;

public class ExtensionFileFilter extends FileFilter
{

	private final String description;

	private final String endsWith;


	public ExtensionFileFilter(Element root)
	{
		this.description = root.getAttributeValue("description");
		this.endsWith = root.getAttributeValue("ends-with");
	}
	

	@Override
	public boolean accept(File file)
	{
		if (file != null && file.isDirectory())
		{
			return true;
		}
		else if (file != null && endsWith != null)
		{
			String name = file.getName().toLowerCase();

			// E.g. ends-with ".XML" accepts "data.xml". With no ends-with attribute, only
			// directories are accepted.
			return name.endsWith(endsWith.toLowerCase());
		}
		else
		{
			return false;
		}
	}


	@Override
	public String getDescription()
	{
		return description;
	}


	public String getEndsWith()
	{
		return endsWith;
	}


	@Override
	public String toString()
	{
		return description;
	}
	

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof ExtensionFileFilter)
		{
			try
			{
				ExtensionFileFilter other = (ExtensionFileFilter)obj;

				// Filters are equal when either description or suffix matches. A null attribute in
				// the other filter can throw, and the catch treats that as not equal.
				if (other.getDescription().equals(this.getDescription()) || other.getEndsWith().equals(this.getEndsWith()))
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
				// A String is compared with the suffix exactly as written, case-sensitive.
				if (((String)obj).equals(this.getEndsWith()))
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
