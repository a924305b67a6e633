/*
 * Checks for a name clash among a parent's children before a rename, under the kind "item",
 * leaving out the item being renamed and any others passed.
 */
package com.miretra.foundation.restructuring.ops;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.restructuring.util.RestructuringUtil;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Name checks of the rename command.
 */
public final class NameChecks {

	private NameChecks() {
	}

	/** True when a child of parent other than source (and the given others) is called name. */
	public static boolean nameExists(HiViewObject source, String name, HiViewObject parent, Collection others) {
		Collection except = new ArrayList();
		except.add(source);
		// A null others leaves out only source.
		if (others != null)
			except.addAll(others);
		return RestructuringUtil.nameExists(parent, name, "item", except);
	}
}
