/*
 * Base for command-line assemblies. Its constructor logs the description and version, converts the
 * CommandLine into an ArgList, and starts an inner S101 application whose licence feature, name
 * and headless flag come from the subclass's abstract methods. Almost every SeaviewApplication
 * method delegates to that inner application. The class adds config-file lookup, feature checks
 * that can throw, and a JSON writer for layering violations.
 */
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
		// This runs before the application exists and before any subclass constructor body, so
		// getDescription and getVersion must not rely on subclass fields.
		HeadwayLogger.info(getDescription() + " " + getVersion());
		// The application is created inside this constructor, so getBuildFeature and isHeadless
		// are also consulted before the subclass fields are set.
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
		// For example, the arguments -verbose and conf.hsw give conf.hsw made absolute, because
		// only arguments without a name count as positional.
		for (int i = 0; i < arguments.getArgumentCount(); ++i) {
			if (arguments.getArgument(i).name == null)
				return new File(arguments.getArgument(i).value).getAbsoluteFile();
		}
		// An empty path made absolute resolves to the current working directory.
		return new File("").getAbsoluteFile();
	}

	/** The assembly itself, as the application publishing jobs run for. */
	public SeaviewAssembly getAssembly() {
		return this;
	}

	public S101 getApplication() {
		return application;
	}

	@Override
	public ModelContext getLanguagePack() {
		// This and the overrides that follow hand each call to the inner application unchanged.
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
		// Unlike getAssembly, this returns the inner application rather than this assembly.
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
		// A false result from checkFeature becomes an IllegalStateException naming the feature.
		if (!checkFeature(feature))
			throw new IllegalStateException("License does not permit feature " + feature);
	}

	/**
	 * Writes the violations (layering dependencies of the view the keys resolve in) to a file in
	 * the given format (JSON): the feature that found them, the source path and link URL that
	 * clients open the items with, and per violation its source, target, relation and weight.
	 * Returns whether the file was written.
	 */
	public boolean generateViolationData(com.miretra.foundation.dependency.DefaultKeys keys, java.util.List violations,
			String file, String format, String feature, String sourcePath, String linkUrl) {
		// Only JSON is accepted, in any letter case; any other format throws before a file is
		// touched.
		if (!"JSON".equalsIgnoreCase(format))
			throw new IllegalArgumentException("Unknown violations format " + format);
		File target = new File(file);
		// Parent directories are created first so that a new output path works; a bare file name
		// resolves against the working directory.
		if (target.getAbsoluteFile().getParentFile() != null)
			target.getAbsoluteFile().getParentFile().mkdirs();
		// The file is written as UTF-8, and the writer is closed even when writing fails.
		try (java.io.Writer w = new java.io.OutputStreamWriter(new java.io.FileOutputStream(target),
				java.nio.charset.StandardCharsets.UTF_8)) {
			javax.json.stream.JsonGenerator g = javax.json.Json.createGenerator(w);
			g.writeStartObject();
			// Settings with a null value are left out, so the object may start directly with the
			// violations array.
			String[][] settings = { { "feature", feature }, { "source-path", sourcePath }, { "link-URL", linkUrl } };
			for (String[] setting : settings) {
				if (setting[1] != null)
					g.write(setting[0], setting[1]);
			}
			g.writeStartArray("violations");
			for (Object o : violations) {
				// Every element must be an LSRDependency; any other type fails with a
				// ClassCastException partway through the file.
				com.miretra.foundation.layering.runtime.LSRDependency d = (com.miretra.foundation.layering.runtime.LSRDependency) o;
				g.writeStartObject();
				g.write("source", d.getNavigatableSourceName());
				g.write("target", d.getNavigatableTargetName());
				// relation appears only for EdgeDependency entries with a type label; the others
				// carry only source, target and weight.
				if (d instanceof com.miretra.foundation.layering.runtime.EdgeDependency
						&& ((com.miretra.foundation.layering.runtime.EdgeDependency) d).getTypeLabel() != null)
					g.write("relation", ((com.miretra.foundation.layering.runtime.EdgeDependency) d).getTypeLabel());
				g.write("weight", d.getWeight());
				g.writeEnd();
			}
			g.writeEnd();
			g.writeEnd();
			g.close();
			// This only ever returns true; an IOException is rethrown unchecked rather than turned
			// into false.
			return true;
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	@Override
	public MetricList getMetricsConfig() {
		return application.getMetricsConfig();
	}

	public com.miretra.seaview.metrics.config.MetricsConfiguration getMetricsConfiguration() {
		// This returns the same object as getMetricsConfig, typed as a MetricsConfiguration.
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
		// getConfigResource and getResourceURL make the same call on the application.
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
			// For example, a named argument x with value 1 becomes "-x=1", one with no value
			// becomes "-x", and a positional argument is passed as its bare value.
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

		/**
		 * These overrides route the S101 hooks back to the enclosing assembly, so the subclass
		 * decides the licence feature, the name and the headless mode.
		 */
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
