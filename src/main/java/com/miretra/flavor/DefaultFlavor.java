/*
 * Builds a flavor from the metadata.xml in its directory. The constructor parses the file, checks
 * the root name and version, fills the entity, virtual and dependency type maps, derives the two
 * separators, requires the four core virtual types, and builds an optional runner from runner.xml.
 * Lookups by name then read those maps, adding and logging any unknown name so it warns once. Full
 * and simple node names are built from the separators. The license methods check the flavor's
 * feature key against the shared license space and compare an optional checksum of metadata.xml.
 */
package com.miretra.flavor;

import com.miretra.foundation.hiView.relationkinds.RelationKinds;
import com.miretra.foundation.hiView.relationkinds.CachedRelationKinds;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.IntStringMap;
import com.miretra.util.Version;
import com.miretra.util.license.Checksum;
import com.miretra.util.license.LicenseSpace;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * A flavor describes a language, domain and a language based metric set. The
 * FlavorLoader loads these flavors from defined locations
 *
 */
public class DefaultFlavor implements Flavor {

    /** Is there a flavor in the given directory? */
    public static boolean isFlavorDir(File dir) {
        // A directory counts as a flavor only when metadata.xml exists directly in it; runner.xml
        // is optional.
        return new File(dir, "metadata.xml").exists();
    }


    /** Flavor name */
    protected final String name;

    /** Optional description */
    protected final String description;

    /** Flavour version */
    protected final Version version;

    /** Optional display name */
    protected final String displayName;

    /** The directory in which everything related to the flavor is stored */
    protected final File home;

    /** Its provider */
    protected final Labeled provider;

    /** Virtual types */
    protected final IconRef rootType, folderType, moduleType, bundleType;

    /** The module naming parameters */
    protected final String nestedSeparator;
    /**
     * Taken from the module-types sep attribute, or '/' when it is absent; nestedSeparator falls
     * back to it as a string.
     */
    protected final char moduleSeparator;

    /** The module and nested node type dictionaries */
    protected final Map entityTypes = new HashMap();

    /** The virtual node type dictionary */
    protected final Map<String, IconRef> virtualTypes = new HashMap<>();

    /** The central cache for all dependency type instances */
    private final Map dependencyTypes = new HashMap();

    /** The dependency kinds of this flavor */
    private final DependencyTypes dependencies;

    /** The optional runner for this flavor */
    private final RunnerDefinition runner;

    /** The metadata file for this flavor */
    private final File metadataFile;

    /** The flavor license space */
    private final LicenseSpace license;

    /**
     * Filled by loadVirtualTypes with one {{name},{icon path}} pair for each virtual type whose
     * name and nature are both module; getIcons hands out this same list.
     */
    private List<String[][]> icons = new ArrayList<>();

