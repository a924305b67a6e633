/*
 * The core read contract of a model element, adding display name, root and hidden queries to the
 * key.
 */
package com.miretra.foundation.xb;

/**
 * The data an element of the model graph holds: its key, its display name and its place in the
 * element tree.
 */
public interface Element extends KeyedEntity {

	String getDisplayName(boolean shortNames);

	boolean isRoot();

	boolean isHidden();
}
