package com.miretra.assemblies.seaview.headless;

import com.miretra.foundation.restructuring.Interval;
import com.miretra.foundation.restructuring.history.ActionSet;
import com.miretra.foundation.restructuring.history.OperationHistory;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.Depot;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.LocalRepository;
import com.miretra.seaview.ProjectSpec;
import com.miretra.seaview.RemoteRepository;
import com.miretra.seaview.Repository;
import com.miretra.util.mapping.MappingRule;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom.Element;

/**
 * Base for headless commands. Holds the parsed options, keyed by option name with ReportScope
 * values, and the shared argument, repository and directory helpers.
 */
public abstract class HeadlessOperation {

  //option keys for headless commands
  public static String localProjectOption = "local-project";
  public static String repositoryOption = "repository"; 
  public static String projectOption = "project"; 
  public static String labelOption = "label"; 
  public static String dateOption = "date";
  public static String rpkeyOption = "rpkey";
  public static String skipOption = "skip";
  public static String onlyNewOption = "only-new";
  public static String xmlFormatOption = "xml-format";
  public static String noTipsOption = "no-tips";
  public static String outputFileOption = "output-file";
  public static String outputDirOption = "output-dir";
  public static String overwriteOption = "overwrite";
  public static String diagramsOption = "diagrams";
  public static String sandboxesOption = "sandboxes";
  public static String actionsOption = "actions";

  private final String name;

  /**
   * Null unless a subclass calls setMode. Callers compare it with "build".
   */
  protected String mode;

  private HashMap options = new HashMap();

  public HeadlessOperation(String name) {
    this.name = name;
  }
  
  /**
   * Gets the HashMap containing the parsed options
   * @return the options
   */
  public final HashMap getOptions() {
    return options;
  }
  
  /**
   * Gets the option for the given option request
   */
  public final ReportScope getOption(String request) {
    // Every stored option value must be a ReportScope, or this cast throws.
    return (ReportScope)getOptions().get(request);
  }

  /**
   * Tells if the option was defined
   */
  public final boolean hasOption(String request) {
    // A key mapped to null counts as not defined.
    return getOptions().get(request) != null;
  }
  
  /**
   * Every "const(THIS_FILE)" is replaced with the config file's absolute path. For example,
   * "const(THIS_FILE)/../out" with config /a/b.xml becomes "/a/b.xml/../out". A missing mandatory
   * option throws, but a present option with a null value returns null.
   */
  public final String getArgument(String request, HeadlessContext ctx, boolean mandatory) {
    ReportScope scope = getOption(request);
    if (scope != null) {
      if ( scope.value != null && scope.value.indexOf("const(THIS_FILE)") > -1 ) {
        //substitutes the path of the configuration file
        return scope.value.replace("const(THIS_FILE)", ctx.getConfigFile().getAbsolutePath());
      } else {
        return scope.value;
      }
    } else {
      if ( mandatory ) {
        throw new IllegalStateException(request + " is a mandatory argument. Please specify or ensure structure of configuration file is correct.");
      } else {
        return null;
      }
    }
  }

  public final String getArgument(String request, HeadlessContext ctx) {
    return getArgument(request, ctx, false);
  }

  public final boolean getBooleanOption(String request, boolean defaultValue) {
    ReportScope scope = getOption(request);
    if (scope != null) {
      // Only "true", in any case, gives true. Any other value, such as "yes", gives false rather
      // than the default.
      return scope.value != null && scope.value.toLowerCase().equals("true");
    } else
      return defaultValue;
  }
  
  /**
   * Gets the name of this operation
   * @return the name
   */
  public final String getName() {
    return this.name;
  }
  
  /**
   * Opens the repository based on the defined "repository" option
   * @return the repository
   * @throws Exception
   */
  protected Repository openRepository(HeadlessContext ctx) throws Exception {
    return openRepository(ctx, true);
  }
  
  /**
   * With mandatory false and no repository option, returns null. Names starting with "http" (https
   * included) open a remote repository. Anything else must be an existing local directory, because
   * it is resolved without creating it.
   */
  protected Repository openRepository(HeadlessContext ctx, boolean mandatory) throws Exception {
    Repository repository = null;
    String repositoryName = getArgument(repositoryOption, ctx, mandatory);
    if ( repositoryName == null && !mandatory)
      return null;
    
    if ( repositoryName.startsWith("http") ) {
      try {
        repository = new RemoteRepository(ctx.getHost().getLanguagePack(), new URL(repositoryName));
      } catch (Exception e) {
        throw new IllegalArgumentException("Could not connect to remote repository " + repositoryName);
      }
    } else {
      try {
        repository = new LocalRepository(ctx.getHost().getLanguagePack(), resolveDirectory(repositoryName, false));
      } catch (Exception e) {
        throw new IllegalArgumentException("Could not connect to local repository " + repositoryName 
            + "\nREASON: " + e.getMessage() + "\nMake sure compatible repository " + repositoryName + " is created using Structure101 Client software.");
      }
    }
    
    return repository;
  }