    /**
     * Loads the flavor described by the metadata file in the given directory.
     *
     * @param flavorHome    the directory holding the flavors
     * @param flavorDirName the name of this flavor's directory
     * @param license       the flavor license space
     */
    @SneakyThrows
    public DefaultFlavor(File flavorHome, String flavorDirName, LicenseSpace license) {

        // @SneakyThrows lets the checked FlavorException thrown below escape without a throws
        // clause; FlavorLoader catches it as a plain Exception and reports the directory.
        this.home = new File(flavorHome, flavorDirName);

        this.dependencies = new DependencyTypes();

        this.license = license;

        this.metadataFile = new File(home, "metadata.xml");

        // A missing or malformed metadata.xml fails here with the parser's exception, which also
        // escapes through SneakyThrows.
        Element rootEl = createBuilder().build(metadataFile).getRootElement();

        // the name and version attrs are required of the root element
        if (!"flavor".equals(rootEl.getName())) {
            throw new FlavorException("Root element must be called 'flavor'!");
        }

        // The directory name must start with the declared name, so a flavor named java may live in
        // java or java-2 but not in jvm.
        if (!flavorDirName.startsWith(rootEl.getAttributeValue("name"))) {
            throw new FlavorException("Flavor should begin with '" + flavorDirName + "' but is actually called '" + rootEl.getAttributeValue("name"));
        }
        this.name = rootEl.getAttributeValue("name");
        String v = rootEl.getAttributeValue("version");
        if (v == null) {
            throw new FlavorException("Root element of " + flavorDirName + " must have a version attribute!");
        }

        this.version = Version.parse(v, true);

        // everything else optional
        this.displayName = rootEl.getAttributeValue("display-name");

        // provider
        Element provElem = com.miretra.util.xml.XmlUtils.getChild(rootEl, "provider");

        Element typesElem = com.miretra.util.xml.XmlUtils.getChild(rootEl, "item-types");
        Element moduleTypesElem = com.miretra.util.xml.XmlUtils.getChild(typesElem, "module-types");
        Element nestedTypesElem = com.miretra.util.xml.XmlUtils.getChild(typesElem, "nested-types");
        Element virtualTypesElem = com.miretra.util.xml.XmlUtils.getChild(typesElem, "virtual-types");
        Element deptypesElem = com.miretra.util.xml.XmlUtils.getChild(rootEl, "dependency-types");

        // name
        provider = new ProviderInfo(provElem);

        // item types, dependency types
        loadItemTypes(moduleTypesElem, "module-type", true);
        // Nested types are optional (mandatory false) and share entityTypes with module types, so
        // a nested type with a module type's name replaces it and logs a clash.
        loadItemTypes(nestedTypesElem, "nested-type", false);
        // Must run before requireVirtualType below, which reads the map this fills.
        loadVirtualTypes(virtualTypesElem);
        loadDependencyTypes(deptypesElem);

        // create the module name params
        String sep1 = moduleTypesElem.getAttributeValue("sep");
        // Example: sep="." gives '.', sep="::" throws, and no sep gives '/'.
        if (sep1 != null && sep1.length() == 1) {
            moduleSeparator = sep1.charAt(0);
        } else if (sep1 != null) {
            throw new FlavorException("If specified, the module separator must be a single character");
        } else {
            moduleSeparator = '/';
        }

        sep1 = nestedTypesElem.getAttributeValue("sep");
        // An empty or missing nested sep falls back to the module separator, so with no sep
        // attributes both separators are /.
        nestedSeparator = (sep1 != null && sep1.length() > 0) ? sep1 : String.valueOf(moduleSeparator);

        // virtual nature types
        rootType = requireVirtualType("root");
        folderType = requireVirtualType("folder");
        moduleType = requireVirtualType("module");
        bundleType = requireVirtualType("bundle");

        // other
        Element descElem = rootEl.getChild("description");
        description = descElem == null ? null : com.miretra.util.xml.XmlUtils.getContent(descElem);

        // create the flavour runner (if present)
        File runnerFile = new File(home, "runner.xml");
        // runner.xml is optional; without it getRunner returns null.
        if (runnerFile.exists()) {

            Document doc = createBuilder().build(runnerFile);
            String type = doc.getRootElement().getAttributeValue("type");

            // runner type must be app or java
            if ("app".equals(type)) {
                // The runner.xml root element is passed on, and BaseRunner rejects it unless it is
                // named runner.
                this.runner = new AppRunner(this, doc.getRootElement());
            } else if ("java".equals(type)) {
                this.runner = new JavaRunner(this, doc.getRootElement());
            } else {
                throw new IllegalArgumentException("Unsupported value '" + type + "' for runner (must be app or java)");
            }
        } else {
            this.runner = null;
        }
    }

    /** Creates a parser that loads no external entities or DTDs. */
    private static SAXBuilder createBuilder() {
        SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return builder;
    }

    @Override
    public LicenseSpace getLicenseSpace() {
        return license;
    }

