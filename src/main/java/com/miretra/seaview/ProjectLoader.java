package com.miretra.seaview;

import com.miretra.util.commandLine.ArgList;

import java.io.File;
import java.util.HashMap;

import org.jdom2.Element;

/**
 * A factory interface that can create appropriate {@link LocalProject} objects from given
 * parameters.
 * 
 */
public interface ProjectLoader {

	/**
	 * Indicates the default settings to use.
	 */
	public ModelSettings getDefaultSettings();

	/**
	 * Loads settings from the given file.
	 */
	public ModelSettings loadSettings(File settingsFile);

	/**
	 * Load model from given file. May return <code>null</code> if this factory does not support the
	 * format indicated by the supplied file, or the content of the supplied file is otherwise
	 * unsupported.
	 */
	public LocalProject loadProject(File projectFile);

	/**
	 * Load model from given XML element. May return <code>null</code> if this factory does not support
	 * this format.
	 */
	public LocalProject loadProjectFromXml(Element projectElement);

	/**
	 * Load a model using the given arg list. Implementations must assume that the supported settings
	 * (those in getOptionNames()) are specified. May return <code>null</code> if this factory does not
	 * support the file language given in the file.
	 */
	public LocalProject createProject(ArgList fileArgs);

	/**
	 * Load a model from the given file argument using given settings file. May return <code>null</code>
	 * if this factory does not support the file language given in the supplied file.
	 */
	public LocalProject createProjectFromArgs(int i, ArgList fileArgs);

	/**
	 * Load a model based on a Map of properties. Otherwise as for createProject(ArgList).
	 */
	public LocalProject createProjectFromMap(Object file, HashMap args);

	/**
	 * Returns true if the supplied arguments are supported.
	 */
	public boolean acceptsArgs(int i, ArgList fileArgs);

	/**
	 * Arguments recognised by this class.
	 */
	public abstract String[] getOptionNames();

	/**
	 * Commands recognised by this class.
	 */
	public abstract String[] getCommandNames();

	/**
	 * Builds the project of a command-line operation from its arguments (as
	 * {@link #createProjectFromArgs(int, ArgList)}).
	 */
	public default LocalProject loadProject(int operation, ArgList args) {
		return createProjectFromArgs(operation, args);
	}

	/** Opens the project of a project file (as {@link #loadProject(File)}). */
	public default LocalProject openProject(File projectFile) {
		return loadProject(projectFile);
	}

	/** Reads a project settings file (as {@link #loadSettings(File)}). */
	public default ModelSettings read(File settingsFile) {
		return loadSettings(settingsFile);
	}

	/** Reads a project from its settings element (as {@link #loadProjectFromXml(Element)}). */
	public default LocalProject read(Element projectElement) {
		return loadProjectFromXml(projectElement);
	}

	/** Reads a project settings file (as {@link #loadSettings(File)}). */
	public default ModelSettings load(File settingsFile) {
		return loadSettings(settingsFile);
	}

	/**
	 * The layout settings stored under the key (a model's {@link ModelSettings#getLayoutKey()}),
	 * shared or the user's own. No layouts are stored yet, so every key has the empty settings.
	 */
	public default com.miretra.foundation.layout.ModelLayoutSettings getLayoutSettings(boolean shared, String key) {
		return new com.miretra.foundation.layout.ModelLayoutSettings() {
		};
	}

}
