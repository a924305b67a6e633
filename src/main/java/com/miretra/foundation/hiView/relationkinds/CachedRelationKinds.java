/*
 * Maps relation masks to types through a TypeTable lookup. A mask with no entry in the table maps
 * to the value given to the constructor, and a type with no stored name is called "uses". The
 * table is configured once in the constructor, before any lookup can run.
 */
package com.miretra.foundation.hiView.relationkinds;

import com.miretra.foundation.graph.Edge;
import com.miretra.util.TypeEntry;
import com.miretra.util.TypeTable;

/**
 * <p>
 * Abstract superclass for relationship-type implementations using a lookup table for mask-&gt;type conversions.
 * </p>
 */
public abstract class CachedRelationKinds extends RelationKinds {

	private final int weight;
	protected final TypeTable cache;

	public CachedRelationKinds(int unknownWeight) {

		this.weight = unknownWeight;
		cache = new TypeTable();
		cache.configure(1056964608);

	}

	@Override
	public final int maskToType(int relMask) {
		TypeEntry cacheEntry = cache.find(relMask);
		return (cacheEntry != null ? cacheEntry.type : weight);
	}

	@Override
	public final String typeName(int relType) {
		String name = cache.findName(relType);
		return name != null ? name : "uses";
	}

	@Override
	public int getWeight(Edge r) {
		return 4;
	}

}
