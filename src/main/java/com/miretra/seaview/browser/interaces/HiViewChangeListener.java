/*
 * Two callbacks, both given the view and a ChangeSet of what changed: one for metric values, one
 * for structure.
 */
package com.miretra.seaview.browser.interaces;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.seaview.browser.ChangeSet;

/**
 * Told by a regional controller when the view of its region changes: its items' metric values,
 * or its structure.
 */
public interface HiViewChangeListener {

	void hiViewChanged(HiViewContext context, ChangeSet changes);

	void hiViewStructureChanged(HiViewContext context, ChangeSet changes);
}
