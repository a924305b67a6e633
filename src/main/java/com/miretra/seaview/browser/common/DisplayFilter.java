package com.miretra.seaview.browser.common;

import javax.swing.event.ChangeListener;

/**
 * Decides which items a view shows; the view is told when the decision changes.
 */
public interface DisplayFilter {

	/** Whether the item (a model node, say) is shown. */
	boolean accepts(Object item);

	void addChangeListener(ChangeListener l);
}
