/*
 * Duplicates a diagram inside a layering system by exporting it as a copy and adding the result.
 * It gives the duplicate a name unique in the system, based on the original's. It also records
 * which copied cell corresponds to each original cell.
 */
package com.miretra.foundation.layering.runtime;

import java.util.HashMap;
import java.util.List;

import com.miretra.foundation.layering.LayeringElement;
import com.miretra.foundation.layering.LayeringSystem;
import com.miretra.foundation.layering.Model;

/**
 * Copies a diagram into a layering system.
 */
public final class ModelCopier {

	private ModelCopier() {
	}

	/**
	 * Adds a copy of the given model to the system, named after it, and fills the map with each
	 * cell of the original mapped to its copy.
	 */
	public static Model copyModel(Model original, LayeringSystem system, HashMap cellMap) {
		// The copy is made from the original's EXPORT_COPY element, not by copying objects
		// directly.
		Model copy = system.addModel(true, original.toElement(LayeringElement.EXPORT_COPY));
		copy.setName(system.uniqueModelName(original.getName() + " "));
		List from = original.getCells(true);
		List to = copy.getCells(true);
		// Cells are paired by position in their getCells(true) order. If one list is longer, its
		// extra cells are left out of the map.
		for (int i = 0; i < from.size() && i < to.size(); i++)
			cellMap.put(from.get(i), to.get(i));
		return copy;
	}
}
