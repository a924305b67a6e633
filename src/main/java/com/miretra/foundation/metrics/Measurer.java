/*
 * Takes its items from the list set on it, or else from all items of the model's root, and builds
 * one coupling result per item in that order. Counting goes through
 * ViolationIssues.countDependencies with one map shared across the items, so a dependency one item
 * counted is not counted again for the next. When deferred is set nothing is counted and every
 * result carries -1.
 */
package com.miretra.foundation.metrics;

import com.brivimex.api.data.ViolationIssues;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.NodePair;
import com.miretra.foundation.hiView.coupling.Coupling;
import com.miretra.foundation.hiView.coupling.CouplingResult;
import com.miretra.foundation.restructuring.model.RestructuringModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Measures the coupling of items of a model: for each item, the code-level dependencies of the
 * entities at and below it. Without items of its own it measures every item of the model.
 * Deferred, it leaves the counting to the reader of the results (each result's count is -1).
 */
public class Measurer {

	private List<HiViewObject> items;
	private boolean deferred;

	public void setItems(Collection<HiViewObject> items) {
		// The list is copied, so later changes to the caller's collection do not change what is
		// measured; null goes back to measuring the whole model.
		this.items = items != null ? new ArrayList<HiViewObject>(items) : null;
	}

	public void setDeferred(boolean deferred) {
		this.deferred = deferred;
	}

	/**
	 * One coupling result for each item; with detailed, each result is written to the log. A
	 * dependency is counted once, at the first item it is found under.
	 */
	public MeasureResult measure(RestructuringModel model, StringBuffer log, boolean detailed) {
		MeasureResult result = new MeasureResult();
		// New for each call and shared by all its items, so counts depend on item order: an
		// earlier item takes the dependencies it shares with a later one.
		Map<NodePair, NodePair> counted = new HashMap<NodePair, NodePair>();
		for (HiViewObject item : itemsOf(model)) {
			int count = deferred ? -1 : ViolationIssues.countDependencies(Collections.singletonList(item), counted);
			result.results.add(new CouplingResult(new Coupling(Collections.singletonList(item)), count));
			if (detailed && log != null)
				log.append(item.getName(true)).append(deferred ? "" : ": " + count).append('\n');
		}
		return result;
	}

	private List<HiViewObject> itemsOf(RestructuringModel model) {
		if (items != null)
			return items;
		if (model != null && model.getModel() != null && model.getModel().getRoot() != null)
			return model.getModel().getRoot().getAllItems();
		// With no items and no model root the result is empty rather than an error.
		return Collections.emptyList();
	}
}
