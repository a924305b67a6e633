/*
 * A single callback that fills in a label for one value, given whether that value is selected.
 */
package com.miretra.seaview.browser.common;

import javax.swing.JLabel;

/**
 * How the items of a view are shown: it sets the text, icon and colours of a label for an item.
 */
public interface DecorationModel {

	void render(JLabel label, Object value, boolean selection);
}
