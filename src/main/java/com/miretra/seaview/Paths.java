/*
 * Computes per-user folders for options, logs and licences and makes sure they exist. getUserPath
 * derives the base folder, ensure creates a folder and reports a failure, and each public getter
 * picks a subfolder; the licence getters first try a folder from the installation, the caller or
 * the licence options.
 */
package com.miretra.seaview;

import com.miretra.util.properties.Options;

import java.awt.Component;
import java.io.File;

import javax.swing.JOptionPane;

/**
 * The per-user folders of an application: options, logs and licences. They lie under
 * {@code <user home>/.<vendor>/<project>}, so every edition of one vendor's product keeps its
 * own folders, and the command-line and desktop fronts of one edition share them. A licence
 * folder found in the installation (or given by the user) is used in place of the per-user one.
 */
public final class Paths {

	/** The licence folder's name when the application names none. */
	public static final String LICENSE_FOLDER = "licenses";

	private Paths() {
	}

	/**
	 * The per-user folder of the vendor's project, created when missing.
	 */
	static File getUserPath(String vendor, String project) {
		// Example: vendor "Some Vendor" and project " Studio " give <home>/.some-vendor/Studio; a
		// null or blank vendor uses a fixed default name.
		File home = new File(System.getProperty("user.home"));
		String v = vendor == null || vendor.trim().isEmpty() ? "miretra" : vendor.trim();
		File dir = new File(home, "." + v.toLowerCase().replace(' ', '-'));
		// A null or blank project adds no subfolder, so the vendor folder itself is returned.
		if (project != null && !project.trim().isEmpty()) {
			dir = new File(dir, project.trim());
		}
		return dir;
	}

	private static File ensure(File dir, boolean headless, Component owner) {
		// mkdirs also makes missing parents, and an existing folder is left alone. On failure the
		// folder is still returned, so callers may get one that does not exist.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			String msg = "Unable to create directory " + dir.getAbsolutePath();
			// A dialog is tried only when a window owner is given and a display is available,
			// since JOptionPane throws HeadlessException without a display.
			if (headless || owner == null || java.awt.GraphicsEnvironment.isHeadless()) {
				System.err.println(msg);
			} else {
				JOptionPane.showMessageDialog(owner, msg, "Directory", JOptionPane.WARNING_MESSAGE);
			}
		}
		return dir;
	}

	/** The options folder of the application. */
	public static File getOptionsPath(File appDirectory, boolean headless, String shortName, String vendor,
			String project) {
		return ensure(getUserPath(vendor, project), headless, null);
	}

	/** The options folder of the application; a problem creating it is shown over the owner. */
	public static File getOptionsPath(String productId, boolean headless, Component owner, String vendor,
			String project) {
		return ensure(getUserPath(vendor, project), headless, owner);
	}

	/** The logs folder of the application. */
	public static File getLogsPath(File appDirectory, boolean headless, String shortName, String vendor,
			String project) {
		return ensure(new File(getUserPath(vendor, project), "logs"), headless, null);
	}

	/** The logs folder of the application; a problem creating it is shown over the owner. */
	public static File getLogsPath(String productId, boolean headless, Component owner, String vendor,
			String project) {
		return ensure(new File(getUserPath(vendor, project), "logs"), headless, owner);
	}

	/**
	 * The licence folder: the installation's folder of that name when it exists, else the
	 * per-user one.
	 */
	public static File getLicensePath(File appDirectory, boolean headless, String shortName, String vendor,
			String project, String folderName) {
		String name = folderName == null ? LICENSE_FOLDER : folderName;
		if (appDirectory != null) {
			File installed = new File(appDirectory, name);
			// The installed folder is used only when it is a writable directory; otherwise the
			// per-user folder is created and used.
			if (installed.isDirectory() && installed.canWrite()) {
				return installed;
			}
		}
		return ensure(new File(getUserPath(vendor, project), name), headless, null);
	}

	/**
	 * The licence folder: the given licence home when it exists, else the per-user one.
	 */
	public static File getLicensePath(String productId, boolean mandatory, Component owner, String vendor,
			String project, File licenseHome) {
		// The given home is taken as is when it is a directory, with no writability check and no
		// creation.
		if (licenseHome != null && licenseHome.isDirectory()) {
			return licenseHome;
		}
		// mandatory becomes the inverse of the headless flag: when a mandatory folder can't be
		// made, the failure is shown in a dialog over the owner; for an optional folder it only
		// goes to standard error.
		return ensure(new File(getUserPath(vendor, project), LICENSE_FOLDER), !mandatory, owner);
	}

	/**
	 * The licence folder: the folder named by the licence options ("directory") when set, else
	 * the per-user one.
	 */
	public static File getLicensePath(File appHome, boolean mandatory, Component owner, String vendor,
			String project, Options licenseOptions) {
		String dir = licenseOptions == null ? null : licenseOptions.getString("directory");
		if (dir != null && !dir.isEmpty()) {
			// A folder named in the options is created if needed; when none is named, the lookup
			// falls to the installation or per-user folder with no owner, so a failure there goes
			// to standard error.
			return ensure(new File(dir), !mandatory, owner);
		}
		return getLicensePath(appHome, !mandatory, null, vendor, project, LICENSE_FOLDER);
	}

}
