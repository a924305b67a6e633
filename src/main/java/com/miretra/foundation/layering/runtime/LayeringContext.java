/*
 * A mutable holder for the environment, the filter and display views, and the source, target and
 * root models of a layering session. The setters fill these in pairs or triples after
 * construction, so every getter may return null until then. contains compares a model by identity
 * against the three models held.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.hiView.HiModel;
import com.miretra.foundation.hiView.HiView;
import com.miretra.foundation.layering.LayeringEnvironment;

/**
 * The session context of a layering system in a browser window: the naming its patterns are
 * read in, the views it is shown and filtered in, and the models it maps from and to. It starts
 * empty and is filled as the window binds views to the system.
 */
public class LayeringContext implements com.miretra.foundation.layering.LayeringContext {

	private LayeringEnvironment environment;

	private HiView filterView;

	private HiView displayView;

	private HiModel sourceModel;

	private HiModel targetModel;

	private HiModel rootModel;

	@Override
	public HiView getFilterView() {
		return filterView;
	}

	@Override
	public HiView getDisplayView() {
		return displayView;
	}

	/** The filtered view when filters apply, else the view shown. */
	@Override
	public HiView getView(boolean applyFilters) {
		// With filters the filter view is returned, otherwise the display view; either one is null
		// if setViews was never called.
		return applyFilters ? filterView : displayView;
	}

	/** Sets the view shown and the one filters are applied to. */
	public void setViews(HiView displayView, HiView filterView) {
		this.displayView = displayView;
		this.filterView = filterView;
	}

	@Override
	public LayeringEnvironment getContext() {
		// Returns the environment under the interface's getContext name.
		return environment;
	}

	public void setEnvironment(LayeringEnvironment environment) {
		this.environment = environment;
	}

	@Override
	public HiModel getSourceModel() {
		return sourceModel;
	}

	@Override
	public HiModel getTargetModel() {
		return targetModel;
	}

	@Override
	public HiModel getRootModel() {
		return rootModel;
	}

	/** Sets the models the layering maps from and to, and the root model they belong to. */
	public void setModels(HiModel sourceModel, HiModel targetModel, HiModel rootModel) {
		this.sourceModel = sourceModel;
		this.targetModel = targetModel;
		this.rootModel = rootModel;
	}

	@Override
	public boolean contains(HiModel model) {
		// The test is identity, not equals, so a model that is equal to a held one but not the
		// same object is not contained; null is never contained.
		return model != null && (model == sourceModel || model == targetModel || model == rootModel);
	}
}
