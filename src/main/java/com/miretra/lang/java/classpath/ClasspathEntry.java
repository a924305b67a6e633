package com.miretra.lang.java.classpath;

import com.miretra.foundation.modules.MSModule;
import com.miretra.util.io.Location;

import java.io.File;

/**
 * A class that represents a single bytecode module in a classpath (normally
 * a directory of class files, a jar, zip or war file).
 */

public abstract class ClasspathEntry {

	/** This entry's owner */
	private Classpath owner;

	/** Optional name for this entry */
	protected String label;

	protected String moduleName;

	/** Constructor */
	public ClasspathEntry(Classpath owner, String moduleName, String label) {
		this.owner = owner;
		// A given module name is passed through MSModule so it matches names derived by
		// moduleNameFor; null means the name is derived from the location instead.
		this.moduleName = moduleName != null ? new MSModule(moduleName, "ide-library").name : null;
		this.label = label;
	}

	/**
	 * Return the File that this entry represents
	 * 
	 * @return the File that this entry represents
	 */
	public abstract File getFile();

	/**
	 * @return the Location
	 */
	public abstract com.miretra.util.io.FileLocation getLocation();

	/** Returns a string representation of this entry */
	public abstract String toString();

	/**
	 * Instructs the entry to load, using the loader provided.
	 */
	public abstract void load(Loader loader, boolean reload);

	/** Find and return the named class */
	public abstract ClassEntry findClass(String className);

	/** Set this entry's owner */
	public final void setOwner(Classpath owner) {
		this.owner = owner;
	}

	/** Returns this entry's (optional) name */
	public final String getLabel() {
		return label;
	}

	public final String getModuleName() {
		// Without an explicit module name, the name is derived from the current location on every
		// call.
		return moduleName != null ? moduleName : moduleNameFor(getLocation());
	}

	/** The module name, as the views name the module of a class. */
	public final String getName() {
		return getModuleName();
	}

	/** The location of the entry as a resource, or null when it has none. */
	public final com.miretra.util.io.ResourceRef getResource() {
		com.miretra.util.io.FileLocation location = getLocation();
		return location == null ? null : com.miretra.util.io.ResourceRef.forName(location.toString());
	}

	/**
	 * The module named for this entry, or null when the name is derived from the location.
	 */
	public final String getModule() {
		return moduleName;
	}

	/** The path the settings name this entry by, when read from or resolved for a settings file. */
	private String writtenPath;

	public void setWrittenPath(String writtenPath) {
		this.writtenPath = writtenPath;
	}

	/**
	 * The path as the settings name it, when set; else the path of the folder or archive; the label
	 * for an entry without a file.
	 */
	public String getPath() {
		if (writtenPath != null) {
			return writtenPath;
		}
		File file = getFile();
		return file != null ? file.getPath() : label;
	}

	/** Return this entry's index in the owner */
	public final int getIndex() {
		return owner.indexOf(this);
	}

	/**
	 * Class equality. Defined to be the same string representation
	 */
	public boolean equals(Object obj) {

		if (obj == null)
			return false;

		// Requires the exact same class, so entries of different subclasses are never equal even
		// with the same string form.
		if (obj.getClass() != getClass())
			return false;

		return toString().equals(obj.toString());

	}

	public static String moduleNameFor(Location unit) {

		// Ends the climb through parents: a missing location yields an empty name.
		if (unit == null) {
			return "";
		}
		
		

		String units = unit.getName();

		try {

			// Build-output folder names say nothing about the module, so the name comes from the
			// parent. A "test-classes" folder keeps a suffix, so foo/target/test-classes names as
			// foo's name plus "-test-classes".
			if ("bin".equalsIgnoreCase(units) || "classes".equalsIgnoreCase(units) || "web-inf".equalsIgnoreCase(units) || "src".equalsIgnoreCase(units) || "target".equalsIgnoreCase(units)
					|| "test-classes".equalsIgnoreCase(units)) {

				if ("test-classes".equalsIgnoreCase(units)) {
					return moduleNameFor(unit.getParent()) + "-test-classes";
				}
				
				return moduleNameFor(unit.getParent());

			} else if (units != null && units.toLowerCase().startsWith("classes")) {

				// Folder names that only start with "classes" are also treated as output folders.
				return moduleNameFor(unit.getParent());

			} else if (units != null && units.toLowerCase().endsWith(".jar")) {

				// Drops the ".jar" suffix, so "lib.jar" names as "lib".
				units = units.substring(0, units.length() - 4);
			}

		} catch (Exception e) {
		}

		// Any exception above leaves units as read so far; a null name yields an empty string.
		return units != null ? new MSModule(units, "ide-library").name : "";

	}

}
