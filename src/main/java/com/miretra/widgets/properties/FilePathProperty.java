/*
 * Holds a File chosen through one file chooser panel shared by all instances. The Settings given
 * at construction set the mode ("dirOnly", "fileOnly", or anything else for both) and whether the
 * accept-all filter shows. Each call to getTableCellEditor reconfigures the shared chooser from
 * these settings, this property's filters and its current file. hasValue checks the file against
 * the same mode.
 */
package com.miretra.widgets.properties;

import com.miretra.util.settings.Settings;
import com.miretra.widgets.filechooser.FileChooserPanel;

import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableCellEditor;

public class FilePathProperty extends Property
{

	/**
	 * Static, so each getTableCellEditor call overwrites the mode, filters and selection left by
	 * the previous property.
	 */
	private static FileChooserPanel chooser = new FileChooserPanel();

	// keys for getting settings
	private static String modeKey = "mode";

	private static String showAllFilterKey = "show-all-files-filter";

	// framework settings values
	private static String dirOnlyValue = "dirOnly";

	private static String fileOnlyValue = "fileOnly";

	private File file = null;

	private Settings settings = null;

	private List filters = null;


	public FilePathProperty(String name, Settings settings, List filters)
	{
		super(name);

		this.settings = settings;
		this.filters = filters;
	}


	@Override
	public Object getValue()
	{
		return file;
	}


	@Override
	public boolean applyValue(Object value, boolean throwExOnError)
	{
		if (value instanceof File)
		{
			this.file = (File)value;
		}
		else if (value == null)
		{
			this.file = null;
		}
		else
		{
			// Any other value becomes a path from its toString, e.g. "/tmp" becomes new
			// File("/tmp"); the file need not exist here.
			this.file = new File(value.toString());
		}

		return true;
	}


	@Override
	public boolean hasValue()
	{
		if (super.hasValue())
		{
			if (file != null)
			{
				// The file must exist and fit the mode; e.g. in dirOnly mode, an existing regular
				// file fails.
				if (dirOnlyValue.equals(settings.getString(modeKey)))
				{
					return file.exists() && file.isDirectory();
				}
				else if (fileOnlyValue.equals(settings.getString(modeKey)))
				{
					return file.exists() && file.isFile();
				}
				else
				{
					return file.exists();
				}
			}
			else if (!isRequired())
			{
				// An optional property with no file passes here.
				return true;
			}
		}

		// Reached only when the base check fails, that is, for a required property with no file.
		return false;
	}


	@Override
	public TableCellEditor getTableCellEditor(JTable table)
	{
		// set filechooser mode according to settings
		if (dirOnlyValue.equals(settings.getString(modeKey)))
		{
			chooser.getFileChooser().setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}
		else if (fileOnlyValue.equals(settings.getString(modeKey)))
		{
			chooser.getFileChooser().setFileSelectionMode(JFileChooser.FILES_ONLY);
		}
		else
		{
			chooser.getFileChooser().setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		}

		chooser.getFileChooser().setMultiSelectionEnabled(false);

		// remove all filters then add filters according to
		// settings
		chooser.getFileChooser().clearFileFilters();

		// A null filter list adds nothing; every entry must be a FileFilter or the cast throws.
		for (int i = 0; filters != null && i < filters.size(); i++)
		{
			chooser.getFileChooser().addFileFilter((FileFilter)filters.get(i));
		}

		String showAll = settings.getString(showAllFilterKey);
		// The accept-all filter is shown only when the setting is exactly "true".
		chooser.getFileChooser().setAcceptAllFileFilterUsed("true".equals(showAll));

		// Start in the current directory, or with the current file selected
		if (this.file != null && this.file.exists())
		{
			// A directory opens the chooser inside it, and an existing file opens with that file
			// selected. A missing or unset file resets both.
			if (this.file.isDirectory())
			{
				chooser.getFileChooser().setDirectory(this.file);
				chooser.getFileChooser().setSelectedFile(null);
			}
			else
			{
				chooser.getFileChooser().setDirectory((File)null);
				chooser.getFileChooser().setSelectedFile(this.file);
			}
		}
		else
		{
			chooser.getFileChooser().setDirectory((File)null);
			chooser.getFileChooser().setSelectedFile(null);
		}

		chooser.setTitle(getName());
		return chooser;
	}

}
