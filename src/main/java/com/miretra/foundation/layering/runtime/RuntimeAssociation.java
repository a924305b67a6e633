/*
 * Association whose weight is the sum of the weights of the model dependencies it collects. It
 * carries a synthetic flag fixed at construction.
 */
package com.miretra.foundation.layering.runtime;

import java.util.ArrayList;
import java.util.List;

import com.miretra.foundation.layering.Association;
import com.miretra.foundation.layering.Cell;

/**
 * An association held at run time. A synthetic one was made by the runtime (for instance for a
 * violation found) rather than by the user, and cannot be deleted.
 */
public class RuntimeAssociation extends Association {

	private final boolean synthetic;
	private final List dependencies = new ArrayList();

	public RuntimeAssociation(Cell cell, Cell target, boolean synthetic) {
		super(cell, target);
		this.synthetic = synthetic;
	}

	public boolean isSynthetic() {
		return synthetic;
	}

	/**
	 * Records a model dependency that this association stands for.
	 */
	public void addDependency(LSRDependency dep) {
		// There is no duplicate check here, unlike LockableLink.addDependency. Adding the same
		// dependency twice counts it twice in the count and the weight.
		dependencies.add(dep);
	}

	public List getDependencies() {
		return new ArrayList(dependencies);
	}

	public int getDependencyCount() {
		return dependencies.size();
	}

	/**
	 * The summed weight of the dependencies.
	 */
	public int getWeight() {
		// The weight is summed again on every call, so it always matches the current list.
		int w = 0;
		for (int i = 0; i < dependencies.size(); i++)
			w += ((LSRDependency) dependencies.get(i)).getWeight();
		return w;
	}
}
