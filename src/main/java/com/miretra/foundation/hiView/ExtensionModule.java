/*
 * A description of an extension module, read for display.
 */
package com.miretra.foundation.hiView;

/**
 * An extension shown as a node of its own: its name, description and whether it stands for a
 * module.
 */
public interface ExtensionModule {

	String getName();

	String getDescription();

	boolean isModule();
}