  /**
   * Retrieves the directory associated the path passed in, ensuring that it is a directory
   * @param path
   * @param create if it does not exist
   * @return directory
   * @throws Exception
   */
  protected File resolveDirectory(String path, boolean create) throws Exception {
    // Returns an existing directory. An existing non-directory always throws. A missing path
    // throws FileNotFoundException unless create is set, and then mkdirs must succeed.
    File dir = new File(path);
    if ( dir.exists() && dir.isDirectory() ) {
      return dir;
    }
    else if ( dir.exists() ) {
      throw new IllegalArgumentException(dir.getAbsolutePath() + " is not a directory!");
    }
    else if ( !create ) {
      throw new FileNotFoundException(dir.getAbsolutePath());
    } 
    else {
      if ( dir.mkdirs() )
        return dir;
      else
        throw new RuntimeException("Unable to create directory " + dir.getAbsolutePath());
    }
  }

  /**
   * Creates a project spec for the headless operations based on the defined options.
   * @return the project spec
   * @throws Exception 
   */
  protected ProjectSpec createProjectSpec(HeadlessContext ctx) throws Exception {
    LocalProject project = ctx.getHost().getLanguagePack().getProjectLoader().createProjectFromMap(ctx, getOptions());
    return new ProjectSpec(project.getModelName(), project.getSettings());
  }
  
  /**
   * Subclasses call this first, so the feature is required before any repository or model work.
   */
  protected void execute(HeadlessContext ctx) throws Exception {
    if ( getFeatureName() != null )
      ctx.getHost().requireFeature(getFeatureName());
  }
  
  
  /**
   * Loads the actions stored for the given project in the repository
   * @param repository 
   * @param localProjectLabel 
   * @return the actions, or null if none are available
   * @throws Exception
   */
  protected ActionSet loadActions(Repository repository, String localProjectLabel) throws Exception {

    //load any applicable actions
    Depot project = repository.findDepotByName(localProjectLabel);
    if ( project != null ) {
      Element actionElem = JdomBridge.toJdom1(project.getActionsAsElement());
      if ( actionElem != null ) {
        return new ActionSet(actionElem);
      }
    }
    
    return null;
  }

  /**
   * Ensures that any applicable action settings are applied to the project spec
   */
  protected void applyActionSettings(HeadlessContext ctx, Repository repository, String localProjectLabel, ProjectSpec projectSpec) throws Exception {

    ActionSet actions = loadActions(repository, localProjectLabel);
    
    if ( actions != null ) {
      if ( actions.isAvailable() ) {
        //Is Set Available
        if ( actions.getState().hasActions() ) {
          //Actions Available
          OperationHistory history = actions.getHistory();
          // A newer version is only logged; the history is still loaded.
          if ( Interval.VERSION < history.getVersion() ) {
            HeadwayLogger.severe("Loading a newer SET than this plugin was compiled to support." +
                " Current version = v" + Interval.VERSION + 
                ". Set version = v" + history.getVersion());
          } else {
            HeadwayLogger.info("Loading a compatible SET this plugin was compiled to support" +
                " (v" + history.getVersion() + ")");
          }
          
          // The existing rules are copied so they are kept. Each history step adds a
          // source-to-target rule unless an equal rule is already present.
          List settings = new ArrayList(projectSpec.getSettings().getTransformations());
          for (int j = 0; j < history.size(); j++) {
            MappingRule setting = new MappingRule(ctx.getHost().getLanguagePack().getTransformationRule(), 
                history.get(j).getSource(), history.get(j).getTarget());
            if (!settings.contains(setting)) {
              settings.add(setting);
            }
          }
          projectSpec.getSettings().setTransformations(settings);
        }
      }
    }
  }
  
  protected abstract void clearTasks();
  
  protected abstract String getDescription();
  
  /**
   * Gets the feature name required by this operation, or null if none is required
   * @return the feature name
   */
  protected abstract String getFeatureName();
  
  /**
   * Sets the mode to act on
   */
  protected void setMode(String mode) {
    this.mode = mode;
  }
}
