/*
 * Exports metric values to XML from the command line; the logged notice marks it as deprecated in
 * favour of S101Headless. main checks the arguments (output file first, project spec after) and
 * constructs S101Metrics, whose constructor does all the work. It builds the project and the
 * HiView tree for its first language, collects the distinct metrics of the first configuration
 * group, filters the tree and writes one item element per included node that has values. Exit
 * status is 0 on success, 1 on usage errors and 2 when the export fails.
 */
package com.miretra.assemblies.seaview;

import com.miretra.brands.Branding;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Metric;
import com.miretra.foundation.hiView.MetricValue;
import com.miretra.foundation.hiView.NodeIterator;
import com.miretra.foundation.metrics.FilteredPersister;
import com.miretra.foundation.metrics.MetricsConfiguration;
import com.miretra.foundation.restructuring.builder.HiViewBuilder;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.Project;
import com.miretra.seaview.ProjectLoader;
import com.miretra.seaview.application.UsageApplication;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.util.commandLine.ArgList;
import com.miretra.util.xml.XMLPrinter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class S101Metrics extends UsageApplication {

	private S101Metrics(ClientLanguagePack collpak, ArgList args) throws IOException {
		super(collpak, args);
		
		// The export can't run without a metrics configuration, so this throws before any file is
		// created.
		if(this.getMetricsConfig() == null) 
			throw new IllegalStateException("Metrics configuration not available!");
		
		// connect the output stream
		File fTarget = new File(args.get(0).value).getAbsoluteFile();
		HeadwayLogger.info("Target file: " + fTarget);
		FileOutputStream out = new FileOutputStream(fTarget);

			// build the project
			com.miretra.seaview.LocalProject project = execute(1, args);
		
			// get the context
			HiViewContext context =
					HiViewBuilder.build((XbSettings)project.new SettingsBuilder().build(),
					languagePack.getLanguages()[0],
					project.getProperties());
			
			// get the configuration
			MetricsConfiguration mConfig = getMetricsConfig().getGroup(0).getConfiguration();
			
			// get the filtered persister
			FilteredPersister mp = new FilteredPersister(mConfig, 0.0);
			
			// gather the metrics
			List lMetrics = new ArrayList();
			// Several entries can share one Metric, so each metric is kept once, in order of first
			// appearance. For example, entries A, B, A give [A, B].
			for(int i = 0; i < mConfig.getMetricCount(); i++) {
				
				Metric m = mConfig.getEntry(i).getMetric();
				
				if(!lMetrics.contains(m))
					lMetrics.add(m);
			}
			Metric[] ams = new Metric[lMetrics.size()];
			lMetrics.toArray(ams);

			// filter the persister
			mp.filter(context.root, true, true);
			
			// The printer writes straight to the file stream. The root element records the brand's
			// application name and the generation time.
			XMLPrinter printer = new XMLPrinter(out);
			
			printer.startElement("metrics-values");
			printer.attribute("domain", Branding.getBrand().getAppName());
			printer.attribute("generated-at", new Date());

			// write the metrics values
			writeItemMetrics(context.root, printer, ams);

			printer.endElement("metrics-values");
				

		// The stream is closed only after the whole tree has been written.
		out.close();
		
		HeadwayLogger.info("Finished. Bye bye");
	}

	/**
	 * Walks the tree depth-first. A node that isn't included is skipped together with its whole
	 * subtree.
	 */
	private void writeItemMetrics(HiViewObject node, XMLPrinter printer, Metric[] metrics) {

		if(!node.isIncluded())
			return;

		boolean bStarted = false;
		
		for(int j = 0; j < metrics.length; j++) {
			
			MetricValue mv = node.getMetricValue(metrics[j]);
			
			// skip metrics without a value
			if(mv == null || mv.getValue() == null)
				continue;

			// start new item node
			if(!bStarted) {
				// The item opens only at the first metric with a non-null value, so a node without
				// values writes nothing while its children are still visited. For example, a node
				// with values for 2 of 3 metrics gives one item with two metric children.
				bStarted = true;
				printer.startElement("item");
				printer.attribute("type", node.getType());
				printer.attribute("name", node.getName(true));
			}
			
			printer.startElement("metric");
			printer.attribute("name", mv.getMetric().getName());
			// Values are written as doubles.
			printer.attribute("value", mv.getValue().doubleValue());
			printer.endElement("metric");
		}
		// Each item is closed before its children are visited, so items end up as flat siblings
		// under the root, not nested.
		if(bStarted)
			printer.endElement("item");
		
		NodeIterator children = node.children();
		while (children.hasNext())
			writeItemMetrics(children.next(), printer, metrics);
	}

	@Override
	public String getName() {

		return "Metrics export";
	}

	@Override
	public String getPrimaryLicenseFeature() {

		return null;
	}

    public static void main(String[] args) {
        HeadwayLogger.info("########################################################");
        HeadwayLogger.info("                        IMPORTANT NOTICE: ");
        HeadwayLogger.info("  S101Metrics is a deprecated command in this release.");
        HeadwayLogger.info("  ===================================================");
        HeadwayLogger.info("  It is advisable to replace S101Metrics with the S101Headless utility to maintain compatibility with future releases.");
        HeadwayLogger.info("  See associated Help documentation, for this release, for information on S101Headless usage.");
        HeadwayLogger.info("  Thank you.");
        HeadwayLogger.info("########################################################");
        // create the default language
		ClientLanguagePack collpak = (ClientLanguagePack) AppFactory.getDefaultLanguagePack();

		// Fewer than two arguments (output file and project spec) prints usage and exits with 1.
		if (args.length < 2)
			printUsageAndExit(collpak.getProjectLoader());
		
		try {
			// check the command
			ArgList arglist = new ArgList(args);
			ArgList.Arg arg = arglist.get(0);

			// The first argument must be a non-empty plain value, not an option.
			if (arg.option != null
					|| arg.value == null
					|| arg.value.length() == 0)
				printUsageAndExit(collpak.getProjectLoader());

			// check the command
			if (!handleCommand(collpak.getProjectLoader(), 1, arglist))
				printUsageAndExit(collpak.getProjectLoader());

			// create the metrics
			try {

				new S101Metrics(collpak, arglist);
				
				// exit with success
				System.exit(0);

			} catch (Exception e) {

				HeadwayLogger.logStackTrace(e);
				// Export failures exit with 2, apart from usage errors, which exit with 1.
				System.exit(2);
			}

		} catch (Exception e) {
			// Any exception while parsing arguments leads to the usage text and exit status 1.
			printUsageAndExit(collpak.getProjectLoader());
		}
	}

	private static void printUsageAndExit(ProjectLoader loader) {
		
		// Prints the usage line, the output-file field and the loader's project spec help, then
		// exits with 1.
		HeadwayLogger.info("Usage: java [vmargs] " + S101Metrics.class.getName() + " <output-file> <project-spec>");
		HeadwayLogger.info("Required arguments");
		printField("output-file", "name of file to which to write metrics output");
		printProjectSpec(loader);
		System.exit(1);
	}

}
