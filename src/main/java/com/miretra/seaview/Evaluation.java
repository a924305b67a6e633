/*
 * The minimal view of a loaded model that the command handlers depend on: an evaluation gives its
 * model, and the model gives its restructuring system.
 */
package com.miretra.seaview;

import com.miretra.foundation.restructuring.model.RestructuringSystem;

/**
 * A loaded model as the first generation of the server's command handlers names it: the model
 * and the restructuring planned on it.
 */
public interface Evaluation {

	/** The model of an evaluation, as far as those handlers read it. */
	interface Model {

		/**
		 * The restructuring system planned on this model.
		 */
		RestructuringSystem getRestructureSystem();
	}

	Model getModel();
}
