/*
 * Common contract of the root package and of element layer lists: adding, inserting and removing
 * layers under one id.
 */
package com.miretra.foundation.layering;

/**
 * A group of layers of elements: the root {@link PackageNode} or the {@link LayerList} nested in
 * an element.
 */
public interface LayerGroup2 {

	long getId();

	/**
	 * The root package of the structure holding this group.
	 */
	PackageNode getPackage();

	Layer addLayer();

	Layer insertLayer(int index);

	void removeLayer(Layer layer);
}
