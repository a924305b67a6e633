package com.miretra.foundation.layering;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;

/**
 * Names what cell patterns stand for in a model, and finds the model objects they match.
 */
public interface Labeler {

	/** Label of a pattern that stands for several unrelated items. */
	String BUNDLE = "bundle";

	/**
	 * The label of what the given pattern picks out, {@link #BUNDLE} for a mixed bundle, or null
	 * when it picks out nothing.
	 */
	String labelFor(Object pattern);

	/**
	 * The model object that the given matcher picks out in the context, or null.
	 */
	HiViewObject resolve(Matcher matcher, HiViewContext context);
}
