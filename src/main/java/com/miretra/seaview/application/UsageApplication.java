/*
 * Provides shared plumbing for headless command-line applications. Construction checks the primary
 * license feature and only logs a warning when it is missing. execute hands project loading to the
 * language pack's model data and logs any failure before rethrowing it. The static print helpers
 * format usage text into a 16-column label field and log it through HeadwayLogger.
 */
package com.miretra.seaview.application;

import com.miretra.brands.Branding;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.ProjectLoader;
import com.miretra.util.commandLine.ArgList;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

/**
 * Base for headless command line applications. A warning is logged when the
 * primary license feature is not available.
 */
public abstract class UsageApplication extends S101 {

	protected UsageApplication(ArgList args) {
		this(AppFactory.getDefaultLanguagePack(), args);
	}

	/** Prepare the application for action. */
	protected UsageApplication(ModelContext languagePack, ArgList args) {
		super(languagePack, args);

		//just a warning if the feature is not available
		if (getPrimaryLicenseFeature() != null && !licenseSpace.hasFeature(getPrimaryLicenseFeature())) {
			String explanation = licenseSpace.explainProblem(getPrimaryLicenseFeature());
			String message = Branding.getBrand().getLicenseErrorMessage(licenseSpace.getLocation(),
					Branding.getBrand().getBuyText(false), explanation, licenseSpace.getMachineID());

			HeadwayLogger.warning(message);
		}

	}

	@Override
	public abstract String getName();

	@Override
	public boolean isHeadless() {
		return true;
	}

	/** return true if the loader accepts the command */
	protected static boolean handleCommand(ProjectLoader l, int operation, ArgList argList) {

		//allow the loader to try to deal with the command
		return l.acceptsArgs(operation, argList);
	}

	/**
	 * Call the repeated command line operation in this instance of the application.
	 */
	protected LocalProject execute(int operation, ArgList argList) {
		LocalProject project;
		try {
			project = languagePack.getModelData().loadProject(operation, argList);
		} catch (Exception e) {
			HeadwayLogger.logStackTrace(e);
			// The exception is rethrown after logging so callers still see the failure, and no
			// project is returned in that case.
			throw e;
		}
		return project;
	}

	/**
	 * Ensure that a named directory exists, creating it if allowed.
	 */
	protected File ensureDirectory(String name, boolean createIfNecessary) throws FileNotFoundException {
		File d = new File(name);
		if (d.exists() && d.isDirectory()) {
			return d;
		}

		// This is reached when the path exists but is not a directory, for example a regular file,
		// which is treated as an argument error rather than a missing path.
		if (d.exists()) {
			throw new IllegalArgumentException(d.getAbsolutePath() + " is not a directory!");
		}

		if (!createIfNecessary) {
			throw new FileNotFoundException(d.getAbsolutePath());
		}

		// mkdirs also creates any missing parent directories, and a false result falls through to
		// the RuntimeException below.
		if (d.mkdirs()) {
			return d;
		}

		throw new RuntimeException("Unable to create directory " + d.getAbsolutePath());
	}

	/**
	 * The array length sets the label column width that printSection pads to. The array is public
	 * and mutable, so changing it affects all usage output.
	 */
	public static final char[] indent = new char[16];

	static {
		Arrays.fill(indent, ' ');
	}

	/** 
	 * Print a message for the user describing the optional settings for some command.
	 */
	public static void printField(String field, String desc) {
		printSection(field, new String[] { desc });
	}

	/**
	 * Print a message for the user describing the optional settings for some command.
	 */
	public static void printSection(String section, String[] content) {
		// A label shorter than 16 characters is padded to 16. For example, "project-spec" (12
		// characters) gets 4 spaces, while longer labels get none because Math.max clamps at zero.
		// Later lines start with the indent only, so their text lines up under the first
		// description. An empty content array prints nothing, not even the label.
		String first = section + " ".repeat(Math.max(0, indent.length - section.length()));
		for (int i = 0; i < content.length; i++) {
			HeadwayLogger.info((i == 0 ? first : new String(indent)) + content[i]);
		}
	}

	/**
	 * Print a section detailing allowed command line arguments.
	 */
	public static void printProjectSpec(ProjectLoader l) {
		if (l != null) {
			printSection("project-spec", l.getOptionNames());
		} else {
			HeadwayLogger.info("Unable to determine project usage!");
		}
	}

	/**
	 * Print a section listing example commands.
	 */
	public static void printExamples(ProjectLoader l) {
		if (l != null) {
			printSection("[EXAMPLES]", l.getCommandNames());
		} else {
			HeadwayLogger.info("Unable to determine project [EXAMPLES]!");
		}
	}

	/**
	 * Prints the project usage section without a loader.
	 */
	public static void main(String[] args) {

		// With a null loader, this only logs the unable-to-determine message.
		printProjectSpec((ProjectLoader) null);

	}
}
