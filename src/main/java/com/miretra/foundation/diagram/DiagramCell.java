/*
 * The label of a matrix cell, null when there is no dependency, and an int level that names its
 * kind of dependency.
 */
package com.miretra.foundation.diagram;

/**
 * A cell of a dependency matrix: its label (null for no dependency) and its level, the kind of
 * dependency it shows (see {@link com.miretra.foundation.hiView.CellKinds}).
 */
public interface DiagramCell {

	Object getLabel();

	int getLevel();
}
