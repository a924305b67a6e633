package com.miretra.assemblies.seaview;

import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.application.S101;
import com.miretra.seaview.application.SeaviewApplication;
import com.miretra.seaview.metrics.config.MetricList;
import com.miretra.util.cli.CommandLine;
import com.miretra.util.commandLine.ArgList;
import com.miretra.util.properties.Options;
import com.miretra.widgets.version.Version;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.jdom2.Document;

/**
 * Base of the command-line assemblies (headless runner, direct operation processor, machine id).
 * It starts the application in headless mode, which checks the licence for the build feature of
 * the subclass, and offers the language pack, configuration resources and feature checks to the
 * operations it runs (as the application they run in).
 */
public abstract class SeaviewAssembly implements SeaviewApplication {

	private final CommandLine arguments;
	private final S101 application;

	protected SeaviewAssembly(CommandLine args) {
		this.arguments = args;
		HeadwayLogger.info(getDescription() + " " + getVersion());
		this.application = new AssemblyApplication(toArgList(args));
	}

	protected abstract boolean isHeadless();

	protected abstract String getDescription();

	/**
	 * The licence feature the assembly needs to start, or null when it needs none.
	 */
	protected abstract String getBuildFeature();

	protected abstract Version getVersion();

	public final CommandLine getArguments() {
		return arguments;
	}

	/**
	 * The first positional argument as a file (the configuration file of a headless run), or the
	 * working directory when there is none.
	 */
	public File getConfigFile() {
		for (int i = 0; i < arguments.getArgumentCount(); ++i) {
			if (arguments.getArgument(i).name == null)
				return new File(arguments.getArgument(i).value).getAbsoluteFile();
		}
		return new File("").getAbsoluteFile();
	}

	public S101 getApplication() {
		return application;
	}

	@Override
	public ModelContext getLanguagePack() {
		return application.getLanguagePack();
	}

	@Override
	public Options getPreferences() {
		return application.getPreferences();
	}

	@Override
	public Options getUserOptions() {
		return application.getUserOptions();
	}

	@Override
	public boolean isXsEnabled() {
		return application.isXsEnabled();
	}

	@Override
	public File getWorkingDirectory() {
		return application.getWorkingDirectory();
	}

	/**
	 * What the reports of a run are published from: the application the assembly started.
	 */
	public SeaviewApplication getPublishSource() {
		return application;
	}

	/**
	 * True when the licence holds the feature; in headless mode a missing feature throws.
	 */
	public boolean checkFeature(String feature) {
		return application.checkFeature(feature);
	}

	/**
	 * Throws unless the licence holds the feature.
	 */
	public void requireFeature(String feature) {
		if (!checkFeature(feature))
			throw new IllegalStateException("License does not permit feature " + feature);
	}

	@Override
	public MetricList getMetricsConfig() {
		return application.getMetricsConfig();
	}

	public com.miretra.seaview.metrics.config.MetricsConfiguration getMetricsConfiguration() {
		return getMetricsConfig();
	}

	public void loadMetricsConfig(String file) {
		application.loadMetricsConfig(file);
	}

	@Override
	public InputStream getResourceStream(String resource) throws FileNotFoundException {
		return application.getResourceStream(resource);
	}

	public Document loadConfigDocument(String resource) {
		return application.getXMLConfig(resource, resource);
	}

	public URL getConfigResource(String resource) throws FileNotFoundException, MalformedURLException {
		return application.getResourceURL(resource);
	}

	@Override
	public URL getResourceURL(String resource) throws FileNotFoundException, MalformedURLException {
		return application.getResourceURL(resource);
	}

	private static ArgList toArgList(CommandLine args) {
		String[] argv = new String[args.getArgumentCount()];
		for (int i = 0; i < argv.length; ++i) {
			CommandLine.Argument a = args.getArgument(i);
			argv[i] = a.name == null ? a.value : "-" + a.name + (a.value == null ? "" : "=" + a.value);
		}
		return new ArgList(argv);
	}

	/**
	 * The application behind the assembly: headless, so a licence failure throws.
	 */
	private final class AssemblyApplication extends S101 {

		AssemblyApplication(ArgList args) {
			super(args);
		}

		@Override
		public String getPrimaryLicenseFeature() {
			return getBuildFeature();
		}

		@Override
		public String getName() {
			return getDescription();
		}

		@Override
		public boolean isHeadless() {
			return SeaviewAssembly.this.isHeadless();
		}
	}
}
