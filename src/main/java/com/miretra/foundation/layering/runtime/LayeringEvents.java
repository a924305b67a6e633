/*
 * A helper that cannot be instantiated; it marks as modified the package of a changed group and
 * the package of a changed list, either of which may be absent.
 */
package com.miretra.foundation.layering.runtime;

import java.util.Map;

import com.miretra.foundation.layering.LayerGroup2;
import com.miretra.foundation.layering.LayerList;
import com.miretra.foundation.layering.PackageNode;

/**
 * Spreads news of changes to layered package structures.
 */
public final class LayeringEvents {

	private LayeringEvents() {
	}

	/**
	 * Marks the package holding the changed group as modified; the changed list (may be null) is
	 * marked too, so that both are saved and redrawn.
	 */
	public static void fireStructureChanged(LayerGroup2 group, LayerList changed, Map info) {
		PackageNode pkg = group != null ? group.getPackage() : null;
		// A null group or a missing package is skipped quietly. The list's package is marked on
		// its own, even when it is the same package.
		if (pkg != null) pkg.setModified(true);
		if (changed != null && changed.getPackage() != null) changed.getPackage().setModified(true);
	}
}
