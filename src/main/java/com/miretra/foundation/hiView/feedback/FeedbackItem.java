/*
 * Wraps one dependency edge as a feedback item; the edge is final and set only by the constructor.
 */
package com.miretra.foundation.hiView.feedback;

/**
 * A dependency fed back against the layering of packages.
 */
public class FeedbackItem {

	/** The dependency fed back against the layering. */
	public final com.miretra.foundation.graph.Edge dependency;

	public FeedbackItem(com.miretra.foundation.graph.Edge dependency) {
		this.dependency = dependency;
	}
}
