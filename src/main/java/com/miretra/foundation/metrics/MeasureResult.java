/*
 * Holds the coupling results of one measurement in the order the items were measured; the list
 * starts empty and is filled in place.
 */
package com.miretra.foundation.metrics;

import com.miretra.foundation.hiView.coupling.CouplingResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The couplings a {@link Measurer} found, one for each item measured.
 */
public class MeasureResult {

	public final List<CouplingResult> results = new ArrayList<CouplingResult>();
}
