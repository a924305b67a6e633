/*
 * Contract that view builders consult to place entities into folders: it gives the context and its
 * depth, the owner node for a component's folders, an entity's path, an optional root name and the
 * path separator.
 */
package com.miretra.foundation.hiView;

/**
 * Tells view builders how to derive the folder path of an entity and where its folders go.
 */
public interface PathNamer {

	/** The context folders are resolved for, or null to use each entity. */
	Object getDefaultContext();

	/** The depth of the context; at depth 1 top-level paths get no folder. */
	int contextDepth(Object context);

	/** The node below which the folders of the component are made. */
	Node defaultOwner(EntityNode component, String dotPath, Object context);

	/** The folder path of the entity, or null for none. */
	String parentPathOf(EntityNode e);

	/** A name put before every path, or null. */
	String rootName();

	char getSeparator();
}
