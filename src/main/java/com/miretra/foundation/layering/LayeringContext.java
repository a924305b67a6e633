/*
 * Session state for layering: the filter and display views, the source, target and root models,
 * and the environment that LayerBreakout reads its separator and patterns from.
 */
package com.miretra.foundation.layering;

import com.miretra.foundation.hiView.HiModel;
import com.miretra.foundation.hiView.HiView;

/**
 * Implementers of this interface maintain the layering session context.
 * 
 */
public interface LayeringContext {
	public HiView getFilterView();

	public HiView getDisplayView();

	public HiView getView(boolean applyFilters);

	public LayeringEnvironment getContext();

	public HiModel getSourceModel();

	public HiModel getTargetModel();

	public HiModel getRootModel();

	public boolean contains(HiModel model);
}
