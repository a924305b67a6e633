/*
 * The constructor does all the work. It optionally recomputes the XS of a view, makes one Slice
 * per threshold when the XS metric is a ThresholdList, and then walks the focus's children (and
 * their descendants when recursive). For each item it counts it, collects it if its XS is positive
 * and hands it to every slice. Nothing in the class adds to the lists or totals after
 * construction.
 */
package com.miretra.seaview.metrics.analysis;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.metrics.MetricsEvaluator;
import com.miretra.foundation.metrics.ThresholdList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The XS of the items within the focus of an {@link XSContext}, sliced by the thresholds of the
 * XS configuration. The offenders are the items whose XS is over 0: some metric of theirs goes
 * over its threshold.
 */
public class SliceCollection {

	private final XSContext context;

	private final List<HiViewObject> offenders = new ArrayList<HiViewObject>();

	private final List<Slice> slices = new ArrayList<Slice>();

	private int itemCount = 0;

	private double cumulativeXS = 0;

	/** Slices every item below the focus. */
	public SliceCollection(XSContext context, HiViewContext view) {
		// No baseline, and every level below the focus is walked.
		this(context, null, view, true);
	}

	/**
	 * @param baseline the offenders of a snapshot, or null; the comparison with them is shown from
	 *   the items' own attributes, so it is not needed for slicing
	 * @param view the view whose XS values are computed before slicing
	 * @param recursive every item below the focus when set, else only its children
	 */
	public SliceCollection(XSContext context, Map baseline, HiViewContext view, boolean recursive) {
		this.context = context;
		if (view != null) {
			// Called so that the hierarchy's XS values are computed before they are read; the
			// total it returns is not used.
			context.getMetricSource().getTotal(view.getHierarchy(), true, false);
		}
		com.miretra.foundation.hiView.Metric xs = context.getMetricSource().getMetric();
		// With any other kind of metric there are no slices, but the offenders and the totals are
		// still collected.
		if (xs instanceof ThresholdList) {
			ThresholdList thresholds = (ThresholdList)xs;
			for (int i = 0; i < thresholds.getThresholdCount(); i++) {
				slices.add(new Slice(this, thresholds.getThreshold(i)));
			}
		}
		// The focus itself is never counted, only what lies below it.
		for (HiViewObject child : context.getFocus().getChildren()) {
			collect(child, xs, recursive);
		}
	}

	private void collect(HiViewObject item, com.miretra.foundation.hiView.Metric xs, boolean recursive) {
		// Every visited item counts towards the average, whether or not it is an offender.
		itemCount++;
		Number v = MetricsEvaluator.valueOf(xs, item);
		if (v != null && v.doubleValue() > 0) {
			offenders.add(item);
			cumulativeXS += v.doubleValue();
		}
		// Each slice sees every visited item and decides for itself whether the item counts.
		for (Slice slice : slices) {
			slice.add(item);
		}
		if (recursive) {
			for (HiViewObject child : item.getChildren()) {
				collect(child, xs, true);
			}
		}
	}

	public XSContext getContext() {
		return context;
	}

	/** The offenders: the items with XS. */
	public List<HiViewObject> getOffenders() {
		return offenders;
	}

	/** The items the offenders view lists: the offenders. */
	public List<HiViewObject> getItems() {
		return offenders;
	}

	public int getSliceCount() {
		return slices.size();
	}

	public Slice getSlice(int i) {
		return slices.get(i);
	}

	/** The XS of all the items. */
	public double getCumulativeXS() {
		return cumulativeXS;
	}

	/** The XS per item looked at. */
	public double getAverage() {
		// An XS of 12 over 48 items gives 0.25; with no items the result is 0.
		return itemCount > 0 ? cumulativeXS / itemCount : 0;
	}
}
