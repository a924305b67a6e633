/*
 * Extends PathNamer and fills in its defaults in folder terms. The default context is the folder
 * data and the context depth is getOrder. The root name and separator come from the folder
 * methods.
 */
package com.miretra.foundation.hiView;

/**
 * Tells a folder builder the folders of graph-backed nodes; a {@link PathNamer} in its own terms.
 */
public interface FolderLabeler extends PathNamer {

	/** The depth of the folder context. */
	int getOrder(Object item);

	/** The folder path of the node, or null for none. */
	String getFolderPath(GraphBackedNode node);

	String getRootFolderName();

	char getFolderSeparator();

	/** The node below which the folders of the node are made. */
	HiNode getFolderParent(GraphBackedNode node, String path, Object data);

	/** The context folders are resolved for, or null to use each node. */
	Object getFolderData();

	@Override
	default Object getDefaultContext() {
		return getFolderData();
	}

	@Override
	default int contextDepth(Object context) {
		return getOrder(context);
	}

	/** Graph-backed nodes go where the labeler says; other entities stay under their view's base node. */
	@Override
	default Node defaultOwner(EntityNode component, String dotPath, Object context) {
		// Graph-backed entities hang below the node the labeler picks for the path and context;
		// every other entity hangs below the base node of its view.
		if (component instanceof GraphBackedNode) {
			return (Node) getFolderParent((GraphBackedNode) component, dotPath, context);
		}
		return component.getView().baseNode;
	}

	@Override
	default String parentPathOf(EntityNode e) {
		// Only graph-backed entities have a folder path; any other entity gives null.
		return e instanceof GraphBackedNode ? getFolderPath((GraphBackedNode) e) : null;
	}

	@Override
	default String rootName() {
		return getRootFolderName();
	}

	@Override
	default char getSeparator() {
		return getFolderSeparator();
	}
}
