/*
 * Saves parser node keys as graph XML and rebuilds them when it is read back. The writer sets a
 * "type" property ("method", "field" or "class") plus the class name and member details, then
 * writes numeric metrics as attributes. The reader uses the same "type" in createNode to build a
 * bare node, then in updateNode to read that node's metrics back in. A full read clears the shared
 * ClassRef registry first, but an incremental read does not.
 */
package com.miretra.lang.cli.parser;

import com.miretra.foundation.graph.GraphNode;
import com.miretra.foundation.xb.NodeData;
import com.miretra.foundation.xb.XmlBinding;
import com.miretra.foundation.xb.XmlNodeReader;
import com.miretra.foundation.xb.XmlNodeWriter;
import com.miretra.lang.cli.ClassRef;
import com.miretra.lang.cli.FieldRef;
import com.miretra.lang.cli.MethodDescriptor;
import com.miretra.util.properties.PropertyException;
import com.miretra.util.properties.PropertyMap;
import com.miretra.util.xml.XMLPrinter;

public class NodeXmlBinding implements XmlBinding {

	@Override
	public XmlNodeWriter createWriter() {
		return new NodeXmlWriter();
	}

	private class NodeXmlWriter extends XmlNodeWriter {

		@Override
		public PropertyMap writeProperties(PropertyMap properties, NodeData node) {

			// Every node handed to this writer must be a NodeKey, or this cast throws
			// ClassCastException.
			NodeKey assemblyKey = (NodeKey) node;

			properties.put("classname", assemblyKey.getKey2());

			// Methods and fields are tested first, and any other key is written as "class", which
			// createNode later rebuilds as a ClassNode.
			if (assemblyKey instanceof MethodNode) {

				MethodNode mn = (MethodNode) assemblyKey;

				properties.put("type", "method");
				// createNode reads "params" and "returntype" back into MethodDescriptor.intern, so
				// these keys must change together on both sides.
				properties.put("params", mn.getOwner().getName());
				properties.put("returntype", mn.getOwner().getDescriptor());
				properties.put("name", mn.getNodeKey().getName());

			} else if (assemblyKey instanceof FieldNode) {

				FieldNode vn = (FieldNode) assemblyKey;

				properties.put("type", "field");
				// The owner goes in under "descriptor", and createNode reads that string back
				// through FieldRef.intern.
				properties.put("descriptor", vn.getOwner());
				properties.put("name", vn.getNodeKey().getName());

			} else {
				properties.put("type", "class");
			}

			return properties;
		}

		@Override
		protected void writeAttributes(XMLPrinter xp, GraphNode nd, NodeData intrinsic) {

			NodeKey key = (NodeKey) intrinsic;

			if (key instanceof MethodNode) {

				MethodNode mn = (MethodNode) key;

				xp.attribute("ccx", mn.maxComplexity);
				xp.attribute("cc", mn.complexity);
				xp.attribute("ni", mn.paramCount);

			} else if (!(key instanceof FieldNode)) {

				ClassNode cn = (ClassNode) key;

				// The token is always written as -1, and updateNode reads it with the same
				// default.
				xp.attribute("token", -1);
				xp.attribute("ni", cn.paramTotal);
				xp.attribute("members", cn.usageCount);
			}

		}
	}

	@Override
	public XmlNodeReader createReader() {
		// Clearing the registry means a full load starts with no classes from earlier loads, while
		// createIncrementalReader leaves the registry unchanged.
		ClassRef.registry.clear();
		return new NodeXmlReader();
	}

	@Override
	public XmlNodeReader createIncrementalReader() {
		return new NodeXmlReader();
	}

	private class NodeXmlReader extends XmlNodeReader {

		@Override
		public NodeData createNode(PropertyMap properties) {

			final String type = properties.getString("type");
			final String classname;

			// A missing "type" gives null, which matches none of the three names and ends in the
			// RuntimeException below.
			if ("method".equals(type)) {

				String methodName = properties.getString("name");
				MethodDescriptor methodDesc = MethodDescriptor.intern(properties.getString("params"), properties.getString("returntype"));

				classname = properties.getString("classname");
				ClassRef cls = ClassRef.forName(classname);
				return new MethodNode(cls, methodName, methodDesc);

			} else if ("field".equals(type)) {

				String fieldName = properties.getString("name");
				FieldRef fr = FieldRef.intern(properties.getString("descriptor"));

				classname = properties.getString("classname");
				ClassRef cls = ClassRef.forName(classname);
				return new FieldNode(cls, fieldName, fr);

			} else if ("class".equals(type)) {

				classname = properties.getString("classname");
				return new ClassNode(ClassRef.forName(classname));

			} else {
				throw new RuntimeException("Unknown node type " + type);
			}

		}

		/**
		 * Reads the stored metrics into an already created node.
		 */
		@Override
		protected NodeData updateNode(PropertyMap properties, NodeData intrinsic) throws PropertyException {

			final String type = properties.getString("type");

			if ("method".equals(type)) {

				MethodNode mn = (MethodNode) intrinsic;

				// These read back the ccx, cc and ni attributes that writeAttributes writes for
				// methods.
				mn.maxComplexity = properties.getInt("ccx");
				mn.complexity = properties.getInt("cc");
				mn.paramCount = properties.getInt("ni");

			} else if ("field".equals(type)) {

				// Fields carry no metrics, so the node is returned unchanged.
				return (FieldNode) intrinsic;

			} else if ("class".equals(type)) {

				ClassNode cn = (ClassNode) intrinsic;
				// These restore the two class counters from the "ni" and "members" attributes.
				cn.paramTotal = properties.getInt("ni");
				cn.usageCount = properties.getInt("members");

				// the token is read but not used
				if (properties.getIntOrDefault("token", -1) >= 0) {
				}

			} else {
				throw new RuntimeException("Unknown node type " + type);
			}

			return intrinsic;
		}
	}

}
