package com.miretra.seaview.browser.items;

import com.miretra.foundation.elements.Element;

/**
 * An item of the application's lists as the browser columns see it: its index in the list and
 * the number of its parents ({@link Element}).
 */
public interface BrowserItem extends Element {

}
