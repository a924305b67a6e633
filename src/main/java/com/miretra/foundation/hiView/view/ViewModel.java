package com.miretra.foundation.hiView.view;

import com.miretra.foundation.hiView.HiViewContext;

/**
 * The view a levelized structure map is drawn from.
 */
public interface ViewModel {

	/** The view shown. */
	HiViewContext getContext();
}
