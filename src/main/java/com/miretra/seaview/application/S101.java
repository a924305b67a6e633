/*
 * Boots a Structure101-style application in one constructor pass. It sets the mode, application
 * info and logging, and resolves the logs and options directories. It then obtains a licence, runs
 * local startup commands, sets up resource overrides, checks the running Java version, optionally
 * loads the metrics configuration and records the project argument. Subclasses supply the name,
 * the licence feature and hooks such as isHeadless, allowsTrialLicense, requiredJavaVersion and
 * afterStartup, all called during this superclass construction, so they must not rely on subclass
 * fields. The licence space and version are static and shared by every instance in the JVM, and
 * config resources are read through resourceOverrides first.
 */
package com.miretra.seaview.application;

import com.miretra.brands.Branding;
import com.miretra.license.NalpLicenseSpace;
import com.miretra.license.S101LicenseSpace;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.Paths;
import com.miretra.seaview.metrics.config.MetricList;
import com.miretra.util.AppInfo;
import com.miretra.util.Constants;
import com.miretra.util.ResourceOverrides;
import com.miretra.util.Version;
import com.miretra.util.commandLine.ArgList;
import com.miretra.util.io.StreamGobbler;
import com.miretra.util.license.LicenseSpace;
import com.miretra.util.trial.TrialLicenseException;
import com.miretra.util.trial.TrialLicenseGenerator;
import com.mibefen.nalplibrary.g;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.jdom2.Document;
import org.jdom2.input.SAXBuilder;

/**
 * Encapsulate the elements needed by a Structure101 application
 */
public abstract class S101 extends BaseApplication {

	/**
	 * Path given by the licensedirectory option; when null, checkLicense derives the licence
	 * folder from the app directory and branding instead. It is set in the constructor before
	 * checkLicense runs, and checkLicense is its only reader.
	 */
	private String licenseDirectory;
	/**
	 * Cached lazily by getVersion; once set, later calls return the same object, including the
	 * fallback value.
	 */
	private static Version version = null;

	/**
	 * Reads major, minor and build number from the build properties resource on first call. If the
	 * resource is absent or loading throws, the fallback 9.9.9 version is cached and an error is
	 * printed, so callers always get a non-null Version.
	 */
	public static Version getVersion() {
		if (version == null) {
			try {
				Properties props = new Properties();
				InputStream is = S101.class.getResourceAsStream("/structure101-build.properties");
				if (is != null) {
					props.load(is);
					version = new Version(props.getProperty("version.major"), props.getProperty("version.minor"),
							props.getProperty("buildnumber"));
				} else {
					version = new Version("9", "9", "9");
					System.err.println(
							"ERROR No structure101-build.properties resource file found! Version default to: "
									+ version.toString());
				}
			} catch (Exception e) {
				version = new Version("9", "9", "9");
				System.err.println(
						"ERROR Load of structure101-build.properties resource file failed! Version default to: "
								+ version.toString());
				HeadwayLogger.logStackTrace(e);
			}
		}
		return version;
	}

	/**
	 * The feature name used for licence confirmation.
	 */
	public abstract String getPrimaryLicenseFeature();

	/** a name for this application, used to look up its title */
	public abstract String getName();

	public static final String PROPERTY_LANGUAGE = "language";

	/**
	 * The directory this applications has designated for holding its options
	 * .ini file.
	 */
	protected final File optionsDirectory;

	/**
	 * The directory this applications has designated for holding its logs.
	 */
	protected final File logsDirectory;

	/**
	 * The single static instance of the License Space shared by the entire app
	 */
	protected static LicenseSpace licenseSpace;

	/**
	 * Shared JDOM parser for all config documents; the static block below configures it once,
	 * before any getXMLConfig call can use it.
	 */
	private static final SAXBuilder xmlBuilder = new SAXBuilder();

	static {
		// do not resolve external entities in config files
		xmlBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xmlBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	}

	protected final ResourceOverrides resourceOverrides;

	public final ModelContext languagePack;

	protected final String projectPath;
	public final File projectFile;
	/**
	 * Computed through the overridable isHeadless during field initialisation, before the
	 * constructor body runs, so a subclass override such as UsageApplication's constant true is
	 * already in effect; an override that read subclass fields would see them unset.
	 */
	protected final boolean headless = isHeadless();

