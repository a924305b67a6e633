/*
 * Maps single-bit relation types to names and resolves a mask to its lowest named bit, caching
 * each entry it finds by mask.
 */
package com.miretra.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Relation types: each type is one bit with a name; a relation mask (several bits) stands for the
 * lowest named bit it holds. Looked-up masks are cached.
 */
public class TypeTable extends IntStringMap {

	private Map<Integer, TypeEntry> cache = new HashMap<>();

	/** Sets the load factor of the cache, given as the bits of a float (e.g. 0x3F000000 is 0.5). */
	public void configure(int loadFactorBits) {
		float lf = Float.intBitsToFloat(loadFactorBits);
		// A load factor outside (0, 1], NaN included, falls back to 0.75, and the new cache starts
		// empty.
		cache = new HashMap<>(16, lf > 0 && lf <= 1 ? lf : 0.75f);
	}

	@Override
	public void put(int type, String name) {
		super.put(type, name);
		// A new name can change which bit a mask resolves to, so every cached entry is dropped.
		cache.clear();
	}

	/** The type of a mask, or null when it holds no named bit. */
	public TypeEntry find(int mask) {
		TypeEntry e = cache.get(mask);
		if (e == null) {
			// Bits are scanned from the lowest up. For mask 6 with types 2 and 4 both named, bit 1
			// gives type 2 and the scan stops there.
			for (int bit = 0; bit < 32 && e == null; bit++) {
				int type = 1 << bit;
				if ((mask & type) != 0 && get(type) != null)
					e = new TypeEntry(mask, type);
			}
			// Masks with no named bit are not cached, so they are scanned again on every call.
			if (e != null)
				cache.put(mask, e);
		}
		return e;
	}

	public String findName(int type) {
		return get(type);
	}
}
