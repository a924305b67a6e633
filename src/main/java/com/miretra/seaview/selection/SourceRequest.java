/*
 * Carries a node selection together with the object it came from, both fixed at construction; the
 * constructor does not check either for null.
 */
package com.miretra.seaview.selection;

/**
 * A request to show the source of the nodes selected in a view.
 */
public class SourceRequest {

	private final Object origin;

	private final NodeSelection selection;

	public SourceRequest(Object origin, NodeSelection selection) {
		this.origin = origin;
		this.selection = selection;
	}

	/** The view (or controller) the selection was made in. */
	public Object getOrigin() {
		return origin;
	}

	public NodeSelection getSelection() {
		return selection;
	}
}
