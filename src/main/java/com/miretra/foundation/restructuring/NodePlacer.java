/*
 * Keeps the map it is given without copying it and hands out a read-only view, so changes made
 * through the original map still show in getPositions.
 */
package com.miretra.foundation.restructuring;

import java.util.Collections;
import java.util.Map;

/**
 * A captured placement of the items of a view (item key to position), kept with an operation so
 * the layout can be put back when the history returns to it.
 */
public class NodePlacer {

	private final Map<Object, Object> positions;

	public NodePlacer(Map<Object, Object> positions) {
		this.positions = positions;
	}

	public Map<Object, Object> getPositions() {
		return Collections.unmodifiableMap(positions);
	}
}
