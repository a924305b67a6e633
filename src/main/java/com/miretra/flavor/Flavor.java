package com.miretra.flavor;

import com.miretra.foundation.hiView.relationkinds.RelationKinds;
import com.miretra.util.Version;
import com.miretra.util.license.LicenseSpace;

import java.io.File;
import java.util.List;

/**
 * A flavor describes a language, domain and a language based metric set. The
 * FlavorLoader loads these flavors from defined locations
 *
 */

public interface Flavor {

    /**
     * Returns the name of the flavor.
     */
    public String getName();

    /**
     * Returns the name of the flavor directory on the filesystem.
     */
    public String getDirName();

    /**
     * Returns the version number.
     */
    public Version getVersion();

    /**
     * Message for the flavor's feature key from its license space; DefaultFlavor returns null when
     * it has no license space.
     */
    public String getLicenseError();

    /**
     * Returns the optional description.
     */
    public String getDescription();

    /**
     * Returns the separator character of module nodes
     */
    public char getModuleSeparator();

    /**
     * Get the name describing a folder
     */
    public String getFolderName();

    /**
     * Get the name describing a module
     */
    public String getModuleName();

    /**
     * Get the entity node type by name, e.g. 'class'
     */
    public IconRef getEntityType(String name);

    /**
     * Returns the general node type that represents a virtual node (folder, module,...)
     */
    public IconRef getVirtualType(String nature);

    /**
     * Returns cache holding the current dependency types
     */
    public RelationKinds getDependencies();

    /**
     * Returns the integer value corresponds to the name of a dependency type
     */
    public int getDependencyType(String name);

    /**
     * Converts the node definition to a suitable full (module) path
     *
     * @param withGroup uses group names, if present; ignored for
     *                  module nodes
     */
    public String getFullName(ParamDef def, boolean withGroup);

    /**
     * Converts a node definition to a short name suitable for display in a
     * tree.
     *
     * @param withGroup uses group name, if present; ignored for
     *                  module nodes
     */
    public String getSimpleName(ParamDef def, boolean withGroup);

    /**
     * Get the runner.
     *
     * @return null if there is no runner defined
     */
    public RunnerDefinition getRunner();

    /**
     * Get the home directory.
     *
     * @return <code>File</code>
     */
    public File getHome();

    /**
     * Return known feature licence
     */
    public com.miretra.util.license.License getFeatureLicense() throws FlavorException;

    /**
     * Returns the optional display name of the flavour.
     */
    public String getDisplayName();

    /**
     * Each entry is a two-row array, {{type name}, {absolute icon path}}.
     */
    public List<String[][]> getIcons();

    /**
     * Throws UnlicensedFlavorException when no feature license can be found, and FlavorException
     * for other license or checksum failures.
     */
    public void requireLicense() throws FlavorException, UnlicensedFlavorException;

    public String getFeatureLicenseFile();

    public LicenseSpace getLicenseSpace();
}
