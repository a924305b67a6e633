/*
 * Writes an XML report of hView nodes with a positive XS value, listing for each such node the
 * values of the metrics that make up the chosen XS configuration. publish reads the detailed flag,
 * then calls prepare. prepare opens the output file, loads the project and any repository data,
 * builds the hierarchy, picks an XS configuration and computes it over the tree. printOffenders
 * then walks the tree recursively. Prepared state is kept in fields and prepare skips all work
 * while hierarchy is set, so reset is what forces a fresh load.
 */
package com.miretra.assemblies.seaview.headless.publish;

import com.miretra.brands.Branding;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Metric;
import com.miretra.foundation.hiView.MetricValue;
import com.miretra.foundation.hiView.NodeIterator;
import com.miretra.foundation.metrics.XsCalculator;
import com.miretra.foundation.metrics.XsMetric;
import com.miretra.foundation.restructuring.model.HiViewFactory;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.Repository;
import com.miretra.seaview.config.ConfigSource;
import com.miretra.seaview.pages.ViewContext;
import com.miretra.util.xml.XMLPrinter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.SneakyThrows;

import org.jdom2.Element;

public class OffendersPublisher extends AbstractPublisher {

	/**
	 * We have a view that defines our output.
	 */
	protected ViewContext summary;

	/**
	 * The metric used as a guage of worth.
	 */
	protected XsCalculator xsMetric;

	/** The XS measure offenders are checked on (the same calculator). */
	protected XsCalculator measureConfig;

	/**
	 * The metrics that we will output.
	 */
	protected Metric[] metrics;

	/**
	 * The 'hView hierarchy'.
	 */
	protected HiViewContext hierarchy;

	/**
	 * Stream for the output-file parameter; it stays null when that parameter is absent, and
	 * publish then prints nothing.
	 */
	protected FileOutputStream output;

	public OffendersPublisher(String id) {
		super(id);
		summary = new ViewContext(new Element(getElementName()), System.out);
	}

	@Override
	public void reset() {
		// Setting hierarchy to null is what makes the next prepare call load everything again.
		xsMetric = null;
		metrics = null;
		hierarchy = null;
		output = null;
	}


	@Override
	public String getLabel() {
		return null;
	}

	/**
	 * <p>
	 * If we've not setup for this publish operation, will preparae though loading
	 * data artefacts, model etc
	 * </p>
	 */
	protected void prepare(ConfigSource appContext) throws IOException {

		// hierarchy serves as the prepared flag and is assigned only after the output stream is
		// opened and the project is loaded, so an exception before then leaves it null and the
		// next call starts over.
		if (hierarchy == null) {

			// get the metrics config from the application
			if (appContext.getApplication().getMetricsConfig() == null) {
				throw new IllegalStateException("Metrics configuration not available!");
			}

			String outfile = getParameter("output-file", appContext);
			if (outfile != null) {
				File outf = new File(outfile);
				HeadwayLogger.info("Target file: " + outf.getCanonicalPath());
				// A bare file name has no parent, so directories are created only when the path
				// includes one.
				if (outf.getParentFile() != null) {
					outf.getParentFile().mkdirs();
				}
				output = new FileOutputStream(outf);
			}

			final LocalProject project = getProject(appContext);
			if (project == null) {
				throw new IllegalStateException("project-spec needs to be defined when publishing.");
			}
			
			// Repository data is loaded only when a repository could be opened; otherwise the
			// project's own files are used.
			Repository r = openRepository(appContext, false, project);		
			if (r != null) {
				loadFromRepository(appContext, r, readParameter("project", appContext, true), project, false);
			}

			// build 'x' model	
			XbSettings xb = (XbSettings) project.new XbLoader().load();
			// The hierarchy is rooted at the language pack's first view root.
			hierarchy = HiViewFactory.create(xb, appContext.getApplication().getLanguagePack().getViewRoots()[0], project
					.getSettings());

			// configure the xs metric

			XsMetric xs = null;
			// The XS configuration is chosen in priority order: the repository's when
			// use-xs-from-repository is true, else the entry named by use-xs-configuration, else
			// entry 0 of the metrics config. For example, use-xs-configuration=X without the
			// repository flag uses X if found and entry 0 if not.
			String trustmetrics = getParameter("use-xs-from-repository", appContext);
			// Only the text true, in any case and with surrounding spaces ignored, enables this.
			if (trustmetrics != null && trustmetrics.toLowerCase().trim().equals("true")) {
				r = getRepository(appContext);
				xs = r.getXSMetric();
				HeadwayLogger.info("Using XS configuration \"" + xs.getName() + "\" from repository \""
						+ r.getDisplayName() + "\"");
			}

			String xsconffile = getParameter("use-xs-configuration-file", appContext);
			// The file is loaded into the application's metrics config before the named lookup
			// below, so a name defined only in that file can still be found.
			if (xsconffile != null) {
				appContext.getApplication().loadMetricsConfig(xsconffile);
				HeadwayLogger.info("Using XS configuration file \"" + xsconffile + "\"");
			}

			String xsconf = getParameter("use-xs-configuration", appContext);
			if (xs == null) {
				if (xsconf != null) {
					com.miretra.seaview.metrics.config.MetricConfig mc = appContext.getApplication().getMetricsConfig().findConfig(
							xsconf);
					if (mc != null) {
						xs = mc.getXsMetric();
						HeadwayLogger.info("Using XS configuration \"" + xsconf + "\"");
					} else {
						HeadwayLogger.info("Given XS configuration \"" + xsconf + "\" not found");
					}
				}
			} else {
				// A repository XS takes precedence, and the named configuration is only logged as
				// ignored.
				if (xsconf != null) {
					HeadwayLogger.info("Ignoring given XS configuration \"" + xsconf + "\"");
				}

			}

			if (xs == null) {
				com.miretra.seaview.metrics.config.MetricConfig mc = appContext.getApplication().getMetricsConfig().getConfig(0);
				HeadwayLogger.info("Using default XS configuration \"" + mc.getLabel() + "\"");
				xs = mc.getXsMetric();
			}

			xsMetric = new XsCalculator(xs, 0);
			measureConfig = xsMetric;

			// build the metric list for attributing the node
			List<Metric> ms = new ArrayList<Metric>();
			for (int i = 0; i < xs.getMetricCount(); i++) {
				final Metric m = xs.getEntry(i).getMetric();
				// A metric used by several XS entries is kept once, in first-seen order; entries
				// using A, B, A give [A, B].
				if (!ms.contains(m)) {
					ms.add(m);
					HeadwayLogger.info("Including metric \"" + m.toString() + "\"");
				}
			}
			metrics = new Metric[ms.size()];
			ms.toArray(metrics);

			// Initialise the XS metric
			if (xs.getMetricCount() > 0) {
				// Values are computed from the hierarchy root only when the XS configuration has
				// at least one entry.
				xsMetric.compute(hierarchy.root, true, true);
			}
		}
	}