	/** the config data for any metrics used by the application */
	MetricList metricsConfig;

	/** Prepare the application for action. */
	protected S101(ArgList args) {

		// Delegates with the default language pack and metrics loading requested; metrics are
		// still skipped unless the mode is default.
		this(AppFactory.getDefaultLanguagePack(), args);

	}

	/** Prepare the application for action. */
	protected S101(ModelContext languagePack, ArgList args) {

		this(languagePack, args, true);

	}

	/** Prepare the application for action. */
	protected S101(ModelContext languagePack, ArgList args, boolean loadMetrics) {

		// Assigned first because the title lookup, branding paths, licence checks and metrics
		// loading below all read the language pack.
		this.languagePack = languagePack;

		// The mode is lower-cased and held in Constants, so it is process-wide; with no option it
		// is default, which is also the only mode in which metrics load.
		if (args.hasOption("mode")) {
			Constants.setMode(args.getOption("mode").toLowerCase());
		} else {
			Constants.setMode("default");
		}

		String title = languagePack.getTitle(getName());
		if (args.hasOption("title")) {
			title = args.getOption("title");
		}

		setAppDirectory(BaseApplication.getDefaultAppDirectory(), true);
		// The noicon option yields a null icon path for AppInfo.
		String icon = args.hasOption("noicon") ? null : Branding.getBrand().getSmallLogoPath(languagePack.getProjectName());

		AppInfo ai = new AppInfo(title, title, S101.getVersion(), icon);
		setApplicationInfo(ai, !this.headless);
		HeadwayLogger.info("Starting up " + ai.toString());

		//locate the logs directory
		logsDirectory = Paths.getLogsPath(getAppDirectory(), headless, getApplicationInfo().getShortName(),
				Branding.getBrand().getProjectVendor(), languagePack.getProjectName());
		// In headless runs an existing but unwritable logs directory aborts startup with a
		// RuntimeException; otherwise startup continues and the file handler below is still added.
		if (logsDirectory.exists() && !logsDirectory.canWrite()) {
			String msg = "Logs directory " + logsDirectory + " IS NOT writable! Please correct permissons!";
			if (this.headless)
				throw new RuntimeException(msg);
		}

		// Two log files are opened in the logs directory, the plain one and one with the .viewer
		// suffix, e.g. prefix.project.log and prefix.project.viewer.log.
		HeadwayLogger.addFileHandler(logsDirectory.getAbsolutePath(), getLogFilename(), getLogFilename(".viewer"));
		HeadwayLogger.info("Logs directory: " + logsDirectory);
		HeadwayLogger.trace("S101.logs set... ");

		//locate the options directory
		optionsDirectory = Paths.getOptionsPath(getAppDirectory(), headless, getApplicationInfo().getShortName(),
				Branding.getBrand().getProjectVendor(), languagePack.getProjectName());
		HeadwayLogger.info("Options directory: " + optionsDirectory);

		HeadwayLogger.debug("Mode: " + Constants.getMode());
		HeadwayLogger.summary(getClass().getName(), S101.getVersion().toString(),
				Branding.getBrand().getClass().getName(), AppFactory.getDefaultLanguagePack().getClass().getName());

		//only load metrics if default mode is in use
		if (loadMetrics)
			if ("default".equals(Constants.getMode())) {
				// Net effect of the nested test: a false argument stays false, and a true argument
				// survives only in default mode, so any other mode disables metrics.
				loadMetrics = true;
			} else {
				loadMetrics = false;
			}
		HeadwayLogger.debug("Load metrics: " + loadMetrics);

		//if a license directory is specified, use it
		if (args.hasOption("licensedirectory")) {
			licenseDirectory = args.getOption("licensedirectory");
			HeadwayLogger.info("licensedirectory set to: " + licenseDirectory);
		}

		//release the license when the app shuts down
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			@Override
			public void run() {
				releaseLicense();
			}
		}));

		//confirm a license is available
		HeadwayLogger.trace("S101.licence scan");
		// Must run after the logs and options directories and licenseDirectory are known, since
		// trial generation writes to those paths and the licence path is derived from the app
		// directory and application info.
		checkLicense();
		HeadwayLogger.trace("S101.setting licence set");

		//tell the language pack the language set up has changed
		languagePack.onChange(null, this);

		//allow anyone to run a startup script - these are in a file called 'startup'
		runStartupScripts();

		//look for resource overrides in the root directory
		addDirectory(ResourceOverrides.getDirectory("/"), false);

		//create the resource overrides object for the options directory
		resourceOverrides = ResourceOverrides.create(Paths.getOptionsPath(getAppDirectory(), headless,
				getApplicationInfo().getShortName(), Branding.getBrand().getProjectVendor(),
				languagePack.getProjectName()));

		//confirm the jre is a suitable version
		HeadwayLogger.trace("S101.jre scan");
		// By this point resourceOverrides has been assigned, so the metrics load below can pick up
		// an xs.xml override from the options directory. A too-old runtime is reported in the log
		// set up above before the process exits.
		checkJavaVersion();

		//load in the metrics config data
		if (loadMetrics)
			loadMetricsConfig(null);

		// The first positional argument, if any, is the project path; with no parameters both
		// projectPath and projectFile stay null.
		projectPath = args.getParameterCount() > 0 ? args.getParameter(0).value : null;
		File selectedFile = null;
		if (projectPath != null) {
			try {
				selectedFile = new File(projectPath);
			} catch (Exception e) {
				selectedFile = null;
			}
		}
		projectFile = selectedFile;
		// The subclass hook runs last, once every final field, including projectFile and
		// resourceOverrides, has been assigned.
		afterStartup();
		HeadwayLogger.trace("S101.done");

	}

	/**
	 * Empty hook called at the end of construction; subclasses override it for work that needs the
	 * fully prepared application.
	 */
	protected void afterStartup() {

	}

	/**
	 * Chooses the static licence space in stages: the brand's primary space; if none, the S101
	 * file-based space; if the NALP conditions hold and that space lacks the feature, a
	 * NalpLicenseSpace; and, where allowed, a generated trial licence. The chosen space is
	 * registered as licenses and then checked for the primary feature, which may throw under
	 * shouldThrowOnLicenseError.
	 */
	protected void checkLicense() {

		File licenseDirectory = null;

		//if a licence directory has been specified by the user, use it
		if (this.licenseDirectory != null)
			licenseDirectory = new File(this.licenseDirectory);
		else
			licenseDirectory = Paths.getLicensePath(getAppDirectory(), headless, getApplicationInfo().getShortName(),
					Branding.getBrand().getProjectVendor(), languagePack.getProjectName(), getLicenseFolderName());

		String feature = getPrimaryLicenseFeature();

		// A null result from the brand is what triggers the fallback chain below.
		licenseSpace = Branding.getBrand().getPrimaryLicenseSpace(licenseDirectory,
				languagePack.getBaselineLabel(), feature);

		HeadwayLogger.info("Checking license spaces ... " + licenseDirectory);

		if (licenseSpace != null)
			HeadwayLogger.info("currentLicenseSpace " + licenseSpace);

		// no primary license space: fall back to the S101 license space
		if (licenseSpace == null) {
			S101LicenseSpace s101space = new S101LicenseSpace(licenseDirectory, languagePack.getBaselineLabel(),
					feature);
			licenseSpace = s101space;
			HeadwayLogger.debug("Reloading license spaces...");
			// Reload reads the licence holdings in the directory so that isOk below reflects what
			// is on disk.
			s101space.reload();

			HeadwayLogger.trace(" Confirming license config: WHNL is: " + g.j());
			HeadwayLogger.trace(" Confirming license config: ICON is: " + Branding.getBrand().isConfiguredOnNALP());
			HeadwayLogger.trace(" Confirming license config: !current: " + !s101space.isOk(feature));

			// The NALP path is tried only when all three logged conditions hold; otherwise the
			// S101 space stays selected even if it lacks the feature.
			if (g.j() && Branding.getBrand().isConfiguredOnNALP() && !s101space.isOk(feature)) {
				HeadwayLogger.debug("Trying NALPLicenseSpace ... " + licenseDirectory);
				if (licenseDirectory.exists() && !licenseDirectory.canWrite()) {
					String msg = "License directory " + licenseDirectory + " IS NOT writable! Please correct permissons!";
					HeadwayLogger.error(msg);
					if (this.headless)
						throw new RuntimeException(msg);
				}
				try {
					com.mibefen.nalplibrary.a.a = isHeadless();
					HeadwayLogger.info("Using NALPLicenseSpace ... (headless mode is " + com.mibefen.nalplibrary.a.a
							+ ")");
					NalpLicenseSpace nalpSpace = new NalpLicenseSpace(licenseDirectory,
							languagePack.getBaselineLabel(),
							feature,
							getApplicationInfo().getVersion().getLabel(),
							getApplicationInfo().getVersion().getBuildNumber() + "",
							getApplicationInfo().getTitle() + " - Build " + getApplicationInfo().getVersion().toString(),
							getAppDirectory(),
							shouldThrowOnLicenseError());
					// Registered under its own key whether or not it becomes the main space.
					register("NALPlicenses", nalpSpace);

					// The NALP space replaces the S101 space if it grants the feature or is
					// active; otherwise it is checked in and licenseSpace remains the S101 space.
					if (nalpSpace.isOk(feature) || nalpSpace.isActive()) {
						licenseSpace = nalpSpace;
					} else {
						nalpSpace.checkin();
					}
				} catch (Error e) {
					// Both Errors and Exceptions from the NALP setup abort startup in headless
					// mode, wrapped as RuntimeException; in a GUI run they are logged and the S101
					// space is kept.
					if (this.headless)
						throw new RuntimeException(e);
					else {
						HeadwayLogger.logStackTrace(e);
						HeadwayLogger.info(g.k());

					}
				} catch (Exception ex) {
					if (this.headless)
						throw new RuntimeException(ex);
					else {
						HeadwayLogger.logStackTrace(ex);
						HeadwayLogger.info(g.k());
					}
				}

				// Trial generation is attempted only when the selected space still fails, the
				// subclass allows trials and the S101 space reports a licence count of zero, so
				// any existing licence there suppresses it.
				if (!licenseSpace.isOk(feature) && allowsTrialLicense() && s101space.getLicenseCount() == 0) {
					try {
						String error = licenseSpace.getError(feature, false);
						HeadwayLogger.warning("Might attempt to generate a trial license because: " + error);

						//only generate a trial if the licence has already been activated
						if (error != null && error.contains("already been activated")) {

							// The trial is written into the S101 space's directory as
							// embedded-trial.lic, then reload picks it up; the space is switched
							// back to S101 only if the trial actually grants the feature.
							TrialLicenseGenerator.prepare(optionsDirectory, getOptionsFilename(), logsDirectory,
									getLogFilename(), getAppDirectory());
							//output licence to the license directory
							TrialLicenseGenerator.generate(s101space.getLocation() + File.separator
									+ "embedded-trial.lic", getPrimaryLicenseFeature(), languagePack.getBaselineLabel(),
									null);

							s101space.reload();
							if (s101space.isOk(feature)) {
								licenseSpace = s101space;
							}
						}
					} catch (Exception e) {
						// Generation failures never abort startup; they are only logged, leaving
						// whichever space was chosen before.
						if (e instanceof TrialLicenseException) {
							HeadwayLogger.info("Trial license generation check failed: " + e.getMessage());
						} else {
							HeadwayLogger.info("Exception generating trial licence: " + e.getMessage());
						}
					}
				}
			}

			//log details when the S101 license space is in use
			if (licenseSpace == s101space) {
				HeadwayLogger.info("Using S101LicenseSpace ...");
				HeadwayLogger.debug("weHaveNALPLibraries ... " + g.j());
				HeadwayLogger.debug("isConfiguredOnNALP ... " + Branding.getBrand().isConfiguredOnNALP());

				if (Branding.getBrand().isConfiguredOnNALP())
					HeadwayLogger.info(g.k());

			}
		}

		// Registered after selection so the key points at the final choice; checkFeature
		// re-registers the same object.
		register("licenses", licenseSpace);

		//check the primary feature
		if (feature != null) {
			checkFeature(feature);
		}
	}

	/**
	 * Whether a trial licence may be generated; false by default.
	 */
	protected boolean allowsTrialLicense() {
		return false;
	}

	/**
	 * Called from the shutdown hook; it reads the static field, so it checks in whichever space
	 * was last selected by any instance.
	 */
	protected void releaseLicense() {
		LicenseSpace space = getLicenseSpace();
		if (space != null)
			space.checkin();
	}

	/**
	 * Validate that this license file contains a feature.
	 */
	public boolean checkFeature(String feature) {

		//refresh the spaces licence holdings before checking
		licenseSpace.reload();

		// The space is reloaded first so licence changes since startup are considered. When the
		// feature is missing, the brand composes a message from the location, buy text,
		// explanation and machine ID; headless runs throw it, others log it and return false.
		if (!licenseSpace.hasFeature(feature)) {

			String explanation = licenseSpace.explainProblem(feature);
			String message = Branding.getBrand().getLicenseErrorMessage(licenseSpace.getLocation(),
					Branding.getBrand().getBuyText(false), explanation,
					licenseSpace.getMachineID());

			if (shouldThrowOnLicenseError()) {
				throw new RuntimeException(message);
			} else {
				HeadwayLogger.warning(message);
				return false;
			}
		}

		// On success the feature licence is requested from the space before re-registering; the
		// returned value is not used here.
		licenseSpace.getFeatureLicense(feature);
		register("licenses", licenseSpace);
		return true;
	}

	/**
	 * Load the XS configuration data, optionally from a local file.
	 */
	public void loadMetricsConfig(String file) {

		// Reads xs.xml from the given file if present, else through overrides or the bundled
		// resource, builds the MetricList from the language pack's depot model and view set, and
		// points its override file at conf/xs.xml under the options directory. Any failure becomes
		// a RuntimeException, so during construction a bad metrics config stops startup.
		try {

			Document xs = getXMLConfig(file, "conf/xs.xml", "XS configuration data");
			metricsConfig = new MetricList(languagePack.getDepotModel(), languagePack.getViewSet(), xs.getRootElement());
			File xsFile = new File(Paths.getOptionsPath(getAppDirectory(), headless,
					getApplicationInfo().getShortName(), Branding.getBrand().getProjectVendor(),
					languagePack.getProjectName()),
					"conf/xs.xml");
			metricsConfig.setOverrideFile(xsFile);
			registerService(MetricList.class, metricsConfig);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Return the jdom Document for a config resource
	 */
	public Document getXMLConfig(String resource, String description) {
		return getXMLConfig(null, resource, description);
	}

	/**
	 * Return the jdom Document for a config resource. Load from a file if specified, otherwise try to load the resource.
	 */
	public Document getXMLConfig(String file, String resource, String description) {
		// The inner catch turns any Exception into one whose message names the description and
		// resource, e.g. Error reading XS configuration data (conf/xs.xml) followed by the cause;
		// the outer catch rethrows via sneakyThrow, so a checked exception escapes without a
		// throws clause. A file argument that does not exist falls through to the resource.
		try {
			try {
				if (file != null) {
					File f = new File(file);
					if (f.exists()) {
						HeadwayLogger.info("Using local override on XML config file " + file);
						return xmlBuilder.build(new FileInputStream(f));
					}
				}
				return xmlBuilder.build(getResourceStream(resource));
			} catch (Exception e) {
				String message = "Error reading " + description + " (" + resource + ")\n" + e;
				throw new Exception(message);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}

	}

	/**
	 * Overridden to allow for user overrides
	 */
	@Override
	public InputStream getResourceStream(String resource) throws FileNotFoundException {
		try {
			// Any failure of the override lookup sends the request to the base implementation; the
			// log line is written only when an override stream is returned.
			InputStream is = resourceOverrides.getStream(resource);
			HeadwayLogger.info("Local override on config file " + resource + " in " + resourceOverrides.getLocation());
			return is;
		} catch (Exception e) {
			return super.getResourceStream(resource);
		}
	}

	/** The loader of the program's resources (images/, conf/, help/...), by their paths. */
	public ClassLoader getResourceLoader() {
		return S101.class.getClassLoader();
	}

	/**
	 * Overridden to allow for user overrides
	 */
	@Override
	public URL getResourceURL(String resource) throws FileNotFoundException, MalformedURLException {

		try {
			// Same fallback rule as getResourceStream, applied to URLs.
			URL res = resourceOverrides.getURL(resource);
			HeadwayLogger.info("Local override on config URL " + resource + " in " + resourceOverrides.getLocation());
			return res;
		} catch (Exception e) {
			return super.getResourceURL(resource);
		}
	}

	/**
	 * Return the name for this application's log
	 */
	public String getLogFilename(String prefix) {
		// Builds brandPrefix.projectName plus prefix plus .log; with prefix .viewer, a brand
		// prefix s101 and project java this gives s101.java.viewer.log.
		return Branding.getBrand()
				.getINIFilePrefix() + "." + languagePack.getProjectName() + prefix + ".log";
	}

	@Override
	public String getLogFilename() {
		return getLogFilename("");
	}

	@Override
	public String getOptionsFilename() {
		// Same naming scheme as the log file but ending in .ini; TrialLicenseGenerator receives
		// this name together with the options directory.
		return Branding.getBrand()
				.getINIFilePrefix() + "." + languagePack.getProjectName() + ".ini";
	}

	/**
	 * Return the minimum Java version required; subclasses may override.
	 */
	protected Version requiredJavaVersion() {
		// Default minimum; an override returning null disables the check in checkJavaVersion.
		return new Version("1", "8", "0");
	}

	/** 
	 * should this application be running in a headless environment - typically because it
	 * is being run from the command line 
	 */
	public boolean isHeadless() {
		return false;
	}

	/**
	 * Headless applications fail fast on licence problems; interactive ones warn and continue.
	 */
	protected boolean shouldThrowOnLicenseError() {
		return isHeadless();
	}

	public MetricList getMetricsConfig() {
		return metricsConfig;
	}


	public ModelContext getLanguagePack() {
		return languagePack;
	}

	public static LicenseSpace getLicenseSpace() {
		return licenseSpace;
	}

	private void checkJavaVersion() {
		// The java.version property is parsed with Version.parse and compared with
		// requiredJavaVersion; if it is lower, a warning is logged and the JVM exits with status 1
		// from inside the constructor.
		String jv = System.getProperty("java.version");
		Version current = Version.parse(jv, false);
		Version required = requiredJavaVersion();
		if (required != null) {
			if (current.compareTo(required) < 0) {
				logWarning(
						"Sorry - this application requires at least Java " + required + ". Actual is " + current + " ("
								+ jv + ")");
				HeadwayLogger.warning("Exiting with value 1");
				System.exit(1);
			}
		}
	}

	/**
	 * Overridable so subclasses can report the Java version warning differently before the exit.
	 */
	protected void logWarning(String s) {
		HeadwayLogger.warning(s);
	}

	/**
	 * Look for a file called 'startup' and run the contents as a script if it is located.
	 */
	static void runStartupScripts() {

		try {

			// Relative path, so the file is looked up in the JVM's working directory.
			File script = new File("startup");
			if (script.exists() && script.isFile()) {

				HeadwayLogger.info("[Startup script] file=" + script.getAbsolutePath());

				//run it as a script, and print all its output to the console
				BufferedReader r = new BufferedReader(new FileReader(script));
				String line = null;
				// Each line is run as its own process via Runtime.exec, in file order; waitFor
				// blocks until one finishes before the next line starts.
				while ((line = r.readLine()) != null) {
					Process p = Runtime.getRuntime().exec(line);

					//grab the output and tap the console output streams
					StreamGobbler[] streams = new StreamGobbler[] { new StreamGobbler(p.getErrorStream(), System.err),
							new StreamGobbler(p.getInputStream(), System.out) };

					// Two gobbler threads copy the child's stderr and stdout to the console,
					// prefixed with the command line, so its output is drained while waitFor
					// blocks.
					for (int n = 0; n < streams.length; n++) {
						streams[n].setPrefix("[Startup script] " + line + "   ");
						streams[n].start();
					}

					//wait for it to complete
					p.waitFor();
				}
				r.close();
			}
		} catch (Exception e) {
			// Any failure, such as a command that cannot be started, is logged and swallowed;
			// startup continues but the remaining lines are not run.
			HeadwayLogger.logStackTrace(e);
		}
	}

	/** Rethrows any throwable without wrapping it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the type variable is unchecked and erased, so the original throwable
		// propagates unchanged; the declared RuntimeException return type lets callers write throw
		// sneakyThrow(t).
		throw (T) thrown;
	}

}
