/*
 * Contract for a layer group: the filters it builds from layering parameters and the data behind
 * it, whether it is based on a node or is a label.
 */
package com.miretra.foundation.layering;

import java.util.ArrayList;

import com.miretra.foundation.dependency.ViewNode;

/**
 * A group of items shown in a layer: either based on a model node, or a plain label with members.
 */
public interface LayerUtils {

	ArrayList<NodeFilter> getFilters(LayeringParameters params);

	boolean isNodeBased();

	Object getItems();

	Object getMembers();

	String getPattern();

	ViewNode getNode();
}
