/*
 * Provides the state every application shares: install and app folders, app info, lazily created
 * options and message box factory, named objects, typed services, and override folders for
 * resources. Resource lookups try the added folders in order and then fall back to the class
 * loader. Several getters are aliases of one another and read the same field or map.
 */
package com.miretra.seaview.application;

import com.miretra.util.AppInfo;
import com.miretra.util.properties.Options;
import com.miretra.widgets.app.MessageBoxFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

/**
 * What every application of the product has, with or without a window: its installation
 * folder, its name and version, its options, the objects and services it holds by name, and its
 * resources, which are looked up in the added folders first and then on the class path.
 */
public abstract class BaseApplication implements SeaviewApplication {

	/**
	 * Static, so the last setAppDirectory call on any instance decides the install folder for all
	 * of them; until then getInstallDir computes the default.
	 */
	private static File installDir;

	private File appDirectory;

	private AppInfo appInfo;

	private Options options;

	private MessageBoxFactory messageBoxFactory;

	private final Map<String, Object> attributes = new HashMap<String, Object>();

	private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

	private final List<File> resourceDirectories = new ArrayList<File>();

	/**
	 * The folder the application is installed in: the folder named by the system property
	 * "app.home", else the folder holding the application's jar (or class folder).
	 */
	public static File getDefaultAppDirectory() {
		String home = System.getProperty("app.home");
		if (home != null) {
			return new File(home).getAbsoluteFile();
		}
		try {
			// The code source is the jar or class folder this class was loaded from; a jar inside
			// a lib folder gives that lib folder.
			File code = new File(BaseApplication.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			File dir = code.isFile() ? code.getParentFile() : code;
			return dir.getAbsoluteFile();
		} catch (URISyntaxException | RuntimeException e) {
			return new File(System.getProperty("user.dir")).getAbsoluteFile();
		}
	}

	/** The installation folder of the running application (eula.txt and the licence folder lie there). */
	public static File getInstallDir() {
		return installDir != null ? installDir : getDefaultAppDirectory();
	}

	public void setAppDirectory(File appDirectory, boolean appIsApplet) {
		this.appDirectory = appDirectory;
		installDir = appDirectory;
	}

	public File getAppDirectory() {
		return appDirectory;
	}

	public File getAppHome() {
		return appDirectory;
	}

	public void setApplicationInfo(AppInfo appInfo, boolean createGUI) {
		this.appInfo = appInfo;
	}

	public AppInfo getApplicationInfo() {
		return appInfo;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	/** The application's key: its short name. */
	public String getAppKey() {
		return appInfo == null ? null : appInfo.getShortName();
	}

	public String getProductId() {
		return appInfo == null ? null : appInfo.getShortName();
	}

	public void setOptions(Options options) {
		this.options = options;
	}

	/** The application's options; empty until options are loaded. */
	public Options getAppOptions() {
		if (options == null) {
			// Created on first use and kept, so getPreferences and getUserOptions return this same
			// object until setOptions replaces it.
			options = new Options();
		}
		return options;
	}

	public Options getPreferences() {
		return getAppOptions();
	}

	public Options getUserOptions() {
		return getAppOptions();
	}

	public boolean isXsEnabled() {
		// XS is on exactly when a metrics configuration is available.
		return getMetricsConfig() != null;
	}

	public File getWorkingDirectory() {
		return new File(System.getProperty("user.dir")).getAbsoluteFile();
	}

	public Options getLicenseOptions() {
		// Read from the "license" section of whatever options getAppOptions returns at the time of
		// the call.
		return getAppOptions().getOptions("license");
	}

	/**
	 * Called before the licence check with the options folder and the current options and log
	 * file names, so that an application can move the settings of an older release; the base
	 * application has none to move.
	 */
	protected void migrateOldSettings(File optionsDirectory, String optionsFilename, String logFilename) {
		// nothing of an older release is kept by the base application
	}

	/** The name of the licence folder. */
	protected String getLicenseFolderName() {
		return com.miretra.seaview.Paths.LICENSE_FOLDER;
	}

	/** The licence folder of the installation. */
	public File getLicenseHome() {
		// Built from the static install folder rather than this instance's appDirectory, so it
		// follows whichever instance last set the folder.
		return new File(getInstallDir(), getLicenseFolderName());
	}

	public abstract String getLogFilename();

	public abstract String getOptionsFilename();

	/** The main window; an application without a window has none. */
	public JFrame getMainWindow() {
		return null;
	}

	@Override
	public JFrame getMainFrame() {
		return getMainWindow();
	}

	public JFrame getFrame() {
		return getMainWindow();
	}

	public MessageBoxFactory getMessageBoxFactory() {
		if (messageBoxFactory == null) {
			// Made once, on the first call; the title is taken from the app info at that moment,
			// and a later setApplicationInfo does not change it.
			messageBoxFactory = new MessageBoxFactory(appInfo == null ? "" : appInfo.getTitle(), null);
		}
		return messageBoxFactory;
	}

	/** Holds an object under a name (e.g. "licenses"). */
	public void register(String name, Object value) {
		// A second register under the same name replaces the first; register, putAttribute and
		// setUserObject all write this one map.
		attributes.put(name, value);
	}

	public void putAttribute(String name, Object value) {
		register(name, value);
	}

	/** Same as {@link #lookup(String)}: an object the windows share under the name (e.g. "xs-threshold-metric"). */
	public Object getUserObject(String name) {
		return lookup(name);
	}

	/** Same as {@link #register(String, Object)}. */
	public void setUserObject(String name, Object value) {
		register(name, value);
	}

	public Object lookup(String name) {
		return attributes.get(name);
	}

	public Object getAttribute(String name) {
		return lookup(name);
	}

	/** Holds the service object of a type. */
	public <T> void registerService(Class<T> type, T service) {
		services.put(type, service);
	}

	public <T> T getService(Class<T> type) {
		// Looked up by the exact class it was registered under; a service registered under a
		// subclass isn't found through its supertype.
		return type.cast(services.get(type));
	}

	/**
	 * Adds a folder whose files override the resources of the same name; first puts it before
	 * the folders added so far.
	 */
	public void addDirectory(File directory, boolean first) {
		// Null and already-added folders are ignored, so a folder keeps its first position;
		// duplicates are found with File.equals, which compares path names.
		if (directory == null || resourceDirectories.contains(directory)) {
			return;
		}
		if (first) {
			resourceDirectories.add(0, directory);
		} else {
			resourceDirectories.add(directory);
		}
	}

	private File findFile(String resource) {
		// Strips one leading slash, so "/icons/a.png" is looked up as icons/a.png in each folder;
		// the first folder where that name exists wins, whether it is a file or a folder.
		String rel = resource.startsWith("/") ? resource.substring(1) : resource;
		for (File dir : resourceDirectories) {
			File f = new File(dir, rel);
			if (f.exists()) {
				return f;
			}
		}
		return null;
	}

	private static String classpathName(String resource) {
		// Class loader resource names take no leading slash, so "/icons/a.png" becomes
		// "icons/a.png".
		return resource.startsWith("/") ? resource.substring(1) : resource;
	}

	/** Opens a resource: a file of the added folders, else a class path resource. */
	public InputStream getResourceStream(String resource) throws FileNotFoundException {
		File f = findFile(resource);
		// A match that is a folder is not opened; the lookup then goes to the class path without
		// trying later folders.
		if (f != null && f.isFile()) {
			return new FileInputStream(f);
		}
		// Uses the class loader of the concrete subclass, so resources are found on that class's
		// path.
		InputStream is = getClass().getClassLoader().getResourceAsStream(classpathName(resource));
		if (is == null) {
			throw new FileNotFoundException("Resource not found: " + resource);
		}
		return is;
	}

	/** The URL of a resource (a file or folder): of the added folders, else on the class path. */
	public URL getResourceURL(String resource) throws FileNotFoundException, MalformedURLException {
		File f = findFile(resource);
		// Unlike getResourceStream, a matching folder is accepted and returned as a file URL.
		if (f != null) {
			return f.toURI().toURL();
		}
		URL url = getClass().getClassLoader().getResource(classpathName(resource));
		if (url == null) {
			throw new FileNotFoundException("Resource not found: " + resource);
		}
		return url;
	}

}
