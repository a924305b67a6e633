/*
 * Pairs a view definition with the view built from it. Separator and size are answered from the
 * view, while edge kinds are named from the definition's edge types. Since the class is its own
 * HierarchyView, getView returns this.
 */
package com.miretra.foundation.hiView;

/**
 * A view together with its definition.
 */
public class Hierarchy implements HierarchyView {

	/** The definition of the view. */
	public final ViewRoot root;

	/** The view itself. */
	public final HiViewContext context;

	public Hierarchy(ViewRoot root, HiViewContext context) {
		this.root = root;
		this.context = context;
	}

	@Override
	public HiViewContext getContext() {
		return context;
	}

	/** The view of this hierarchy. */
	public HierarchyView getView() {
		return this;
	}

	/** The separator of qualified names in the view. */
	public char getSeparator() {
		return context.getSeparator();
	}

	/** The number of leaf entities in the view. */
	public int getSize() {
		// The count comes from the view's root, so it covers the whole view.
		return context.getRoot().getSize();
	}

	/** Names the kinds of edges by the edge types of the view's definition. */
	public EdgeLabeler getEdgeLabeler() {
		// With no definition, a fresh EdgeTypes is used, so the labeler can still be built.
		final EdgeTypes types = root != null ? root.getEdgeTypes() : new EdgeTypes();
		return new EdgeLabeler() {
			@Override
			public String getKind(com.miretra.foundation.graph.Edge edge) {
				return types.getName(edge);
			}

			@Override
			public String getLabel(String kind) {
				// Labels are the kind names unchanged.
				return kind;
			}
		};
	}
}
