/*
 * An element the user can tag and hide, with a getter and a setter for each of the two flags.
 */
package com.miretra.foundation.xb;

/**
 * An element that can be tagged by the user and hidden from the views.
 */
public interface TaggableElement {

	boolean isTagged();

	void setTagged(boolean tagged);

	boolean isHidden();

	void setHidden(boolean hidden);
}
