/*
 * Writes an XML report of XS offenders: nodes of the project's model whose XS measure is positive,
 * together with the metric values that make up XS. prepareReport does one-off setup, guarded by a
 * null model. It opens the output stream, builds the model from the project spec after applying
 * repository transformations when a repository is configured, picks the XS metric and computes it
 * over the tree. execute then walks the model with writeOffenders into an xs-offenders element,
 * and reset clears the cached state so the next prepareReport starts over.
 */
package com.miretra.assemblies.seaview.headless;

import com.miretra.brands.Branding;
import com.miretra.foundation.hiView.HiNode;
import com.miretra.foundation.hiView.NodeIterator;
import com.miretra.foundation.restructuring.core.ModelBuilder;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.Repository;
import com.miretra.seaview.metrics.config.XsConfiguration;
import com.miretra.util.xml.XMLPrinter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jdom2.Element;

/**
 * Headless operation writing an XS offenders report.
 */
public class XsReportOp extends HeadlessTask {

    protected com.miretra.seaview.pages.PageGenerator pageBuilder;

    /**
     * Calculator built from the chosen XS metric; its measure is the one writeOffenders reads from
     * each node.
     */
    protected com.miretra.foundation.metrics.XsCalculator xsConfig;

    /**
     * Distinct component measures of the XS metric, in component order; writeOffenders lists these
     * for each offender.
     */
    protected com.miretra.foundation.hiView.Measure xsMetrics[];

    /**
     * Built once by prepareReport; while it is non-null, later calls skip all setup.
     */
    protected com.miretra.foundation.hiView.HiModel model;

    /**
     * Null when no output-file was given, in which case execute writes no report.
     */
    protected FileOutputStream reportStream;

    public XsReportOp(String name) {
        super(name);
        pageBuilder = new com.miretra.seaview.pages.PageGenerator(new Element(getOperationName()), System.out);
    }

    @Override
    protected void reset() {

        this.xsConfig = null;
        this.xsMetrics = null;
        this.model = null;
        this.reportStream = null;

    }

    @Override
    protected String getDescription() {
        return "Headless xs report";
    }

    @Override
    protected String getRequiredFeature() {
        return null;
    }

