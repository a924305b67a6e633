/*
 * Pairs the XML graph writing it inherits with the dicer given at construction, which it stores
 * and hands back unchanged.
 */
package com.miretra.foundation.graph;

import com.miretra.foundation.xb.XBDicer;

/**
 * Writes the graph slices a dicer cuts from a model as XML.
 */
public class GraphSliceWriter extends GraphXmlWriter {

	/**
	 * Fixed for the writer's lifetime; there is no setter.
	 */
	private final XBDicer dicer;

	/** A writer for the slices the dicer cuts. */
	public GraphSliceWriter(XBDicer dicer) {
		this.dicer = dicer;
	}

	public XBDicer getDicer() {
		return dicer;
	}
}
