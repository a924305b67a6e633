/*
 * Column with an empty header for relation rows held as HiViewObject arrays. It shows an arrow,
 * then the count of an ObjectPair built from the first two elements.
 */
package com.miretra.seaview.browser.common.columns;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.pairs.ObjectPair;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.widgets.tables.ColumnSpec;

/**
 * The detail between the two ends of a relation table's row (a pair of items, from and to): the
 * arrow of the dependency and the number of code-level dependencies behind it. Subclasses show
 * other details of their own rows.
 */
public class DetailColumn extends ColumnSpec {

	public DetailColumn() {
		setHeader("");
		setPreferredWidth(60);
		setMaxWidth(120);
	}

	/** The detail column of a table of the browser window's relations. */
	public DetailColumn(BrowserController controller) {
		this();
	}

	@Override
	public Object computeValue(Object row) {
		// Rows that are not pairs, such as message rows, show as themselves.
		if (!(row instanceof HiViewObject[]))
			return row;
		HiViewObject[] pair = (HiViewObject[]) row;
		if (pair.length < 2 || pair[0] == null || pair[1] == null)
			return "\u2192";
		// For example, a pair whose ObjectPair counts 3 shows the arrow, a space and 3. An array
		// shorter than two or with a null end shows the arrow alone.
		return "\u2192 " + new ObjectPair(pair[0], pair[1], true).getCount();
	}
}