    @Override
    public void requireLicense() throws FlavorException, UnlicensedFlavorException {

        // When a license code is required, a missing feature gets one reload attempt before the
        // flavor is rejected; the second check sees whatever the reload registered.
        if (license.requiresLicenseCode()) {
            if (!license.hasFeature(getFeatureKey())) {
                license.reload(getFeatureKey(), true);
                if (!license.hasFeature(getFeatureKey())) {
                    throw new UnlicensedFlavorException(this);
                }
            }
        } else {
            // Otherwise licensing is file based: a metadata.lic in the flavor home is registered
            // first, and then the feature license for f:<name> must exist.
            if (!home.exists()) {
                throw new FlavorException("Expected flavor home not found.");
            }

            File licenseFile = new File(home, "metadata.lic");
            if (licenseFile.exists())
                license.register(licenseFile.getAbsolutePath());

            final String featureKey = getFeatureKey();
            com.miretra.util.license.License featureLicence = license.getFeatureLicense(featureKey);
            if (featureLicence == null) {
                throw new UnlicensedFlavorException(this);
            } else {
                String cs = featureLicence.getProperty("checkstring");
                if (cs != null) {
                    // checkstring holds a decimal long that is compared with the value
                    // Checksum.compute derives from metadata.xml; a value that is not a decimal
                    // long throws NumberFormatException.
                    long valueInLicense = Long.parseLong(cs);
                    long reallyItDoes = Checksum.compute(metadataFile.getAbsolutePath());
                    if (valueInLicense != reallyItDoes) {
                        throw new FlavorException("Flavor " + featureKey + " has a check-string mismatch with license!");
                    }
                }
            }
        }
    }

    @Override
    public String getLicenseError() {
        // Returns null when no license space was given.
        return this.license != null ? this.license.getError(getFeatureKey(), false) : null;
    }

    @Override
    public String getFeatureLicenseFile() {
        return this.license.getFeatureLicenseFile(this.getFeatureKey());
    }

    @Override
    public List<String[][]> getIcons() {
        return icons;
    }

    @SneakyThrows
    private void loadItemTypes(Element typesElem, String elemName, boolean mandatory) {
        // Each element needs a name attribute, and the type is registered in entityTypes under
        // that name and under every alt child's name.
        Iterator it = typesElem.getChildren(elemName).iterator();

        // mandatory types need at least one definition
        if (mandatory && !it.hasNext()) {
            // Only the module-types call passes mandatory true, so an empty module-types section
            // stops loading.
            throw new FlavorException("You must define at least one " + elemName);
        }

        while (it.hasNext()) {

            // create the item type
            Element et = (Element) it.next();
            String name = com.miretra.util.xml.XmlUtils.getAttribute(et, "name").getValue();
            String icon = et.getAttributeValue("icon");

            IconRef mt = new IconRef(name, icon, true);

            // add to entity types dictionary
            registerName(entityTypes, mt, name);
            registerAlts(entityTypes, mt, et);
        }
    }

    private void loadVirtualTypes(Element e) {
        List children = e.getChildren("virtual-type");
        for (int i = 0; i < children.size(); i++) {
            Element virtualType = (Element) children.get(i);
            String nature = com.miretra.util.xml.XmlUtils.getAttribute(virtualType, "nature").getValue();
            String vname = virtualType.getAttributeValue("name");
            // An empty or missing name falls back to the nature, so <virtual-type
            // nature="folder"/> is named folder.
            if (vname == null || vname.length() == 0) vname = nature;
            String icon = virtualType.getAttributeValue("icon");

            // Only an entry whose name equals the nature module adds an icon; a renamed module
            // type gets no entry in icons.
            if (vname != null && vname.equals(nature) && nature.equals("module")) {
                String ipath = null;
                if (icon == null) {
                    // Without an icon attribute the path defaults to <home>/module.gif.
                    ipath = home.getAbsolutePath() + File.separator + vname + ".gif";
                } else {
                    ipath = home.getAbsolutePath() + File.separator + icon;
                }

                icons.add(new String[][]{{vname}, {ipath}});
            }

            // The type is registered under its name, under its nature when that differs, and under
            // each alt, so a folder type named package is found as package or as folder.
            IconRef vt = new IconRef(vname, icon, nature.equals("module"));
            registerName(virtualTypes, vt, vname);
            // also register the nature name
            if (!vname.equals(nature))
                registerName(virtualTypes, vt, nature);
            // also register any alts
            registerAlts(virtualTypes, vt, virtualType);

        }

    }

