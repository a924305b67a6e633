/*
 * A metric with a display label and description, both settable.
 */
package com.miretra.foundation.hiView;

/**
 * A metric with the label and description shown for it.
 */
public class MetricDef extends Metric {

	private String label;
	private String description;

	public MetricDef(String name) {
		super(name);
		// The label defaults to the metric name until setLabel is called; the description starts
		// null.
		this.label = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
