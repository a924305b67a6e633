package com.miretra.lang.java.model;

import com.miretra.lang.java.TypeName;

/**
 * A reference from a class or member to a class, field or method; the set of them is what a
 * class depends on.
 */
public interface Reference {

	/**
	 * The class that holds the referenced item.
	 */
	TypeName getOwner();
}
