/*
 * Gives access to the container in which the architecture's diagram cells are made and held.
 */
package com.miretra.foundation.layering;

import com.miretra.foundation.layering.runtime.CellContainer;

/**
 * The diagrams of an architecture as a whole: the container holding them, in which new cells of
 * its diagrams are made.
 */
public interface Architecture {

	CellContainer getModel();
}
