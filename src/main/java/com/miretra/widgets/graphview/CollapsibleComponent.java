/*
 * Declares the single call by which such a component is folded or unfolded.
 */
package com.miretra.widgets.graphview;

/**
 * A component that is folded to its title bar, rather than hidden, when it is switched off.
 */
public interface CollapsibleComponent {

	void setCollapsed(boolean collapsed);
}
