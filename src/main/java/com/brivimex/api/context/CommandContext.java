/*
 * Gives the first-generation command handlers the loaded model and views under their own names, on
 * top of ModelViewProvider. A handler reaches the model through getEvaluation, which may be null.
 * It reaches loading and restructuring settings through the workspace, and a view's filter through
 * the viewpoint pair.
 */
package com.brivimex.api.context;

import java.io.File;

import com.brivimex.api.view.ModelViewProvider;
import com.miretra.foundation.hiView.HiView;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.metrics.AnalysisProvider;
import com.miretra.seaview.Evaluation;

/**
 * What the first generation of command handlers works on: the provider of the loaded model and
 * views, under the names that generation gives them (the loaded model is the evaluation, the
 * project the workspace, a view's filter its viewpoint).
 */
public interface CommandContext extends ModelViewProvider {

	/** The project as the handlers see it: how it loads a model, and its restructuring settings. */
	interface Workspace {

		/**
		 * How the handlers load a project file's model: through the loader, not through the
		 * workspace itself.
		 */
		EvaluationLoader getEvaluationLoader();

		AnalysisProvider getRestructuringSettings();
	}

	/** Loads the model of a project file. */
	interface EvaluationLoader {

		Evaluation loadEvaluation(File file);
	}

	/** The loaded model, or null. */
	Evaluation getEvaluation();

	Workspace getWorkspace();

	/** Whether the view has a viewpoint (a filter) that lists of its items go through. */
	boolean hasViewpoint(HiView view);

	/**
	 * The filter of the view; ask hasViewpoint first to learn whether there is one.
	 */
	HiViewContext getViewpoint(HiView view);
}
