package com.miretra.foundation.hiview;

import com.miretra.foundation.hiView.ModelNode;

/**
 * Decides which model nodes a hierarchy window shows.
 */
public interface NodeFilter {

	/** Whether the node is kept. */
	boolean accept(ModelNode node);
}