    private void loadDependencyTypes(Element elem) {
        List children = elem.getChildren("dependency-type");
        for (int i = 0; i < children.size(); i++) {
            Element typeElement = (Element) children.get(i);
            String name = com.miretra.util.xml.XmlUtils.getAttribute(typeElement, "name").getValue();

            // Each dependency type gets its own power-of-two bit starting at 4 (first 4, second 8,
            // third 16), which leaves 2 for the preset uses (somehow) kind; from the 30th type on,
            // the cast saturates at Integer.MAX_VALUE.
            Integer bit = new Integer((int) Math.pow(2, 2 + i));
            // names maps the bit to the name in the relation kinds cache, while dependencyTypes
            // maps the name and its alts back to the bit.
            this.dependencies.names.put(bit.intValue(), name);

            registerName(dependencyTypes, bit, name);

            // also register any alts
            registerAlts(dependencyTypes, bit, typeElement);
        }
    }

    private void registerName(Map m, Object t, String name) {
        // Map.put returns the replaced value, so a repeated name keeps the last definition and
        // only logs a warning.
        Object ex = m.put(name, t);
        if (ex != null) {
            HeadwayLogger.warning("Metadata name clash on: " + name);
        }
    }

    private void registerAlts(Map m, Object t, Element e) {
        for (Element alt : e.getChildren("alt")) {
            registerName(m, t, com.miretra.util.xml.XmlUtils.getAttribute(alt, "name").getValue());
        }
    }


    /**
     * The node types that are always defined are root, folder, module and
     * bundle. If they are not found, it is an error.
     */
    @SneakyThrows
    private IconRef requireVirtualType(String name) {
        IconRef t = virtualTypes.get(name);
        if (t == null) {
            throw new FlavorException("Virtual type '" + name + "' not defined");
        }
        return t;
    }


    ///////////////////////////////////////////////////////////////
    // IFlavor interface
    ///////////////////////////////////////////////////////////////

    @Override
    public String getName() {
        return this.name;
    }

    public String getFeatureKey() {
        // A flavor named java has the feature key f:java, the key used for all license lookups.
        return "f:" + this.name;
    }

    @Override
    public String getDirName() {
        // This is the directory name, which may extend getName with a suffix, as the constructor
        // allows.
        return home.getName();
    }

    @Override
    public Version getVersion() {
        return this.version;
    }

    @Override
    public String getDescription() {
        return this.description;
    }


    @Override
    public File getHome() {
        return this.home;
    }

    @Override
    public RunnerDefinition getRunner() {
        return this.runner;
    }

    // Naming specifics

    @Override
    public char getModuleSeparator() {
        return moduleSeparator;
    }

    @Override
    public String getFolderName() {
        return folderType.getName();
    }

    @Override
    public String getModuleName() {
        return moduleType.getName();
    }

    @Override
    public RelationKinds getDependencies() {
        return this.dependencies;
    }


    @Override
    public IconRef getEntityType(String name) {
        // An unknown name is logged and cached with an IconRef built from the name alone, so the
        // warning appears once per name and later calls get the same object.
        IconRef ret = (IconRef) entityTypes.get(name);
        if (ret == null) {
            HeadwayLogger.warning("Unknown entity type '" + name + "'");
            ret = new IconRef(name, null);
            entityTypes.put(name, ret);
        }
        return ret;
    }

    @Override
    public IconRef getVirtualType(String name) {
        IconRef ret = virtualTypes.get(name);
        if (ret == null) {
            HeadwayLogger.warning("Unknown virtual type '" + name + "'");
            ret = new IconRef(name, null);
            virtualTypes.put(name, ret);
        }

        return ret;
    }


    @Override
    public int getDependencyType(String name) {
        // Unknown names resolve to 2, the uses (somehow) kind preset in DependencyTypes, and are
        // cached so the warning is logged only once.
        Integer ret = (Integer) dependencyTypes.get(name);
        if (ret != null)
            return ret.intValue();

        HeadwayLogger.warning("Unknown dependency type " + name);
        dependencyTypes.put(name, new Integer(2));
        return 2;
    }


