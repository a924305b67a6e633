/*
 * Evaluates the first metrics profile over a project's hierarchy model and writes every available
 * metric value as XML. execute builds the code model from the project spec and creates the
 * hierarchy from the language pack's first view root. It evaluates the profile's distinct metric
 * types from the root and hands the tree to writeMetrics, which emits one item per node that has
 * at least one value. The detailed argument widens the output from composite nodes to all nodes.
 */
package com.miretra.assemblies.seaview.headless;

import com.miretra.brands.Branding;
import com.miretra.foundation.hiView.HiModel;
import com.miretra.foundation.hiView.HiNode;
import com.miretra.foundation.hiView.MetricType;
import com.miretra.foundation.hiView.MetricValue;
import com.miretra.foundation.hiView.NodeIterator;
import com.miretra.foundation.metrics.MetricSet;
import com.miretra.foundation.metrics.MetricsEvaluator;
import com.miretra.foundation.restructuring.actions.HiModelFactory;
import com.miretra.foundation.xb.XbModel;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.ModelBuilder;
import com.miretra.seaview.ProjectSpec;
import com.miretra.util.xml.XMLPrinter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.SneakyThrows;

public class HeadlessMetricsReport extends HeadlessTask {

    public HeadlessMetricsReport(String name) {
        super (name);
    }

    @Override
    protected void reset() {
    }

    @Override
    protected String getDescription() {
        return "Headless metrics report";
    }

    @Override
    protected String getRequiredFeature() {
        return null;
    }

    /**
     * SneakyThrows lets the checked exceptions from opening the output file propagate without
     * being declared.
     */
    @Override
    @SneakyThrows
    protected void execute(HeadlessContext context) {
        super.execute(context);
        boolean detailed = false;
        String v_detailed = this.resolveOptionalArgument("detailed", context);
        // Only the value true, in any letter case, turns detailed mode on; any other value or no
        // argument leaves it off.
        if (v_detailed != null && v_detailed.toLowerCase().equals("true")) {
            detailed = true;
        }
        HeadwayLogger.info("Detailed is \"" + detailed + "\"");
        if (context.getAppContext().getMetricsConfig() == null) {
            throw new IllegalStateException("Metrics configuration not available!");
        } else {
            File v_target = new File(this.resolveArgument("output-file", context, true));
            HeadwayLogger.info("Target file: " + v_target);
            // The target is created before the spec is checked; on a missing spec the stream is
            // closed, nothing is written to it, and the task throws.
            FileOutputStream fos = new FileOutputStream(v_target);
            ProjectSpec projectSpec = this.getProjectSpec(context);
            if (projectSpec == null) {
                fos.close();
                throw new IllegalStateException("project-spec needs to be defined when publishing.");
            } else {
                XbModel xb = (XbModel) (new ModelBuilder(projectSpec)).build();
                HiModel hiView = HiModelFactory.create(xb, context.getAppContext().getLanguagePack().getViewRoots()[0], projectSpec.getConfig());
                MetricSet mset = context.getAppContext().getMetricsConfig().getProfile(0).getMetricSet();
                MetricsEvaluator evaluator = new MetricsEvaluator(mset, 0.0D);
                // Distinct metric types of the first profile
                List metricTypes = new ArrayList<>();
                // A metric type used by several entries of the set is kept once, so each metric
                // appears at most once per item.
                for (int metric = 0; metric < mset.getCount(); ++metric) {
                    MetricType tm = mset.getEntry(metric).getMetricType();
                    if (!metricTypes.contains(tm)) {
                        metricTypes.add(tm);
                    }
                }

                MetricType[] allMetrics = new MetricType[metricTypes.size()];
                metricTypes.toArray(allMetrics);
                // Values are computed for the whole tree before printing, so writeMetrics only
                // reads them.
                evaluator.evaluate(hiView.root, true, true);
                XMLPrinter printer = new XMLPrinter(fos);
                printer.startElement("metrics-values");
                printer.writeValue("domain", Branding.getBrand().getAppName());
                printer.writeValue("generated-at", new Date());
                this.writeMetrics(hiView.root, printer, allMetrics, detailed);
                printer.endElement("metrics-values");
                fos.close();
                HeadwayLogger.info("Finished. Bye bye");
            }
        }
    }

    /**
     * Writes an item only when at least one of the given metric types has a non-null value,
     * opening the element on the first such value, then recurses into the children. Without
     * detailed mode, non-composite nodes and everything under them are skipped. Example: if two of
     * three types have values, one item with two metric elements is written; if none do, no item
     * is written but the children are still visited.
     */
    private void writeMetrics(HiNode hi, XMLPrinter printer, MetricType[] allMetrics, boolean detailed) {
        if (detailed || hi.isComposite()) {
            boolean hasOne = false;

            for (int i = 0; i < allMetrics.length; ++i) {
                MetricValue value = hi.getMetricValue(allMetrics[i]);
                if (value != null && value.getValue() != null) {
                    if (!hasOne) {
                        hasOne = true;
                        printer.startElement("item");
                        printer.writeValue("type", hi.getType());
                        printer.writeValue("name", hi.getName(true));
                        printer.writeValue("size", hi.getSize());
                    }

                    printer.startElement("metric");
                    printer.writeValue("name", value.getMetric().getName());
                    printer.writeValue("value", value.getValue().doubleValue());
                    printer.endElement("metric");
                }
            }

            if (hasOne) {
                printer.endElement("item");
            }

            NodeIterator children = hi.children();

            while (children.hasNext()) {
                this.writeMetrics(children.next(), printer, allMetrics, detailed);
            }

        }
    }
}
