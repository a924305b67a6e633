/*
 * Base for codemap restructurings that record, in the protected result field, the node an
 * application made or changed; subclasses set it in their apply step, and all three getters read
 * that one field.
 */
package com.miretra.foundation.restructuring;

import com.miretra.foundation.dependency.ViewNode;

/**
 * A structural operation that the user starts on the codemap. After it is applied, the node it
 * made or changed is its result.
 */
public abstract class RestructuringTask extends Operation {

	protected ViewNode result;

	protected RestructuringTask(String opName) {
		super(opName);
	}

	/** The node made or changed by the last application, or null before it. */
	public ViewNode getResult() {
		return result;
	}

	/** The node the action worked on, for the caller to select. */
	public ViewNode getSubject() {
		return result;
	}

	public ViewNode getAffectedElement() {
		return result;
	}
}
