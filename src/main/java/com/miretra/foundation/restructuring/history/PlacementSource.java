/*
 * Supplies layout snapshots while a history replays. Restructurer's implementation disables it,
 * returns null captures and a frequency of 0, and so keeps no layout.
 */
package com.miretra.foundation.restructuring.history;

import com.miretra.foundation.dependency.DefaultKeys;
import com.miretra.foundation.restructuring.NodePlacer;

/**
 * Captures the layout of a view while a history is applied, every getFrequency() structural
 * operations, so stepping back and forth can restore it.
 */
public interface PlacementSource {

	NodePlacer capture(DefaultKeys keys, Object hint);

	boolean isEnabled();

	int getFrequency();
}
