package com.miretra.foundation.hiView;

/**
 * Adds structure to a built view.
 */
public interface ViewDecorator {

	/** Adds the decoration (folders, say) to the view. */
	void apply(HiView view);
}
