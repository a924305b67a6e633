/*
 * Holds the feedback items one calculation collects; the list starts empty and FeedbackCalculator
 * fills it in place.
 */
package com.miretra.foundation.measures;

import com.miretra.foundation.hiView.feedback.FeedbackItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The dependencies found fed back against the layering of a model.
 */
public class FeedbackResult {

	public final List<FeedbackItem> items = new ArrayList<FeedbackItem>();
}
