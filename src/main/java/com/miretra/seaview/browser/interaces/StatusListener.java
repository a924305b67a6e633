/*
 * Plain callbacks with no defaults, so an implementation provides all four.
 */
package com.miretra.seaview.browser.interaces;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.seaview.status.StatusMessage;

/**
 * Told of the status messages of a browser window: a new message, one to show at once, a message
 * cleared, and the details (an item and a count) of one.
 */
public interface StatusListener {

	void onStatusChanged(StatusMessage m);

	void showStatus(StatusMessage m);

	void onStatusCleared(StatusMessage m);

	void onStatusDetail(StatusMessage m, HiViewObject entry, int count);
}
