/*
 * Shared argument names and helpers for headless operations. The static strings are the keys
 * looked up in an operation's options map, and the methods read a value, check a directory, open a
 * repository and find a baseline snapshot. findBaseline chains the others: it reads repository,
 * project and baseline through readArgument, opens the repository with openRepository, which uses
 * ensureDirectory for local paths, and picks a snapshot from the named depot.
 */
package com.miretra.assemblies.seaview.headless;

import com.miretra.seaview.Depot;
import com.miretra.seaview.Repository;
import com.miretra.seaview.Snapshot;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.HashMap;

/**
 * Just a placeholder for all the HeadLessOP arguments.
 */
public class HeadlessArgumentBase {

    /*
     * Default Options
     */

    public static String localProject = "local-project";

    /**
     * Value read as a location; one starting with "http" selects a remote repository, anything
     * else a local directory.
     */
    public static String repository = "repository";
    public static String project = "project";

    /**
     * Label of the snapshot findBaseline looks for. When it is absent or equals "latest" in any
     * case, the latest snapshot is used.
     */
    public static String baseline = "baseline";

    public static String latest = "latest";

    public static String datafile = "datafile";
    public static String classpath = "classpath";
    public static String pomRootFiles = "pom-root-files";

    /**
     * Label for "show poms"
     */
    public static String showPoms = "showPoms";

    public static String label = "label";
    public static String date = "date";

    public static String rpKey = "rpkey";

    public static String skip = "skip";

    public static String onlyNew = "only-new";
    public static String xmlFormat = "xml-format";
    public static String noTips = "no-tips";

    public static String outputFile = "output-file";
    public static String outputDir = "output-dir";
    public static String overwrite = "overwrite";

    public static String diagrams = "diagrams";
    public static String spec = "spec";
    public static String sandboxes = "sandboxes";

    public static String actions = "actions";

    /**
     * Reads an argument value from the given options.
     *
     * @param scope    hashmap collection of items
     * @param key      key
     * @param required required flag
     * @return string
     * @throws Exception exceptions message
     */
    protected String readArgument(HashMap scope, String key, boolean required) throws Exception {
        // The cast expects every value in the scope to be a ConfigEntry; a legacy value still
        // replaces it below.
        ConfigEntry entry = (ConfigEntry) scope.get(key);

        /**
         * Check if this is in the legacy file bag for compatibility
         */
        String clientLegacyValue = com.miretra.util.io.LegacyArguments.getValue(key);
        if (clientLegacyValue != null) {
            entry = new ConfigEntry(key, clientLegacyValue);
        }

        /**
         * if entry value is not set and value is required to be available its property...throw exception
         */
        if (required && (null == entry || null == entry.value))
            throw new Exception("Required argument " + key + " not present in configuration file.");
        // When optional, a missing entry or a null value returns null. When required, both cases
        // have already thrown above.
        if (null == entry) return null;
        return entry.value;
    }

    /**
     * Checks that the given path is a directory, creating it when allowed.
     *
     * @param fileName        file
     * @param createIfMissing whether a missing directory is created
     * @return file
     * @throws FileNotFoundException
     */
    protected File ensureDirectory(String fileName, boolean createIfMissing) throws FileNotFoundException {
        // An existing directory is returned as is, and an existing non-directory throws
        // IllegalArgumentException. A missing path throws FileNotFoundException unless
        // createIfMissing is set; then mkdirs creates it with any parents, and a false result
        // throws.
        File dir = new File(fileName);
        if (dir.exists() && dir.isDirectory()) {
            //TODO: check write permissions
            return dir;
        }

        if (dir.exists()) throw new IllegalArgumentException(dir.getAbsolutePath() + " is not a directory!");
        else {
            if (!createIfMissing) {
                throw new FileNotFoundException(dir.getAbsolutePath());
            } else {
                if (!dir.mkdirs())
                    throw new RuntimeException("Unable to create directory " + dir.getAbsolutePath());
                return dir;
            }
        }
    }

    /**
     * Same selection as AbstractHeadlessOp.getRepository, but it takes the location directly and
     * rejects null up front. A local path must already be a directory, because ensureDirectory is
     * called with false.
     */
    protected Repository openRepository(String loc, HeadlessContext headlessContext) {
        Repository repository = null;

        if (loc == null) throw new IllegalArgumentException("invalid repository parameter " + loc);

        if (loc.startsWith("http")) {
            try {
                repository = new com.miretra.seaview.RemoteRepository(
                        headlessContext.getApplication().getLanguagePack(), new URL(loc));
            } catch (Exception ex) {
                throw new IllegalArgumentException("Could not connect to remote repository " + loc);
            }
        } else {
            try {
                repository = new com.miretra.seaview.LocalRepository(headlessContext.getApplication()
                        .getLanguagePack(), ensureDirectory(loc, false));
            } catch (Exception ex) {
                throw new IllegalArgumentException("Could not connect to local repository " + loc + "\nREASON: " + ex.getMessage() + "\nMake sure compatible repository " + loc + " is created using Structure101 Client software.");
            }

        }
        return repository;
    }

    protected Snapshot findBaseline(HashMap options, HeadlessContext headlessContext) throws Exception {
        String loc = readArgument(options, repository, true);
        String _project = readArgument(options, project, true);
        String baseLine = readArgument(options, baseline, false);

        // From here on the local variable hides the static repository key, so later uses of
        // repository mean the opened repository.
        Repository repository = openRepository(loc, headlessContext);

        Depot depot = repository.findDepotByName(_project);
        Snapshot base = null;
        if (depot != null) {
            // Example: a baseline of "Latest", or none, picks the latest snapshot. A baseline of
            // "v2" picks the snapshot labelled v2, and falls back to the latest when no such label
            // exists.
            if (baseLine == null || baseLine.toLowerCase().equals("latest")) base = depot.getLatestSnapshot();
            else {

                base = depot.findSnapshotByLabel(baseLine);
                if (base == null) base = depot.getLatestSnapshot();
            }
        }

        // Fails only when the depot is missing or has no snapshot to fall back to.
        if (depot == null || base == null)
            throw new IllegalArgumentException("Cannot get baseline for Repo " + loc + ", project " + _project + ", baseline" + baseLine);
        return base;
    }
}
