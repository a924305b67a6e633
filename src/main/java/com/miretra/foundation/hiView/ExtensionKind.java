/*
 * A description of an extension kind, read for display.
 */
package com.miretra.foundation.hiView;

/**
 * A kind of extension shown as a node of its own: its title, description and whether it is a
 * meta module.
 */
public interface ExtensionKind {

	String getTitle();

	String getDescription();

	boolean isMeta();
}
