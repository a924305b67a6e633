/*
 * Defines a Swing panel for a builder's settings. getSettings and setToSettings move settings
 * between the panel and UserSettings objects, and restoreSettings and saveSettings move them
 * between the panel and a directory, with failures reported as PluginException.
 */
package com.miretra.assemblies.plugin.settings;

import com.miretra.assemblies.plugin.cli.PluginException;

import javax.swing.JComponent;

/**
 * The panel where the user edits a plug-in builder's settings; the settings are saved to and
 * restored from the project's directory.
 */
public interface ISettingsPanel {

	JComponent getComponent();

	/**
	 * The settings as the panel shows them now.
	 */
	UserSettings getSettings();

	/**
	 * Shows the given settings, or the defaults for null.
	 */
	void setToSettings(UserSettings settings);

	/**
	 * Reads the settings saved in the directory, shows and returns them.
	 */
	UserSettings restoreSettings(String directory) throws PluginException;

	void saveSettings(String directory) throws PluginException;
}