	@Override
	@SneakyThrows
	public void publish(ConfigSource appContext) {
		super.publish(appContext);
		boolean detailed = false;

		String detailedStr = getParameter("detailed", appContext);
		if (detailedStr != null) {
			// Unlike use-xs-from-repository, the value is not trimmed here, so " true" leaves
			// detailed false.
			if (detailedStr.toLowerCase().equals("true")) {
				detailed = true;
			}
		}
		HeadwayLogger.info("Detailed is \"" + detailed + "\"");

		// @SneakyThrows lets an IOException from prepare leave publish without being declared.
		prepare(appContext);

		// Without an output file the model is still prepared, but no report is printed.
		if (output != null) {

			XMLPrinter xml = new XMLPrinter(output);
			xml.startElement("xs-offenders");
			xml.printValue("domain", Branding.getBrand().getAppName());
			xml.printValue("generated-at", new Date());

			printOffenders(hierarchy.root, xml, metrics, xsMetric, detailed);

			xml.endElement("xs-offenders");
			output.close();
		}

		HeadwayLogger.info("Finished. Bye bye");

	}

	/**
	 * Emits at most one offender element per node, and only when its XS value is above zero and at
	 * least one listed metric has a value. Children are visited only under nodes that pass the
	 * detailed-or-marked test, so when not detailed an unmarked node hides its whole subtree.
	 */
	protected void printOffenders(HiViewObject o, XMLPrinter xml, Metric[] metricList,
			XsCalculator xsMetric, boolean detailed) {

		// unless detailed, only marked nodes and their subtrees are printed
		if (detailed || o.isMarked()) {
			boolean isOffender = false;

			if (o != null) {

				// does this node have metrics?
				if (o.getMetricValue(xsMetric.getMetric()) != null && o.getMetricValue(xsMetric.getMetric()).getValue() != null) {

					long xs = o.getMetricValue(xsMetric.getMetric()).getValue().longValue();
					// The loop condition stops at once when xs is zero or negative, so such a node
					// emits nothing, though its children are still visited.
					for (int i = 0; (xs > 0 && i < metricList.length); i++) {
						MetricValue hiViewMetric = o.getMetricValue(metricList[i]);

						// Metrics without a value are skipped; if none has a value, the offender
						// element is never opened.
						if (hiViewMetric == null || hiViewMetric.getValue() == null) {
							continue;
						}

						// The offender header is written lazily on the first metric that has a
						// value. For example, a node with xs 12 and values for two of three
						// metrics yields one offender with two metric children.
						if (!isOffender) {
							isOffender = true;
							xml.startElement("offender");
							xml.printValue("type", o.getTypeName());
							xml.printValue("name", o.getName(true));
							xml.printValue("xs", xs);
							xml.printValue("size", o.getSize());
						}

						xml.startElement("metric");
						xml.printValue("name", hiViewMetric.getMetric().getName());
						xml.printValue("value", hiViewMetric.getValue().doubleValue());
						xml.endElement("metric");
					}

					if (isOffender) {
						xml.endElement("offender");
					}
				}

				// now do the same for all children
				NodeIterator children = o.childIterator();
				while (children.hasNext()) {
					printOffenders(children.next(), xml, metricList, xsMetric, detailed);
				}
			}
		}
	}
}
