/*
 * Labels composition-view values by unwrapping ModelTreeNodes to their model nodes; the text comes
 * from getText and the icon from the browser's ItemIcons.
 */
package com.miretra.seaview.browser.common;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ModelNode;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.widgets.LabelProvider;

import javax.swing.JLabel;

/**
 * How the composition views label a model item: its name, and the icon of its kind from the
 * browser's item icons. A value may be the item itself or a tree node showing it.
 */
public class RenderContext implements LabelProvider {

	private final BrowserController browser;

	public RenderContext(BrowserController browser) {
		this.browser = browser;
	}

	private static Object item(Object value) {
		// Anything else, null included, passes through unchanged.
		return value instanceof ModelTreeNode ? ((ModelTreeNode) value).getModelNode() : value;
	}

	@Override
	public void configureLabel(JLabel label, Object value, boolean isSelected) {
		label.setText(getText(value));
		Object item = item(value);
		// Values that are not HiViewObjects keep whatever icon the label already had.
		if (item instanceof HiViewObject) {
			label.setIcon(browser.getIcons().iconFor((HiViewObject) item));
		}
	}

	@Override
	public String getText(Object value) {
		// a tree node knows whether it shows its item compacted (qualified); a bare item shows its name
		if (value instanceof ModelTreeNode) {
			return value.toString();
		}
		Object item = item(value);
		// Model nodes show their short name; other values, null included, go through
		// String.valueOf, so null shows as "null".
		return item instanceof ModelNode ? ((ModelNode) item).getName(false) : String.valueOf(item);
	}
}
