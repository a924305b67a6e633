/*
 * Turns configuration arguments into repositories and baseline snapshots. readArgument looks a key
 * up in a map of ConfigItem entries and lets an ArgumentOverrides value take precedence.
 * getBaseline chains three such reads (repository, project, baseline) and passes the repository
 * value to getRepository. getRepository builds a remote repository for values starting with
 * "http", and otherwise a file repository over a directory that must already exist. getBaseline
 * then finds the depot and picks a snapshot from it.
 */
package com.miretra.seaview.config;

import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.Depot;
import com.miretra.seaview.FileRepository;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.RemoteRepository;
import com.miretra.seaview.Repository;
import com.miretra.seaview.Snapshot;
import com.miretra.util.io.ArgumentOverrides;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.HashMap;

public class ConfigArguments {

    /**
     * These names are the keys under which arguments are looked up, both in the configuration map
     * and in ArgumentOverrides.
     */
    public static String LOCAL_PROJECT_KEY = "local-project";

    public static String REPOSITORY_KEY = "repository";
    public static String PROJECT_KEY = "project";
    public static String BASELINE_KEY = "baseline";
    public static String LATEST_KEY = "latest";
    public static String DATAFILE_KEY = "datafile";
    public static String CLASSPATH_KEY = "classpath";

    public static String POM_ROOT_FILES_KEY = "pom-root-files";
    public static String SHOW_POMS_KEY = "showPoms";
    
    /** The same keys under the names the project loaders read them by. */
    public static String LOCAL_PROJECT = LOCAL_PROJECT_KEY;
    public static String CLASSPATH = CLASSPATH_KEY;
    public static String POM_ROOT_FILES = POM_ROOT_FILES_KEY;
    public static String SHOW_POMS = SHOW_POMS_KEY;

    public static String LABEL_KEY = "label";
    public static String DATE_KEY = "date";
    public static String RPKEY_KEY = "rpkey";
    public static String SKIP_KEY = "skip";
    public static String GOOD_KEY = "good";

    public static String ONLY_NEW_KEY = "only-new";
    public static String XML_FORMAT_KEY = "xml-format";
    public static String NO_TIPS_KEY = "no-tips";

    public static String OUTPUT_FILE_KEY = "output-file";
    public static String OUTPUT_DIR_KEY = "output-dir";
    public static String OVERWRITE_KEY = "overwrite";
    public static String DIAGRAMS_KEY = "diagrams";
    public static String SPEC_KEY = "spec";
    public static String SANDBOXES_KEY = "sandboxes";
    public static String ACTIONS_KEY = "actions";

    /**
     * Map values are cast to ConfigItem on read. For example, if the map holds repository=/a but
     * the override gives /b, the result is /b. When required, a missing item or one with a null
     * value throws; otherwise a missing item gives null.
     */
    protected String readArgument(HashMap map, String key, boolean required) throws Exception {
        ConfigItem item = (ConfigItem) map.get(key);
        String systemValue = ArgumentOverrides.get(key);
        if (systemValue != null) {
            // The override is wrapped as a ConfigItem, so the required check below treats
            // overridden and mapped values alike.
            item = new ConfigItem(key, systemValue);
        }

        if (required && (null == item || null == item.value)) {
            throw new Exception("Required argument " + key + " not present in configuration file.");
        }
        if (null == item) {
            return null;
        } else {
            return item.value;
        }
    }

    /**
     * An existing non-directory throws IllegalArgumentException. A missing path throws
     * FileNotFoundException unless creation is allowed, and then a failed mkdirs throws
     * RuntimeException.
     */
    public File ensureDirectory(String outDirPath, boolean pathCanBeCreated) throws FileNotFoundException {
        File dir = new File(outDirPath);
        
        if (dir.exists() && dir.isDirectory()) {
            return dir;
        } else if (dir.exists()) {
            throw new IllegalArgumentException(dir.getAbsolutePath() + " is not a directory!");
        } else {
            if (!pathCanBeCreated) {
                throw new FileNotFoundException(dir.getAbsolutePath());
            } else {
                if (dir.mkdirs()) {
                    return dir;
                } else {
                    throw new RuntimeException("Unable to create directory " + dir.getAbsolutePath());
                }
            }
            
        }
    }

    public Repository getRepository(String argValue, boolean required, ModelLoader context) {
        // With no value given, a LocalProject context can supply one from its associate's
        // repository URL, normalised by Repository.niceURL. Any exception there leaves the value
        // null.
        if (argValue == null && context != null && context instanceof LocalProject) {
            LocalProject project = (LocalProject) context;
            if (project != null && project.getAssociate() != null && project.getAssociate().rp != null) {
                try {
                    argValue = Repository.niceURL(project.getAssociate().rp.getURL());
                } catch (Exception e) {
                    argValue = null;
                }
            }
        }

        // A null value gives null when optional; when required, it is logged and then thrown as
        // IllegalArgumentException.
        if (argValue == null && !required) {
            return null;
        } else if (argValue == null && required) {
            HeadwayLogger.error("repository is a mandatory . Please specify or ensure structure of configuration file is correct.");
            throw new IllegalArgumentException("Operation failed!");
        } else if (argValue.startsWith("http")) {
            try {
                return new RemoteRepository(AppFactory.getDefault(), new URL(argValue));
            } catch (Exception e) {
                throw new IllegalArgumentException("Could not connect to remote repository " + argValue);
            }
        } else {
            try {
                // Creation is disallowed here, so a local path must already exist as a directory;
                // the cause's message is carried into the exception.
                return new FileRepository(AppFactory.getDefault(), ensureDirectory(argValue, false));
            } catch (Exception e) {
                throw new IllegalArgumentException("Could not connect to local repository " + argValue
                        + "\nREASON: " + e.getMessage() + "\nMake sure compatible repository "
                        + argValue + " is created using Structure101 Client software.");
            }
        }
    }


    protected Snapshot getBaseline(HashMap map, ConfigSource source) throws Exception {
        //get repos
        String repoArgValue = readArgument(map, REPOSITORY_KEY, true);
        String projectArgValue = readArgument(map, PROJECT_KEY, true);
        String baselineArgValue = readArgument(map, BASELINE_KEY, false);
        Repository r = getRepository(repoArgValue, true, null);
        Depot depot = r.findDepotByName(projectArgValue);
        Snapshot snapshot = null;
        if (depot != null) {
            // A missing baseline, or "latest" in any letter case, takes the latest good snapshot.
            if (baselineArgValue == null || baselineArgValue.toLowerCase().equals("latest")) {
                snapshot = depot.getLatestGoodSnapshot();
            } else {
                snapshot = depot.findSnapshotByLabel(baselineArgValue);
                // A label that matches no snapshot also falls back to the latest good one instead
                // of failing.
                if (snapshot == null) {
                    snapshot = depot.getLatestGoodSnapshot();
                }
            }
        }
        // An unknown project or a depot without a good snapshot throws, with all three argument
        // values in the message.
        if (depot != null && snapshot != null) {
            return snapshot;
        } else {
            throw new IllegalArgumentException("Cannot get baseline for " +
                    "Repo " + repoArgValue +
                    ", project " + projectArgValue +
                    ", baseline" + baselineArgValue);
        }
    }

}
