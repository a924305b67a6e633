/*
 * Listener that keeps its own copy of a transformation list and exposes it read-only, with size()
 * giving the number of transformations.
 */
package com.miretra.util.transform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.miretra.util.filters.Listener;

/**
 * Hands the transformations to apply to the names a parser builds.
 */
public class TransformationListener extends Listener {

	private final List<Transformation> transformations;

	public TransformationListener(List<Transformation> transformations) {
		// Copied, so later changes to the caller's list do not show here.
		this.transformations = new ArrayList<>(transformations);
	}

	public List<Transformation> getTransformations() {
		return Collections.unmodifiableList(transformations);
	}

	@Override
	public int size() {
		return transformations.size();
	}
}
