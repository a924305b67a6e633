package com.miretra.foundation.hiView;

/**
 * The key of a model element shown as an extension node.
 */
public interface NodeKey extends ExtensionKind {

	/** Whether the key names a package. */
	boolean isPackage();
}
