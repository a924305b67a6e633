/*
 * A one-method interface for nodes that carry a name to display.
 */
package com.miretra.foundation.custom;

/**
 * A node that the user gave a name of their own; the name replaces the node's label.
 */
public interface CustomNameNode {

	String getCustomName();
}
