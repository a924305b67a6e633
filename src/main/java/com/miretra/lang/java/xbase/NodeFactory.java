/*
 * Creates a reader and a writer for graph nodes and hands each of them this factory, so both
 * directions of storage share it.
 */
package com.miretra.lang.java.xbase;

import com.miretra.foundation.xb.XNodeReader;
import com.miretra.foundation.xb.XNodeWriter;

/**
 * Makes the reader and the writer that store the nodes of a Java model graph as properties.
 */
public class NodeFactory {

	public XNodeReader createReader() {
		return new NodeReader(this);
	}

	public XNodeWriter createWriter() {
		return new NodeWriter(this);
	}
}
