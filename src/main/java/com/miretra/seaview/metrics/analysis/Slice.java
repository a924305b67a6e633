/*
 * SliceCollection creates one slice per threshold and feeds it, through add, every item it walks;
 * the contributors, the offenders and the running excess only ever grow. The proportion is worked
 * out on demand against the collection's total, so it is complete only once the collection has
 * finished walking.
 */
package com.miretra.seaview.metrics.analysis;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.metrics.MetricThreshold;
import com.miretra.foundation.metrics.MetricsEvaluator;

import java.util.ArrayList;
import java.util.List;

/**
 * The part of the XS that one threshold of the configuration gives: the items the threshold's
 * metric is measured on (contributors), those over the threshold (offenders) and the excess they
 * add up to.
 */
public class Slice {

	private final SliceCollection collection;

	private final MetricThreshold threshold;

	private final List<HiViewObject> contributors = new ArrayList<HiViewObject>();

	/** The items over the threshold. */
	final List<HiViewObject> offenders = new ArrayList<HiViewObject>();

	private double cumulativeXS = 0;

	Slice(SliceCollection collection, MetricThreshold threshold) {
		this.collection = collection;
		this.threshold = threshold;
	}

	/** Counts the item in when the threshold applies to it and its metric has a value. */
	void add(HiViewObject item) {
		// Items the threshold does not apply to, or with no value for its metric, are not
		// contributors; the evaluator is asked first for the metric value and then for the excess
		// over the threshold.
		if (!threshold.applies(item) || MetricsEvaluator.valueOf(threshold.getMetric(), item) == null) {
			return;
		}
		contributors.add(item);
		Number excess = MetricsEvaluator.valueOf(threshold, item);
		// Only a positive excess makes an offender; excesses of 3 and 0 give one offender and a
		// cumulative XS of 3.
		if (excess != null && excess.doubleValue() > 0) {
			offenders.add(item);
			cumulativeXS += excess.doubleValue();
		}
	}

	public MetricThreshold getThreshold() {
		return threshold;
	}

	public int getContributorCount() {
		return contributors.size();
	}

	public int getOffenderCount() {
		return offenders.size();
	}

	public double getCumulativeXS() {
		return cumulativeXS;
	}

	/** The share of the whole XS this slice gives, from 0 to 1. */
	public double getProportion() {
		double total = collection.getCumulativeXS();
		// A zero total gives 0 instead of dividing by zero; a slice XS of 3 out of a total of 12
		// gives 0.25.
		return total > 0 ? cumulativeXS / total : 0;
	}

	/** The items this slice makes offenders. */
	public List<HiViewObject> getItems() {
		// Returns the live list, so changes made by a caller alter this slice's counts.
		return offenders;
	}

	public int getItemCount() {
		return offenders.size();
	}

	/** The number of items with XS in the whole collection. */
	public int getTotalCount() {
		// Counts the collection's offenders, not all the items it looked at.
		return collection.getItems().size();
	}

	@Override
	public String toString() {
		return "from " + threshold.getMetric().getName() + " over " + threshold.getThreshold();
	}
}
