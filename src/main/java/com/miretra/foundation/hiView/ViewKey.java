package com.miretra.foundation.hiView;

/**
 * The key of a model element that a view shows as an extension node.
 */
public interface ViewKey extends ExtensionModule {
}
