package com.miretra.foundation.diagram;

/**
 * A cell of a diagram matrix: its label and the level of the tree its item sits at.
 */
public interface DiagramCell {

	Object getLabel();

	int getLevel();
}
