/*
 * Counts uses once, in the constructor, and keeps only the number. When user and used are both
 * null, the count is 0.
 */
package com.miretra.foundation.usage;

import com.miretra.foundation.deps.Dependency;
import com.miretra.foundation.hiView.HiViewObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts how the code entities of one node use those of another: from a user (or anything, when
 * null) to a used node (or anything, when null). Uses from within the used node itself are not
 * counted.
 */
public class UsageCounter {

	private final int count;

	public UsageCounter(HiViewObject user, HiViewObject used, boolean shallow) {
		List<HiViewObject> sources = new ArrayList<HiViewObject>();
		List<HiViewObject> targets = new ArrayList<HiViewObject>();
		int n = 0;
		if (user != null) {
			// With a user given, the count is the size of the collection edgesBetween returns.
			// shallow is inverted to form its deep flag.
			n = Dependency.edgesBetween(user, used, !shallow, sources, targets).size();
		} else if (used != null) {
			Dependency.edgesBetween(null, used, !shallow, sources, targets);
			for (HiViewObject s : sources) {
				// Each source is counted once, leaving out the used node itself and anything
				// within it.
				if (s != used && !s.isWithin(used)) {
					n++;
				}
			}
		}
		this.count = n;
	}

	/**
	 * The number of uses found (edges from a user, or users of the used node).
	 */
	public final int getUsageCount() {
		return this.count;
	}
}
