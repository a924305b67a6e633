/*
 * Sortable String column, 70 pixels wide, whose value is the item's getKind() result.
 */
package com.miretra.seaview.browser.common.columns;

import com.miretra.foundation.hiView.HiViewObject;

/**
 * The level an item's XS is counted at: the kind of the item (class, package, ...).
 */
public class XSLevelColumn extends HiViewColumn {

	public XSLevelColumn() {
		setHeader("Level");
		setValueClass(String.class);
		setPreferredWidth(70);
		setSortable(true);
	}

	@Override
	public Object valueOf(HiViewObject hvo) {
		return hvo.getKind();
	}
}
