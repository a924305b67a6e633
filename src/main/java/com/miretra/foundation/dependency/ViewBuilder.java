/*
 * Base for language-specific view builders: subclasses name themselves, give the dependency rules
 * and implement build, and create is the public entry point that only forwards to build. The path
 * separator defaults to a dot and toString shows the name. createDecorator throws unless a
 * subclass overrides it, so callers must ask for decoration only from builders that provide it.
 */
package com.miretra.foundation.dependency;

import com.miretra.foundation.hiView.BuildOptions;
import com.miretra.foundation.hiView.DependencyRules;
import com.miretra.foundation.hiView.HiNode;
import com.miretra.foundation.hiView.HiView;
import com.miretra.foundation.hiView.ViewDecorator;
import com.miretra.foundation.xb.XbModel;
import com.miretra.util.progress.ProgressMonitor;

/**
 * Builds views of a model for a language pack: the composition, architecture and codemap views.
 */
public abstract class ViewBuilder {

	/** The options of the build in progress, or null. */
	protected BuildOptions options;

	public abstract String getName();

	/** The rules by which the view reads the edges of the model graph. */
	public abstract DependencyRules getDependencyRules();

	/** The separator of the paths in the view. */
	public char getPathSeparator() {
		return '.';
	}

	/** Builds the view of the model (reusing the previous one where the builder can). */
	protected abstract HiView build(XbModel model, HiView previous, ProgressMonitor monitor, BuildOptions options);

	/** Builds the view of the model. */
	public HiView create(XbModel model, HiView previous, ProgressMonitor monitor, BuildOptions options) {
		// The options argument is passed on, not stored in the options field; nothing in this
		// class sets that field.
		return build(model, previous, monitor, options);
	}

	/** The decoration (folders, say) the builder adds below the scope node; none unless overridden. */
	public ViewDecorator createDecorator(HiNode scope) {
		// The message is built with getName, so even a builder without decoration needs getName to
		// work.
		throw new UnsupportedOperationException(getName() + " adds no decoration");
	}

	@Override
	public String toString() {
		return getName();
	}
}
