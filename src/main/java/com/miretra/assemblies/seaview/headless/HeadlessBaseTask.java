/*
 * Builds the model of the local project for a headless check and picks its XS metric
 * configuration. loadModel must run before a check reads model or xsMetric. It stops early when no
 * project spec or metrics configuration exists. clearTasks drops the model, the metric and the
 * output stream after the run.
 */
package com.miretra.assemblies.seaview.headless;

import com.miretra.foundation.hiView.HiModel;
import com.miretra.foundation.restructuring.actions.HiModelFactory;
import com.miretra.foundation.xb.XbModel;
import com.miretra.seaview.ModelBuilder;
import com.miretra.seaview.ProjectSpec;
import com.miretra.seaview.Repository;
import com.miretra.seaview.metrics.config.MetricConfig;
import com.miretra.seaview.metrics.config.MetricList;

/**
 * Base of the headless checks on the model of the local project and its XS metric: loadModel
 * builds the model (with the actions stored for the project applied) and takes the XS
 * configuration.
 */
public abstract class HeadlessBaseTask extends AbstractHeadlessTask {

	protected HiModel model;
	protected MetricConfig xsMetric;
	/** Where a check writes the XS offenders it finds, when it has an output file. */
	protected java.io.OutputStream xsOutputStream;

	public HeadlessBaseTask(String name) {
		super(name);
	}

	protected void loadModel(HeadlessContext ctx) throws Exception {
		// A null spec ends the check at once, before any repository is opened.
		ProjectSpec spec = createProjectSpec(ctx);
		if (spec == null)
			throw new IllegalStateException("project-spec needs to be defined when publishing.");
		Repository repository = openRepository(ctx, false);
		String project = getArgument(projectOption, ctx);
		// Stored actions are applied only when both a repository and a project name are available;
		// otherwise the spec is used as built.
		if (repository != null && project != null)
			applyActionSettings(ctx, repository, project, spec);
		MetricList metrics = ctx.getHost().getMetricsConfig();
		if (metrics == null)
			throw new IllegalStateException("Metrics configuration not available!");
		// The XS configuration is always entry 0 of the metrics list.
		xsMetric = metrics.getConfig(0);
		XbModel xb = (XbModel) new ModelBuilder(spec).build();
		// The model is built against the first view root of the language pack, so the pack must
		// supply at least one.
		model = HiModelFactory.create(xb, ctx.getHost().getLanguagePack().getViewRoots()[0], spec.getConfig());
	}

	@Override
	protected void clearTasks() {
		model = null;
		xsMetric = null;
		xsOutputStream = null;
	}
}
