/*
 * Turns the node data of view entities into identifying properties, using one node writer made
 * from the XML binding and reused for every write.
 */
package com.miretra.foundation.xb;

import com.miretra.util.properties.PropertyMap;

/**
 * Writes the node data of the entities of a view into saved item lists, so that they can be
 * found again in a reloaded model (see {@link XbReader#resolveNode(PropertyMap)}).
 */
public class NodePersistSettings {

	private final XmlNodeWriter writer;

	public NodePersistSettings(XmlBinding binding) {
		// The writer is made once per instance, so every write goes through the same node writer
		// of this binding.
		this.writer = binding.createWriter();
	}

	/**
	 * Puts the properties that identify the node into the map.
	 */
	public void write(PropertyMap map, NodeData data) {
		// The properties go into the caller's map, and any value the writer returns is dropped.
		this.writer.writeProperties(map, data);
	}
}
