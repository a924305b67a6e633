/*
 * Represents one classpath module, a jar or a project, as a graph node keyed by its module name
 * rather than by a class. Every constructor ends in the four-argument one, which derives the name
 * from the location and uses the kind "ide-project" when either is null. getKey, getName,
 * getQualifiedName and the display names all go through getKeyText, so they return the same
 * string. The node carries no ClassRef, reports no annotations and is always top level.
 */
package com.miretra.lang.java.xbase;

import com.miretra.foundation.modules.MSModule;
import com.miretra.foundation.xb.XElementNode;
import com.miretra.foundation.xb.XNode;
import com.miretra.lang.java.ClassRef;
import com.miretra.lang.java.classpath.ClasspathEntry;
import com.miretra.util.io.FileLocation;

public class JarNode extends XElementNode implements ModuleNode {

    protected String module;
    protected String kind;

    protected FileLocation location;
    protected String version;

    // ////////////////
    // CONSTRUCTION
    // /////////////

    public JarNode(String module, FileLocation location, String version) {
        this(module, "ide-project", location, version);
    }

    public JarNode(MSModule msModule, FileLocation location, String version) {
        // A null MSModule passes null for both name and kind, so the four-argument constructor
        // supplies both defaults.
        this(msModule != null ? msModule.name : null, msModule != null ? msModule.kind : null,
            location, version);
    }

    public JarNode(String moduleName, String kind, FileLocation location, String version) {
        // When no name is given, the name comes from ClasspathEntry.moduleNameFor(location).
        this.module = moduleName != null ? moduleName : ClasspathEntry
            .moduleNameFor(location);
        this.kind = kind != null ? kind : "ide-project";
        this.location = location;
        this.version = version;
    }

    // ///////////////////
    // IMPLEMENTATION
    // ///////////////////

    @Override
    public boolean hasAnnotation(int mask) {
        return false;
    }

    @Override
    public final String toString() {
        if (location != null) {
            // Backslashes become forward slashes; NodeWriter stores this string as "location", and
            // NodeReader normalizes it again when reading.
            return location.toString().replace("\\", "/");
        } else {
            return "(unknown)";
        }
    }

    // /////////////////
    // ACCESSOR
    // /////////////////

    public final String getModule() {
        return module;
    }

    public final String getKind() {
        return kind;
    }

    public final String getVersion() {
        return version;
    }

    /**
     * Get module name.
     */
    @Override
    public final Object getKey() {
        // module is set by the constructor, so the location branch only runs when that gave null.
        if (this.module != null) {
            return this.module;
        } else if (this.location != null) {
            String key = ClasspathEntry.moduleNameFor(this.location);
            if (getVersion() != null) {
                String sv = getVersion().replace(".", "_");
                // Dots become underscores in both strings, so a version written either way
                // matches; the lengths do not change, so ix is valid on the original key. Example:
                // key "foo-1.2", version "1.2" gives ix 4, and the key becomes "foo" with the
                // separator dropped. A version at position 0 is left in place.
                int ix = key.replace(".", "_").indexOf(sv);
                if (ix > 0) {
                    key = key.substring(0, ix - 1);
                }
            }
            return key;
        } else {
            return "(unknown)";
        }
    }
    /**
     * The flag is ignored; the name is the same either way.
     */
    public final String getKeyName(boolean fullyQualified) {
        return getKeyText(false);
    }
    public final String getKeyText(boolean isFullyQualified) {
        // Every branch of getKey returns a String, so this cast holds.
        return (String) getKey();
    }

    /** The module name (the key). */
    @Override
    public String getName() {
        return getKeyText(false);
    }

    @Override
    public String getQualifiedName() {
        return getKeyText(false);
    }

    @Override
    public ClassRef getClassRef() {
        return null;
    }
    @Override
    public XNode asNode() {
        return this;
    }

    @Override
    protected boolean isTracked() {
        return false;
    }
    @Override
    public String getDisplayName(boolean fullyQualified) {
        if (fullyQualified) {
            // The fully qualified form appends ".*", the same shape
            // GraphPopulator.isModuleExcluded matches against a module name.
            return getKeyText(false) + ".*";
        } else {
            return getKeyText(false);
        }
    }
    @Override
    public String getRootName(String name) {
        // Returns the text before the first dot, e.g. "a.b.C" gives "a"; a name with no dot, or
        // starting with one, is returned unchanged.
        if (name.indexOf(".") > 0) {
            return name.substring(0, name.indexOf("."));
        }
        return name;
    }
    @Override
    public boolean isTopLevel() {
        return true;
    }

}