    /**
     * The XS metric is chosen in this order. First comes the repository's metric when
     * use-xs-from-repository is true, ignoring case and surrounding spaces. Next comes the
     * configuration named by use-xs-configuration, and last the first configuration of the metrics
     * config. When use-xs-configuration-file is given, it is loaded before the named lookup.
     */
    protected void prepareReport(HeadlessContext headlessContext) throws IOException {

        if (this.model == null) {
            // The application must already hold a metrics configuration at this point, before
            // use-xs-configuration-file is loaded further down.
            if (headlessContext.getApplication().getMetricsConfig() == null)
                throw new IllegalStateException("Metrics configuration not available!");
            // obtain the file to write the report to
            String _flag = resolveOptionalArgument("output-file", headlessContext);
            if (_flag != null) {
                File lg = new File(_flag);
                HeadwayLogger.info("Target file: " + lg.getCanonicalPath());
                // Parent directories are created when the path has a parent, and the
                // FileOutputStream truncates an existing file.
                if (lg.getParentFile() != null)
                    lg.getParentFile().mkdirs();
                this.reportStream = new FileOutputStream(lg);
            }

            // all subsequent operations require project-spec

            com.miretra.seaview.ProjectSpec spec = getProjectSpec(headlessContext);
            if (spec == null) {
                throw new IllegalStateException(
                        "project-spec needs to be defined when publishing.");
            }
            // restructuring actions are only applied if there is a repository location
            Repository repository = getRepository(headlessContext, false);
            if (null != repository) {
                applyTransformations(headlessContext, repository,
                        resolveArgument("project", headlessContext, true), spec, false);
            }
            spec.getClass();
            Object sourceModel = new com.miretra.seaview.ModelBuilder(spec)
                    .build();
            // The hierarchy is rooted at the language pack's first view root.
            this.model = ModelBuilder.build((com.miretra.foundation.xb.SourceModel)sourceModel,
                    new com.miretra.foundation.hiView.Hierarchy(headlessContext.getApplication().getLanguagePack().getViewRoots()[0], null), spec
                            .getConfiguration());

            com.miretra.foundation.metrics.XsMetric xsConfigMetric = null;

            String _flag_uxsfr = resolveOptionalArgument("use-xs-from-repository", headlessContext);

            /***************************************************************************
             * if explicitly configured, use the configuration stored in the repository
             ***************************************************************************/
            if (_flag_uxsfr != null && _flag_uxsfr.toLowerCase().trim().equals("true")) {

                // This branch needs the repository argument; without it, resolveArgument throws.
                Repository r = getRequiredRepository(headlessContext);
                xsConfigMetric = r.getXSMetric();

                HeadwayLogger.info("Using XS configuration \"" + xsConfigMetric.getName()
                        + "\" from repository \"" + r.getDisplayName() + "\"");

            }

            String _flagXSCF = resolveOptionalArgument("use-xs-configuration-file", headlessContext);

            /***************************************************************************
             * if explicitly configured, load the given configuration file
             ***************************************************************************/
            if (_flagXSCF != null) {
                // Loading replaces the application's metrics config before the named lookup and
                // the default below read it.
                headlessContext.getApplication().loadMetricsConfig(_flagXSCF);
                HeadwayLogger.info("Using XS configuration file \"" + _flagXSCF + "\"");
            }

            /***************************************************************************
             * get configured xs metric
             ***************************************************************************/

            String _flagUXS = resolveOptionalArgument("use-xs-configuration", headlessContext);

            // A repository metric takes precedence, and a use-xs-configuration name is then only
            // logged as ignored.
            if (xsConfigMetric == null) { // only look for configuration if not overriden by xsmetric from repo
                if (_flagUXS != null) {
                    XsConfiguration metricConfig = headlessContext.getApplication()
                            .getMetricsConfig().findConfiguration(_flagUXS);
                    if (metricConfig != null) {
                        xsConfigMetric = metricConfig
                                .getMetric();
                        HeadwayLogger.info("Using XS configuration \"" + _flagUXS + "\"");
                    } else {
                        HeadwayLogger
                                .info("Given XS configuration \"" + _flagUXS + "\" not found");
                    }
                }
            } else if (_flagUXS != null) { // the repository configuration wins over the given one
                HeadwayLogger.info("Ignoring given XS configuration \"" + _flagUXS + "\"");
            }

            // Example: with no repository flag and a use-xs-configuration naming an unknown
            // configuration, "not found" is logged and the code falls through to configuration 0.
            if (xsConfigMetric == null) {

                XsConfiguration metricConfig = headlessContext.getApplication().getMetricsConfig()
                        .getConfiguration(0);
                HeadwayLogger.info("Using default XS configuration \"" + metricConfig.getName()
                        + "\"");

                xsConfigMetric = metricConfig.getMetric();
            }

            this.xsConfig = new com.miretra.foundation.metrics.XsCalculator(xsConfigMetric, 0.0);

            List metricList = new ArrayList();
            // Several components can share a measure; the contains check keeps each measure once,
            // in order of first appearance. Example: components measuring A, B, A give [A, B].
            for (int i = 0; i < xsConfigMetric.getComponentCount(); i++) {
                com.miretra.foundation.hiView.Measure item = xsConfigMetric
                        .getComponent(i).getMeasure();
                if (!metricList.contains(item)) {
                    metricList.add(item);
                    HeadwayLogger.info("Including metric \"" + item.toString() + "\"");
                }
            }
            this.xsMetrics = new com.miretra.foundation.hiView.Measure[metricList.size()];
            metricList.toArray(this.xsMetrics);

            // With no components the tree is not computed, and xsMetrics is empty, so no metric
            // rows can be written.
            if (xsConfigMetric.getComponentCount() > 0) { // don't recompute metrics if we're not going to use them anyway
                this.xsConfig.compute(this.model.root, true, true);
            }
        }
    }

