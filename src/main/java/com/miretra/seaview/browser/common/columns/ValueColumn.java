/*
 * Abstract column that sorts rows into message rows, rows that HiViewResolver resolves to a node,
 * and other rows, with an overridable hook for each of the first two cases.
 */
package com.miretra.seaview.browser.common.columns;

import com.miretra.foundation.HiViewResolver;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.widgets.tables.ColumnSpec;
import com.miretra.widgets.tables.TableMessage;

/**
 * A column of values computed for each row: message rows ({@link TableMessage}) show their text,
 * rows standing for a node show {@link #valueFor(HiViewObject)}, other rows themselves.
 */
public abstract class ValueColumn extends ColumnSpec {

	@Override
	public Object computeValue(Object row) {
		if (row instanceof TableMessage)
			return messageValue((TableMessage) row);
		HiViewObject node = HiViewResolver.resolve(row);
		return node == null ? row : valueFor(node);
	}

	/** The value of a node row; {@link #nodeValue(HiViewObject)} unless overridden. */
	public Object valueFor(HiViewObject node) {
		// Node rows have two hooks: computeValue calls valueFor, whose default is nodeValue. The
		// seekers' value columns in this package override nodeValue.
		return nodeValue(node);
	}

	/** The value of a node row: the node itself unless overridden. */
	public Object nodeValue(HiViewObject node) {
		return node;
	}

	/** The value of a message row: its text. */
	public Object messageValue(TableMessage message) {
		return message.toString();
	}

}
