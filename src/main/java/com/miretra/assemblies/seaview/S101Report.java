/*
 * Command-line batch tool that loads a project, renders an HTML summary report and can also write
 * its XML. The constructor parses the options, picks an output directory, configures the report
 * transform with branding parameters, prepares a view context on the project and publishes to a
 * file it will not overwrite unless asked. main validates the arguments first. Any usage error
 * ends the process with status 1, a failed report with 2, and success with 0.
 */
package com.miretra.assemblies.seaview;

import com.miretra.brands.Branding;
import com.miretra.foundation.metrics.MetricThreshold;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.application.UsageApplication;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.ProjectLoader;
import com.miretra.seaview.metrics.config.MetricsConfig;
import com.miretra.seaview.pages.ViewContext;
import com.miretra.seaview.pages.PublishConfig;
import com.miretra.util.commandLine.ArgList;
import com.miretra.util.xml.XmlSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.MalformedURLException;

public class S101Report extends UsageApplication {

	private S101Report(ClientLanguagePack lang, ArgList args) throws FileNotFoundException, MalformedURLException {

		super(lang, args);

		LocalProject p = execute(0, args);

		// printUsage ends with System.exit(1), so execution never reaches the later uses of p when
		// it is null.
		if (p == null) {
			printUsage(languagePack.getProjectLoader());
		}

		boolean overwrite = args.hasArg("overwrite");
		boolean out_xml = args.hasArg("xml");
		boolean headings_only = args.hasArg("notips");

		// The -name option is applied only when -classes is also given and is otherwise ignored.
		if (args.hasArg("classes")) {
			if (args.hasArg("name")) {
				p.setLabel(args.getArg("name", true));
			}
		}

		// Default output directory, which -outdir replaces when given. The replacement directory
		// is passed through ensureDirectory with true.
		File outdir = checkJavaVersion();


		if (args.hasArg("outdir")) {
			outdir = ensureDirectory(args.getArg("outdir", true), true);
		}

		MetricsConfig mc = getMetricsConfig();
		if (mc == null) {
			throw new IllegalStateException("Metrics configuration not available!");
		}

		PublishConfig pub = new PublishConfig(getResourceStream("conf/report.xml"), getResourceURL("conf/report.xsl"));
		pub.getTransformer().setParameter("APP_NAME", Branding.getBrand().getAppName());
		pub.getTransformer().setParameter("APP_URL", Branding.getBrand().getAppURL());
		pub.getTransformer().setParameter("PRIMARY_COLOR", Branding.getBrand().getPrimaryColorAsHexString());
		// Without -notips the TIPS parameter is never set, so the stylesheet's own default
		// applies.
		pub.getTransformer().setParameter("INLINE", "true");
		if (headings_only) {
			pub.getTransformer().setParameter("TIPS", String.valueOf(false));
		}

		ViewContext vc = pub.createContext(getViewSet(), System.out, true);

		// The threshold uses the first metric in the configuration with a limit of 0.0.
		MetricThreshold mlist = new MetricThreshold(mc.getEntry(0).getMetric(), 0.0);
		vc.setMetricThreshold(mlist);

		vc.setLanguagePack(languagePack);
		vc.setAttribute("location", p.getFile());
		vc.setProject(p);

		pub.prepare(vc);

		String modelName = modelName(vc);
		// The file is named after the model, e.g. model "core" gives "core-summary.html" in the
		// output directory.
		File newf = new File(outdir, modelName + "-summary.html");

		// With an existing file and no -overwrite, a new file is created with the prefix
		// "<model>-summary-" and the suffix ".html" instead of replacing the old one.
		if (newf.exists() && !overwrite) {
			newf = new com.miretra.util.io.UniqueFileNamer(modelName + "-summary-", ".html").createIn(outdir);
		}

		vc.out
			.println("Writing " + newf);
		pub.publish(vc, new FileOutputStream(newf));

		if (out_xml) {
			String s = newf.getAbsolutePath();
			// Swap the ".html" extension for ".xml"
			String xml = s.substring(0, s.length() - 5) + ".xml";
			vc.out
				.println("Writing " + xml);
			vc.writeXml(new FileOutputStream(xml));
		}

		vc.out
			.println("Finished. Bye bye");


	}


	// Uses the user's home directory when it exists, otherwise the application's default directory
	private File checkJavaVersion() {

		// The fallback when the home directory is missing, is not a directory or cannot be read,
		// since any exception while checking it is swallowed.
		File j = getWorkingDirectory();
		File candidate = j;

		try {
			File h = new File(System.getProperty("user.home"));
			if (h.exists() && h.isDirectory()) {
				candidate = h;
			}
		} catch (Exception e) {
		}

		return candidate;
	}


	/**
	 * Reads the local-name attribute of the root's model child. If any step of that chain is
	 * missing, the exception is swallowed and "myproject" is returned.
	 */
	private String modelName(XmlSource vc) {
		String s = "myproject";

		try {
			s = vc.getRootElement().getChild("model").getAttribute("local-name").getValue();
		} catch (Exception e) {
		}

		return s;
	}


	@Override
	public String getName() {
		return "Batch report";
	}


	@Override
	public String getPrimaryLicenseFeature() {
		return null;
	}


	public static void main(String[] args) {

		HeadwayLogger.info("########################################################");
		HeadwayLogger.info("                        IMPORTANT NOTICE: ");
		HeadwayLogger.info("  S101Report is a deprecated command in this release.");
		HeadwayLogger.info("  ===================================================");
		HeadwayLogger.info("  It is advisable to replace S101Report with the S101Headless utility to maintain compatibility with future releases.");
		HeadwayLogger.info("  See associated Help documentation, for this release, for information on S101Headless usage.");
		HeadwayLogger.info("  Thank you.");
		HeadwayLogger.info("########################################################");

		ClientLanguagePack lang = (ClientLanguagePack) AppFactory.getLanguagePack();

		try {
			ArgList argList = new ArgList(args);
			// A false result prints usage, which exits with status 1. An exception from parsing or
			// handling also lands in the outer catch and prints usage.
			boolean ok = handleCommand(lang.getProjectLoader(), 0, argList);
			if (!ok) {
				printUsage(lang.getProjectLoader());
			}

			try {
				new S101Report(lang, argList);
				// Both the success and the failure path end the process explicitly, with status 0
				// or 2.
				System.exit(0);
			} catch (Exception e) {
				HeadwayLogger.logStackTrace(e);
				System.exit(2);
			}

		} catch (Exception e) {
			printUsage(lang.getProjectLoader());
		}

	}


	private static void printUsage(ProjectLoader p) {
		HeadwayLogger.info("Usage: java [vmargs] " + S101Report.class.getName() + " <project-spec> [options]");
		HeadwayLogger.info("Required arguments");

		printProjectSpec(p);

		HeadwayLogger.info(new String(indent) + "    -name                    project name");

		HeadwayLogger.info("Optional arguments");
		printField("-outdir=<dir>", "specifies the directory to which to write the output files");
		printField("-overwrite", "overwrite existing files");
		printField("-xml", "to write XML file in addition to HTML");
		printField("-notips", "excludes notes and tips from report (HTML only)");


		// Every call ends the JVM with status 1, so callers rely on it never returning.
		System.exit(1);
	}
}