    @Override
    protected void execute(HeadlessContext headlessContext) {
        try {
            super.execute(headlessContext);
            String _flag;

            boolean _aguDetailed = false;
            // Only the text true, ignoring case, turns detailed mode on; detailed mode includes
            // non-container nodes in the walk.
            _flag = resolveOptionalArgument("detailed", headlessContext);
            if (_flag != null && _flag.toLowerCase().equals("true")) {
                _aguDetailed = true;
            }

            HeadwayLogger.info("Detailed is \"" + _aguDetailed + "\"");

            // Setup runs only while model is still null, so a second execute without reset reuses
            // the earlier model and stream.
            this.prepareReport(headlessContext);

            if (this.reportStream != null) {

                XMLPrinter out = new XMLPrinter(this.reportStream);

                out.openElement("xs-offenders");
                out.writeAttribute("domain", Branding.getBrand().getAppName());
                out.writeAttribute("generated-at", new Date());

                writeOffenders(model.root, out, xsMetrics, xsConfig, _aguDetailed);

                out.closeElement("xs-offenders");
                // The stream is closed after the root element is closed; the field still refers to
                // it until reset.
                this.reportStream.close();
            }

            HeadwayLogger.info("Finished. Bye bye");
        } catch (Throwable t) {
            // Any Throwable, checked or not, leaves execute unwrapped through sneakyThrow.
            throw sneakyThrow(t);
        }
    }

    /**
     * Pre-order walk: each node is written before its children. Without detailed, a non-container
     * ends the walk at that node, including its children; with detailed, every node is visited.
     */
    protected void writeOffenders(HiNode node, XMLPrinter out,
            com.miretra.foundation.hiView.Measure[] metrics, com.miretra.foundation.metrics.XsCalculator xsConfig,
            boolean detailed) {

        if (!detailed && !node.isContainer()) return;
        boolean headerDone = false;

        if (node != null) {
            if (node.getMeasurement(xsConfig.getMeasure()) != null
                    && node.getMeasurement(xsConfig.getMeasure()).getValue() != null) {
                // XS is truncated to a long first, so a value of 0.7 counts as 0 and the node is
                // not written.
                long xs = node.getMeasurement(xsConfig.getMeasure()).getValue().longValue();

                // An offender element opens only at the first non-null metric value, so a node
                // with positive XS but no metric values is left out. Example: xs 12 with metric A
                // at 3.0 and B missing writes one offender with a single metric row for A.
                for (int i = 0; xs > 0 && i < metrics.length; i++) {
                    com.miretra.foundation.hiView.Measurement s = node.getMeasurement(metrics[i]);
                    if (s != null && s.getValue() != null) {

                        if (!headerDone) {
                            headerDone = true;
                            out.openElement("offender");
                            out.writeAttribute("type", node.getType());
                            out.writeAttribute("name", node.getName(true));
                            out.writeAttribute("xs", xs);
                            out.writeAttribute("size", node.getSize());
                        }

                        out.openElement("metric");
                        out.writeAttribute("name", s.getMeasure().getName());
                        out.writeAttribute("value", s.getValue().doubleValue());
                        out.closeElement("metric");
                    }
                }
                if (headerDone) out.closeElement("offender");

            }
            NodeIterator enumerator = node.getChildIterator();
            while (enumerator.hasNext())
                writeOffenders(enumerator.next(), out, metrics, xsConfig, detailed);
        }
    }

    // rethrows checked exceptions unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked at run time, so the original throwable is thrown as it is,
        // while callers see a RuntimeException return type that is never actually returned.
        throw (T) thrown;
    }
}
