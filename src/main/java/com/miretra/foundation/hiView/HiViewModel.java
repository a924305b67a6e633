package com.miretra.foundation.hiView;

/**
 * A model of a view as graph views take it.
 */
public interface HiViewModel {

	/** The view the model shows. */
	HiViewContext getContext();
}
