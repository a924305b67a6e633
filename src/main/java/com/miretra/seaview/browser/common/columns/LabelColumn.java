/*
 * Computes a String label for each row. Message rows show their text, rows that resolve to no item
 * show themselves, and items show a qualified or short name, chosen once at construction.
 */
package com.miretra.seaview.browser.common.columns;

import com.miretra.foundation.HiViewResolver;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.widgets.tables.ColumnSpec;
import com.miretra.widgets.tables.TableMessage;

/**
 * The label of the item in each row: its qualified name when the label style reaches the
 * threshold, else its short name. Items carrying the column's mark show it before the label.
 */
public class LabelColumn extends ColumnSpec {

	private final String mark;
	private final boolean qualified;

	public LabelColumn(String mark, int qualifiedThreshold, int labelStyle) {
		this.mark = mark;
		// For example, threshold 2 with style 2 or 3 gives qualified names and a preferred width
		// of 400; style 1 gives short names and 150.
		this.qualified = labelStyle >= qualifiedThreshold;
		setValueClass(String.class);
		setPreferredWidth(qualified ? 400 : 150);
	}

	@Override
	public Object computeValue(Object row) {
		if (row instanceof TableMessage)
			return row.toString();
		HiViewObject node = HiViewResolver.resolve(row);
		if (node == null)
			return row;
		String label = qualified ? node.getQualifiedName(true) : node.getShortName(false);
		// The mark is prefixed only when the item is marked and its "mark" property equals this
		// column's mark; for example, mark "*" turns "Foo" into "* Foo".
		return node.isMarked() && mark != null && mark.equals(node.getProperty("mark")) ? mark + " " + label : label;
	}

}
