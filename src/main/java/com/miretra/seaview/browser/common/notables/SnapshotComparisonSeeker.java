package com.miretra.seaview.browser.common.notables;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.widgets.tables.TableMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**  Subclasses of this class compare the current items against a snapshot.
 *  The seekItems() method is only invoked once a snapshot to compare against
 *  has been selected.
 */
public abstract class SnapshotComparisonSeeker extends BaseNotablesSeeker {

	protected abstract List seekItems(HiViewContext view);
	
    /**
     * Shared unmodifiable prompt row, returned instead of seeking while no comparison snapshot is
     * chosen.
     */
    private static final List selectSnapshotMessage;
    static {
    	List<TableMessage> al = new ArrayList<TableMessage>(1);
        al.add(new TableMessage("(Select project/what's new and specify a snapshot to compare against)"));
        selectSnapshotMessage = Collections.unmodifiableList(al);
    }
    
	@Override
	protected final List seek2(HiViewContext view) {		
		// Because refresh caches per view, choosing a snapshot later does not rerun the seek until
		// the view changes or clear() runs.
		if(controller.getComparisonSnapshot() == null) {
			return selectSnapshotMessage;
		} else {
			return seekItems(view);
		}
	}
	
}
