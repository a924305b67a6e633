/*
 * A model graph with its source, a name that can be set, and the views built from it. attach drops
 * views that have gone inactive, and getViews returns only the active ones as a new list.
 */
package com.miretra.foundation.xb;

import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.hiView.ImageRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A model loaded from a {@link ModelSource}, with the views built of it that are attached to it.
 */
public class Model extends XbSettings {

	private final List<ImageRequest> views = new ArrayList<ImageRequest>();
	private String modelName;

	public Model(Graph graph, ModelSource source) {
		super(graph, source);
	}

	/**
	 * The name the model goes by; the name of its source unless one was set.
	 */
	public String getModelName() {
		// Without a set name, the source's text form is used, or the text null when there is no
		// source.
		return this.modelName != null ? this.modelName : String.valueOf(this.source);
	}

	public void setModelName(String name) {
		this.modelName = name;
	}

	/**
	 * The settings views of the model are built and shown with: the model's own.
	 */
	public XbSettings getSettings() {
		return this;
	}

	/**
	 * Attaches a view built of the model; views no longer active are let go.
	 */
	public void attach(ImageRequest view) {
		// Pruning on every attach keeps inactive views from piling up; the duplicate check that
		// follows relies on equals.
		for (Iterator<ImageRequest> i = this.views.iterator(); i.hasNext();) {
			if (!i.next().isActive()) {
				i.remove();
			}
		}
		if (!this.views.contains(view)) {
			this.views.add(view);
		}
	}

	/**
	 * The active views attached to the model.
	 */
	public List<ImageRequest> getViews() {
		List<ImageRequest> active = new ArrayList<ImageRequest>();
		for (ImageRequest v : this.views) {
			if (v.isActive()) {
				active.add(v);
			}
		}
		return active;
	}
}
