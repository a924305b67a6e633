/*
 * Base for view generators that are themselves ViewRoots, named "generated" with '.' as separator.
 * Subclasses build each view in createContext, and generate is the public entry that forwards
 * straight to it. The complexity field backs getComplexity and setComplexity.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.xb.XbSettings;
import com.miretra.util.progress.ProgressJob;

/**
 * Generates views (layouts) of a model; it is itself the root the views it makes are built under.
 */
public abstract class LayoutGenerator extends ViewRoot {

	/** The complexity of the last view made. */
	protected Complexity complexity;

	protected LayoutGenerator() {
		// The root's separator is fixed at '.', while getSeparator is abstract, so the views made
		// may report a different one.
		super("generated", '.', null);
	}

	@Override
	public Complexity getComplexity() {
		// generate does not store the complexity it is passed; only setComplexity or a subclass
		// assigns this field, so it stays null until then.
		return complexity;
	}

	@Override
	public void setComplexity(Complexity complexity) {
		this.complexity = complexity;
	}

	/** The separator of qualified names in the views made. */
	public abstract char getSeparator();

	/** The structure builder applied below the node. */
	public abstract NodeResolver getResolver(HiViewObject node);

	/** Whether the generator can be cached and reused. */
	public abstract boolean isCacheable();

	/** Whether the generator runs with the user watching (and may ask). */
	public abstract boolean isInteractive();

	/** Makes the view of the model. */
	protected abstract HiViewContext createContext(XbSettings model, HiViewContext parent, ProgressJob job,
			Complexity complexity);

	/** Makes the view of the model within the complexity. */
	public HiViewContext generate(XbSettings model, HiViewContext parent, ProgressJob job, Complexity complexity) {
		// The arguments pass through unchanged.
		return createContext(model, parent, job, complexity);
	}
}
