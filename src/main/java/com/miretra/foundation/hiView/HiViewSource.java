package com.miretra.foundation.hiView;

/**
 * Something that comes from a view.
 */
public interface HiViewSource {

	/** The view (with its model settings) the target comes from. */
	HiViewContext getProject();
}
