/*
 * Builds an XBase from a project and adapts itself to the general model builder contract. Enabled
 * status follows isBuildSupported, incremental support follows isLoadDeferred, and buildModel
 * converts the generic previous model and monitor into the arguments build expects.
 */
package com.miretra.foundation.xb;

import com.miretra.util.progress.ProgressMonitor;
import com.miretra.util.progress.TaskMonitor;

/**
 * Builds an {@link XBase} from a project; as a model builder it builds its base.
 */
public interface XBuilder extends ModelBuilder {

	/**
	 * Whether the base is only built when first needed.
	 */
	boolean isLoadDeferred();

	boolean isBuildSupported();

	boolean isDefaultClasspath();

	/**
	 * Builds the base, or brings the given one up to date.
	 */
	XBase build(XBase xBase, TaskMonitor monitor);

	@Override
	default boolean isEnabled() {
		// A builder is enabled exactly when it supports building, and isDisabled is always the
		// inverse of this.
		return isBuildSupported();
	}

	@Override
	default boolean isDisabled() {
		return !isEnabled();
	}

	@Override
	default boolean isCompilerFiltered() {
		return false;
	}

	/**
	 * A builder that defers loading the items' contents (a project out of detail mode) builds the
	 * lite model, as a lite snapshot holds it.
	 */
	@Override
	default boolean supportsIncremental() {
		return isLoadDeferred();
	}

	@Override
	default ModelData buildModel(ModelData previous, ProgressMonitor monitor) {
		// A TaskMonitor is passed through unchanged; any other monitor is wrapped in a new one
		// that can be cancelled when there is no monitor or when the given one can be cancelled.
		TaskMonitor tm = monitor instanceof TaskMonitor ? (TaskMonitor) monitor
				: new TaskMonitor("Building model", monitor == null || monitor.isCancellable(), true);
		// A previous model that is not an XBase is treated as absent, so build gets null and
		// builds a new base.
		return build(previous instanceof XBase ? (XBase) previous : null, tm);
	}
}
