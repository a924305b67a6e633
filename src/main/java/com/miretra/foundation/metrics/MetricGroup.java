package com.miretra.foundation.metrics;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Scope;

import java.util.ArrayList;
import java.util.List;

/**
 * A metric made of other metrics; its value is the sum of theirs (null when none has a value).
 */
public class MetricGroup extends Metric {

	private final List<Metric> parts = new ArrayList<Metric>();

	public MetricGroup(String name, Scope scope) {
		super(name, scope);
	}

	protected void addPart(Metric part) {
		this.parts.add(part);
	}

	public final int getMetricCount() {
		return this.parts.size();
	}

	public final Metric getMetric(int index) {
		return this.parts.get(index);
	}

	@Override
	public Number compute(HiViewObject node) {
		if (!applies(node)) {
			return null;
		}
		double sum = 0;
		boolean any = false;
		for (Metric part : this.parts) {
			Number v = MetricsEvaluator.valueOf(part, node);
			if (v != null) {
				sum += v.doubleValue();
				any = true;
			}
		}
		return any ? Double.valueOf(sum) : null;
	}
}
