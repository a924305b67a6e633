package com.miretra.foundation.hiView.feedback;

/**
 * A dependency fed back against the layering of packages.
 */
public class FeedbackItem {

	/** The dependency fed back against the layering. */
	public final Object dependency;

	public FeedbackItem(Object dependency) {
		this.dependency = dependency;
	}
}
