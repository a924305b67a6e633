/*
 * Contract for splitting entity names into holders. Its default methods map the builders' own
 * names onto the implementor's methods, so an implementor need supply only the abstract ones.
 */
package com.miretra.foundation.hiView;

/**
 * Tells structure builders how to split the names of entities into holder names and where to
 * place the holders. The builders ask by their own names (package name, depth, root key, base
 * node); these default to the implementor's methods.
 */
public interface NameStrategy {

	/** 0 when the name of the object is not split into holders, 1 when it is. */
	int getSplitMode(Object obj);

	/** The name of the holder of the entity, or null for none. */
	String getParentName(EntityNode entity);

	/** A prefix for holder names, or null. */
	String getPrefix();

	char getSeparator();

	/** The key the holders are resolved for, or null to use each entity. */
	Object getContextKey();

	/** The node below which the holders of the entity are made. */
	HiViewObject getParent(EntityNode entity, String qualName, Object context);

	/** The depth of the node's name: the number of separators in its qualified name. */
	default int depthOf(HiViewObject node) {
		// Counts separators in the qualified name taken without holders. For example, with '.',
		// "a.b.C" has depth 2 and a name without separators has depth 0.
		String name = node.getQualifiedName(false);
		int depth = 0;
		for (int i = 0; i < name.length(); i++) {
			// getSeparator is called again for every character rather than read once.
			if (name.charAt(i) == getSeparator()) {
				depth++;
			}
		}
		return depth;
	}

	default String getPackageName(EntityNode entity) {
		return getParentName(entity);
	}

	default int getDepth(Object key) {
		// Returns the split mode, 0 or 1, not a separator count as depthOf does.
		return getSplitMode(key);
	}

	default Object getRootKey() {
		// Forwards to getContextKey, so null here means each entity is used.
		return getContextKey();
	}

	default HiViewObject getBaseNode(EntityNode entity, String qualName, Object context) {
		// Forwards unchanged to getParent.
		return getParent(entity, qualName, context);
	}
}
