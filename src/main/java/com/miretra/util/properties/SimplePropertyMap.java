/*
 * A BasicPropertyMap that can be filled from any map and compared with another such map.
 */
package com.miretra.util.properties;

import java.util.Map;

/**
 * An in-memory copy of a map of properties, comparable with another copy.
 */
public class SimplePropertyMap extends BasicPropertyMap {

	public SimplePropertyMap() {
	}

	public SimplePropertyMap(Map<?, ?> source) {
		// Null keys and null values are skipped. Everything else becomes text through toString, so
		// 3 becomes "3".
		if (source != null)
			for (Map.Entry<?, ?> e : source.entrySet())
				if (e.getKey() != null && e.getValue() != null)
					values.put(e.getKey().toString(), e.getValue().toString());
	}

	/** True when both hold the same keys with the same values. */
	public boolean matches(SimplePropertyMap other) {
		// Compared as maps, so key order is ignored.
		return other != null && values.equals(other.values);
	}
}
