/*
 * Loads the project's structure model, evaluates the metric set of the first metrics profile on
 * it, and writes every measured value to an XML file named by the output-file parameter. publish
 * builds the model from the first view root of the language pack. writeItems then walks the
 * hierarchy depth first, writing one flat item element per object that has at least one measured
 * value.
 */
package com.miretra.assemblies.seaview.headless.publish;

import com.miretra.brands.Branding;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Metric;
import com.miretra.foundation.hiView.MetricValue;
import com.miretra.foundation.hiView.NodeIterator;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.metrics.MetricSet;
import com.miretra.foundation.metrics.MetricsEvaluator;
import com.miretra.foundation.restructuring.engine.ModelBuilder;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.config.ConfigSource;
import com.miretra.util.xml.XMLPrinter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.SneakyThrows;

public class MetricsValuesPublisher extends AbstractPublisher {

	public MetricsValuesPublisher(String key) {
		super(key);
	}

	public void setup() {
		// no op no pages needed
	}

	public String getTitle() {
		// no op no ui needed
		return null;
	}

	/**
	 * The output file is opened before the project is checked, so it is closed again on the
	 * missing-project path before the exception is thrown.
	 */
	@SneakyThrows
	public void publish(ConfigSource configuration) {
		super.publish(configuration);

		// first get settings
		final boolean detailed;

		String detailParam = getParam("detailed", configuration);
		// Detailed mode is enabled only by a value equal to "true" ignoring case. Any other value,
		// or none, disables it.
		if (detailParam != null && detailParam.toLowerCase().equals("true")) {
			detailed = true;
		} else {
			detailed = false;
		}
		HeadwayLogger.info("Detailed is \"" + detailed + "\"");

		if (configuration.getAppConfig().getMetricsConfig() == null) {
			throw new IllegalStateException("Metrics configuration not available!");
		}

		final FileOutputStream fos;
		{
			File file = new File(getRequiredParam("output-file", configuration, true));
			HeadwayLogger.info("Target file: " + file);

			fos = new FileOutputStream(file);
		}

		LocalProject project = getProject(configuration);
		if (project == null) {
			fos.close();
			throw new IllegalStateException("project-spec needs to be defined when publishing.");
		}

		// get context for metrics
		HiViewContext context;
		{
			// first load base structure model
			ModelLoader.LoadingContext lc = project.new LoadingContext();

			@SuppressWarnings("unchecked")
			XbSettings settings = (XbSettings) lc.load();

			ViewRoot[] root = configuration.getAppConfig().getLanguagePack().getViewRoots();

			context = ModelBuilder.build(settings, root[0], project.getSettings());
		}

		// get metrics config
		MetricSet mc = configuration.getAppConfig().getMetricsConfig().getProfile(0).getMetricSet();

		// measure them
		MetricsEvaluator mv = new MetricsEvaluator(mc, 0d);

		List<Metric> metrics = new ArrayList<Metric>();

		// The metric set can list the same metric more than once. Duplicates are dropped and
		// first-seen order is kept, so each metric is written at most once per item.
		for (int i = 0; i < mc.size(); ++i) {
			Metric metric = mc.get(i).getMetric();
			if (!metrics.contains(metric)) {
				metrics.add(metric);
			}
		}

		// get array form of metrics
		Metric[] metricsArray = new Metric[metrics.size()];

		metrics.toArray(metricsArray);

		// measure the model
		mv.measure(context.root, true, true);

		// finally we can write to file our new xml file
		XMLPrinter x = new XMLPrinter(fos);
		{

			x.startElement("metrics-values");
			x.attribute("domain", Branding.getBrand().getAppName());
			x.attribute("generated-at", new Date());

			// run through the items and write their measured values to xml
			writeItems(context.root, x, metricsArray, detailed);

			x.endElement("metrics-values");
		}

		fos.close();
		HeadwayLogger.info("Finished. Bye bye");
	}

	/**
	 * Without detailed mode, a non-container returns before recursing, so its whole subtree is
	 * skipped. The item element opens lazily on the first metric that has a value, so items with
	 * no values produce no element. Children are written after the item element closes, which
	 * makes items siblings rather than nested elements.
	 */
	private void writeItems(HiViewObject item, XMLPrinter x, Metric[] metricsArray, boolean detailed) {

		if (!detailed && !item.isContainer()) {
			return;
		}

		boolean turd = false;

		for (int i = 0; i < metricsArray.length; ++i) {
			MetricValue mv = item.getMetricValue(metricsArray[i]);

			if (mv != null && mv.getValue() != null) {
				if (!turd) {
					turd = true;
					x.startElement("item");

					x.attribute("type", item.getType());
					x.attribute("name", item.getName(true));
					x.attribute("size", item.getSize());
				}

				x.startElement("metric");

				x.attribute("name", mv.getMetric().getName());
				x.attribute("value", mv.getValue().doubleValue());

				x.endElement("metric");
			}

		}

		if (turd) {
			x.endElement("item");
		}		

		for (NodeIterator nodes = item.getChildren(); nodes.hasNext(); ) {
			HiViewObject c = nodes.next();
			writeItems(c, x, metricsArray, detailed);
		}
	}

}
