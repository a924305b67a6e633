/*
 * Adapts the S101 application base into a headless command-line publisher. Subclasses supply a
 * program name and a licence feature, and the base reads these back through getName and
 * getPrimaryLicenseFeature. The constructor checks the feature once and only logs a warning when
 * it is missing, so the program keeps running without it. The helpers resolve output directories
 * and turn command-line arguments into a ProjectToPublish through the language pack's model data.
 * They also forward usage printing to UsageApplication, using the loader held by a
 * ProjectLoaderHolder.
 */
package com.miretra.assemblies.seaview;

import com.miretra.brands.Branding;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.application.S101;
import com.miretra.seaview.application.UsageApplication;
import com.miretra.seaview.browser.LanguagePackHolder;
import com.miretra.seaview.ProjectToPublish;
import com.miretra.seaview.ProjectLoaderHolder;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Base of the batch publisher ({@link S101Publisher}): a headless application like
 * {@link UsageApplication}, in the names that program calls it by. {@link #getProgramName()} is the
 * program's name, {@link #d()} its licence feature. (It does not extend UsageApplication, whose
 * static main the publisher's own main, which throws, could not hide.)
 */
public abstract class BatchApplication extends S101 {

	/** The language pack the program runs with. */
	protected final LanguagePackHolder languagePackHolder;

	protected BatchApplication(LanguagePackHolder languagePack, PublisherCommandLine args) {
		super(languagePack.getLanguagePack(), args);
		this.languagePackHolder = languagePack;
		// as UsageApplication: only a warning when the feature is not available
		if (getPrimaryLicenseFeature() != null && !licenseSpace.hasFeature(getPrimaryLicenseFeature())) {
			HeadwayLogger.warning(Branding.getBrand().getLicenseErrorMessage(licenseSpace.getLocation(),
					Branding.getBrand().getBuyText(false), licenseSpace.explainProblem(getPrimaryLicenseFeature()),
					licenseSpace.getMachineID()));
		}
	}

	protected abstract String getProgramName();

	/**
	 * The licence feature checked in the constructor; returning null skips the check completely.
	 */
	protected abstract String d();

	@Override
	public String getName() {
		return getProgramName();
	}

	@Override
	public String getPrimaryLicenseFeature() {
		return d();
	}

	@Override
	public boolean isHeadless() {
		return true;
	}

	/** The named directory, made when allowed and missing. */
	protected File ensureDirectory(String name, boolean createIfNecessary) throws FileNotFoundException {
		File dir = new File(name);
		// An existing directory is returned as it is, whatever createIfNecessary says.
		if (dir.isDirectory())
			return dir;
		// A plain file with that name is reported as an unchecked argument error, not as
		// FileNotFoundException.
		if (dir.exists())
			throw new IllegalArgumentException(dir.getAbsolutePath() + " is not a directory!");
		// The directory is missing and may not be made, so the caller gets the checked exception
		// with the absolute path.
		if (!createIfNecessary)
			throw new FileNotFoundException(dir.getAbsolutePath());
		// mkdirs also makes missing parents: ensureDirectory("out/html", true) with neither
		// present creates both. A false result becomes an unchecked exception.
		if (!dir.mkdirs())
			throw new RuntimeException("Unable to create directory " + dir.getAbsolutePath());
		return dir;
	}

	/** The project of the command-line operation, or null when its spec cannot be used. */
	protected ProjectToPublish loadProject(int operation, PublisherCommandLine args) {
		// The model data decides whether the operation and arguments describe a loadable project;
		// a null from it is passed on as null instead of being wrapped.
		LocalProject project = languagePack.getModelData().loadProject(operation, args);
		return project != null ? new ProjectToPublish(project) : null;
	}

	/** Whether the project loader accepts the command. */
	protected static boolean handleCommand(ProjectLoaderHolder projectFactory, int operation, PublisherCommandLine args) {
		// Only asks the loader whether it accepts the arguments; nothing is loaded here.
		return projectFactory.loader.acceptsArgs(operation, args);
	}

	/** Prints a usage section. */
	protected static void printSection(String section, String[] content) {
		UsageApplication.printSection(section, content);
	}

	/** Prints the project-spec section. */
	protected static void printProjectSpec(ProjectLoaderHolder projectFactory) {
		UsageApplication.printProjectSpec(projectFactory.loader);
	}

	/** Prints the examples. */
	protected static void printExamples(ProjectLoaderHolder projectFactory) {
		UsageApplication.printExamples(projectFactory.loader);
	}
}
