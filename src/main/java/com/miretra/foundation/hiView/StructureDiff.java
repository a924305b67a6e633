package com.miretra.foundation.hiView;

/**
 * A change of structure a language pack applies to its views.
 */
public interface StructureDiff {

	/** The name of the difference, under which a view records it has been applied. */
	String getName();

	/** Applies the difference to the view. */
	void apply(HiViewContext view);
}
