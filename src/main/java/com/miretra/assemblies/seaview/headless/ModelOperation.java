/*
 * Builds the model of the local project for an operation, takes the metrics list and opens the
 * optional report file. Subclasses call loadModel from their run and then read model, metrics and
 * output; resetReferences drops all three together with the base references.
 */
package com.miretra.assemblies.seaview.headless;

import com.miretra.foundation.hiView.HiModel;
import com.miretra.foundation.restructuring.actions.HiModelFactory;
import com.miretra.foundation.xb.XbModel;
import com.miretra.seaview.ModelBuilder;
import com.miretra.seaview.ProjectSpec;
import com.miretra.seaview.metrics.config.MetricList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * An operation on the model of the local project: loadModel builds the model, takes the metrics
 * configuration and opens the "output-file" parameter (when given) for the report.
 */
public abstract class ModelOperation extends ProjectOperation {

	protected HiModel model;
	protected MetricList metrics;
	protected OutputStream output;

	protected ModelOperation(String name) {
		super(name);
	}

	/**
	 * This must be called during execute: getParameter reads through the context that
	 * Operation.execute stores, and before that the context is null.
	 */
	protected void loadModel(HeadlessContext ctx) throws Exception {
		ProjectSpec spec = getProjectSpec(ctx);
		if (spec == null)
			throw new IllegalStateException("project-spec needs to be defined when publishing.");
		// The whole metrics list is kept, not one entry of it.
		metrics = ctx.getHost().getMetricsConfig();
		if (metrics == null)
			throw new IllegalStateException("Metrics configuration not available!");
		XbModel xb = (XbModel) new ModelBuilder(spec).build();
		// Needs at least one view root in the language pack.
		model = HiModelFactory.create(xb, ctx.getHost().getLanguagePack().getViewRoots()[0], spec.getConfig());
		// The output file is opened last, so a missing spec or metrics configuration fails before
		// any existing report file is truncated.
		String outputFile = getParameter(outputFileOption);
		if (outputFile != null) {
			File file = new File(outputFile);
			// A bare name such as report.xml has no parent, so no directory is made and the file
			// is written in the working directory.
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			output = new FileOutputStream(file);
		}
	}

	@Override
	protected void resetReferences() {
		// Calls super first so the stored context is cleared as well.
		super.resetReferences();
		model = null;
		metrics = null;
		output = null;
	}
}