    /** Returns the full name for the passed definition node (with and without group) */
    @Override
    public String getFullName(ParamDef node, boolean withGroup) {

        // eliminate modules as special cases
        if (node.isRoot()) return node.label;

        // Builds the path right to left by inserting at the front: each node's simple name with
        // nested separators between them, then the module separator and the root's whole label.
        // Example with root label lib/util, parent Bar, node Foo, nested separator . and module
        // separator /: Foo, .Foo, Bar.Foo, /Bar.Foo, lib/util/Bar.Foo.
        StringBuffer sb = new StringBuffer();

        do {

            // separator if not at start and not between parent and module path
            if (sb.length() > 0) sb.insert(0, nestedSeparator);

            sb.insert(0, getSimpleName(node, withGroup));

            // Every non-root node must reach a root through its parent chain; a null parent here
            // ends with a NullPointerException in the loop test.
            node = node.parent;

        } while (!node.isRoot());

        // last piece
        sb.insert(0, moduleSeparator);
        // The root's whole label is used here, unlike getSimpleName, which keeps only its last
        // segment.
        sb.insert(0, node.label);

        return sb.toString();
    }


    /** Returns the short name for a definition node (with/without group) */
    @Override
    public String getSimpleName(ParamDef node, boolean withGroup) {

        if (node.isRoot()) {
            // A root label lib/util gives util; a label without the separator is returned whole.
            int p = node.label.lastIndexOf(moduleSeparator);
            return p == -1 ? node.label : node.label.substring(p + 1);
        }

        // With withGroup set and group g, node Foo becomes Foo(g); otherwise the bare label is
        // returned.
        return (withGroup && node.group != null) ? node.label + "(" + node.group + ")" : node.label;
    }

    @Override
    public String toString() {
        if (displayName != null) return displayName;
        return name;
    }

    ///////////////////////////////////////////////////////////////////////////

    /**
     * Dependency kinds specific to a particular flavor.
     */
    private static class DependencyTypes extends CachedRelationKinds {

        /**
         * Alias of the inherited cache, so entries added through names land in that same map.
         */
        protected final IntStringMap names = this.cache;

        DependencyTypes() {
            super(1);

            // Preset kind 2, which getDependencyType returns as the fallback for unknown names.
            names.put(2, "uses (somehow)");
        }
    }

    @Override
    public com.miretra.util.license.License getFeatureLicense() throws FlavorException {

        // Unlike requireLicense, the code-based path does not reload and returns null when the
        // feature is absent.
        if (license.requiresLicenseCode()) {
            if (license.hasFeature(getFeatureKey())) {
                return license.getFeatureLicense(getFeatureKey());
            }
        } else {

            // If the home directory is missing, the file-based path skips registration and the
            // checksum and goes straight to the lookup below.
            if (home.exists()) {
                File licenseFile = new File(home, "metadata.lic");
                if (licenseFile.exists())
                    license.register(licenseFile.getAbsolutePath());

                final String featureKey = getFeatureKey();
                com.miretra.util.license.License featureLicence = license.getFeatureLicense(featureKey);
                // A missing feature license yields null here instead of UnlicensedFlavorException,
                // though a checksum mismatch still throws.
                if (featureLicence == null) {
                    return null;
                } else {
                    String cs = featureLicence.getProperty("checkstring");
                    if (cs != null) {
                        long valueInLicense = Long.parseLong(cs);
                        long reallyItDoes = Checksum.compute(metadataFile.getAbsolutePath());
                        if (valueInLicense != reallyItDoes) {
                            throw new FlavorException("Flavor " + featureKey + " has a check-string mismatch with license!");
                        }
                    }
                }
            }

            // Reads the feature license again after registration and checks, and returns null if
            // the space has none.
            if (license != null && getFeatureKey() != null) {
                return license.getFeatureLicense(getFeatureKey());
            }
        }

        return null;
    }

    @Override
    public String getDisplayName() {
        // May be null, in which case toString falls back to the name.
        return displayName;
    }
}
