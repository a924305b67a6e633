/*
 * Node text column that sorts each row into one of three cases: message rows give messageValue,
 * rows that resolve to a node give nodeValue, and all other rows are returned unchanged.
 */
package com.miretra.seaview.browser.common.columns;

import com.miretra.foundation.HiViewResolver;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.seaview.browser.common.NodeTextRenderer;
import com.miretra.widgets.tables.TableMessage;

/**
 * A node text column whose rows may also be message rows ({@link TableMessage}), which show their
 * text.
 */
public class TextColumn extends NodeTextColumn {

	public TextColumn(NodeTextRenderer renderer) {
		super(renderer);
	}

	@Override
	public Object computeValue(Object row) {
		if (row instanceof TableMessage)
			return messageValue((TableMessage) row);
		HiViewObject node = HiViewResolver.resolve(row);
		return node == null ? row : nodeValue(node);
	}

	/** The value shown for a node: the node itself, which the renderer turns into text. */
	public Object nodeValue(HiViewObject node) {
		// Delegates to the inherited valueOf; a subclass overrides this to show something else for
		// node rows while keeping the message and fallback handling.
		return valueOf(node);
	}

	/** The value shown for a message row: its text. */
	public Object messageValue(TableMessage message) {
		return message.toString();
	}

}
