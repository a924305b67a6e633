/*
 * Reads and writes graphs of ModuleNode elements through the xb ReaderWriter interface, mapping
 * each node's ParamDef to a fixed set of attributes. The writer records the root node's flavor
 * name as a graph attribute and stores each parent link as the parent's name. The reader looks
 * that flavor up in the ItemRegistry, falling back to defaultFlavor, and builds a ParamDef and
 * ModuleNode per node holding only the parent key; resolveParents then links parents once every
 * node exists. The attribute names used by writeProperties and readNode must stay in step.
 */
package com.miretra.license.runner;

import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.Node;
import com.miretra.foundation.graph.NodeIterator;
import com.miretra.foundation.xb.Element;
import com.miretra.foundation.xb.ElementReader;
import com.miretra.foundation.xb.ElementWrapper;
import com.miretra.foundation.xb.ElementWriter;
import com.miretra.foundation.xb.ModelSource;
import com.miretra.foundation.xb.ReaderWriter;
import com.miretra.flavor.Flavor;
import com.miretra.flavor.ItemRegistry;
import com.miretra.flavor.ParamDef;
import com.miretra.util.properties.PropertyMap;
import com.miretra.util.xml.XMLPrinter;

public class FlavorXmlFormat implements ReaderWriter {

	/**
	 * Flavor name used when a document names none or the lookup finds nothing. It may be null, and
	 * then nodes get a null flavor and a null kind.
	 */
	private final String defaultFlavor;
	private final ItemRegistry flavorsPool;

	/**
	 * Flavor has to be registered with the flavor registry if it's going to load.
	 */

	public FlavorXmlFormat(ItemRegistry flavorsPool, String defaultFlavor) {
		this.flavorsPool = flavorsPool;
		this.defaultFlavor = defaultFlavor;
	}

	@Override
	public ElementWriter createWriter() {
		return new FlavorXmlWriter();
	}

	private class FlavorXmlWriter extends ElementWriter {

		@Override
		protected void writeGraphAttributes(XMLPrinter xp, NodeIterator graph) {
			// An empty graph is rejected because there is no root from which to take the flavor
			// name that readFlavor later requires.
			if (!graph.hasNext()) {
				throw new IllegalStateException("Nothing to publish.");
			}
			// The first node from the iterator is treated as the root and is unwrapped from an
			// ElementWrapper when needed.
			Node root = graph.next();
			ModuleNode dr;
			if (root.element instanceof ElementWrapper) {
				ElementWrapper wrapper = (ElementWrapper) root.element;
				dr = (ModuleNode) wrapper.getWrapped();
			}
			else {
				dr = (ModuleNode) root.element;
			}
			xp.writeAttribute("flavor", dr.descriptor.owner.getName());
		}

		@Override
		public PropertyMap writeProperties(PropertyMap s, Element element) {
			ModuleNode mn = (ModuleNode) element;
			ParamDef dr = mn.descriptor;

			// Attribute names here are the ones readNode reads back: key, name, type, sig, parent,
			// tag, size, fat, cbtav and cn.
			s.put("key", dr.name);
			s.put("name", dr.label);
			s.put("type", dr.kind.getName());
			if (dr.group != null) {
				s.put("sig", dr.group);
			}
			if (dr.parent != null) {
				// Only the parent's name is written; the reader turns it back into a link in
				// resolveParents.
				s.put("parent", dr.parent.name);
			}
			if (dr.defaultValue != null) {
				s.put("tag", dr.defaultValue);
			}
			// size and fat are filled from the descriptor only when the caller's map does not
			// already hold them, so values put in earlier win.
			if (s.get("size") == null) {
				s.put("size", dr.minValue);
			}
			if (s.get("fat") == null) {
				s.put("fat", dr.maxValue);
			}
			if (dr.enabledFlag != null) {
				s.put("cbtav", dr.enabledFlag);
			}
			if (dr.visibleFlag != null) {
				s.put("cn", dr.visibleFlag);
			}
			
			return s;

		}

		/**
		 * Every node's data is carried in its attributes, so no nested content is written.
		 */
		@Override
		protected void writeNodeContent(XMLPrinter xp, Node source, Element target) {
		}
	}

	@Override
	public ElementReader createReader() {
		return new FlavorXmlReader();
	}

	@Override
	public ElementReader createMergeReader() {
		// Merge reads use the same reader as plain reads.
		return new FlavorXmlReader();
	}

	private class FlavorXmlReader extends ElementReader {

		private Flavor flavor;

		@Override
		protected void readFlavor(PropertyMap map) {
			// A registry is mandatory for reading because the flavor attribute must be resolved to
			// a Flavor.
			if (flavorsPool == null) {
				throw new IllegalStateException("AnyXBReaderWriter: FlavorsPool is null when it is mandatory. Is flavors home set?");
			}

			setFlavor(map.getRequired("flavor"));
		}

		public void setFlavor(String flavorName) {
			// Whatever the registry returns is stored. If it is null, readNode retries with
			// defaultFlavor.
			this.flavor = FlavorXmlFormat.this.flavorsPool.findItemByName(flavorName);
		}

		@Override
		public Element readNode(PropertyMap s) {
			String kind = s.getRequired("type");
			String id = s.getRequired("key");
			String name = s.getRequired("name");
			String sign = s.getOptional("sig");
			String tag = s.getOptional("tag");
			String parent = s.getOptional("parent");
			String size = s.getOptional("size");
			String fat = s.getOptional("fat");
			String tag2 = s.getOptional("cbtav");
			String vis = s.getOptional("cn");

			// The fallback applies only while no flavor is set; once found, the flavor is kept for
			// every later node of this reader.
			if (this.flavor == null && defaultFlavor != null) {
				setFlavor(defaultFlavor);
			}
			// The parent descriptor is left null here and filled in by resolveParents.
			ParamDef runnerPD = new ParamDef(this.flavor, null, id, name, this.flavor != null ? this.flavor.getEntityType(kind) : null, sign, size, fat, tag, tag2, vis);

			// Only the parent key is kept, because the parent node may appear later in the
			// document.
			return new ModuleNode(runnerPD, parent);
		}

		@Override
		protected Element resolveNode(PropertyMap s, Element target) {
			return target;
		}

		@Override
		protected void resolveParents(Graph graph, ModelSource monitor) {
			NodeIterator i = graph.nodeIterator();
			while (i.hasNext()) {
				Node node = i.next();
				if (node.element instanceof ModuleNode) {
					ModuleNode mn = (ModuleNode) node.element;
					if (mn.getParentKey() != null) {
						Node hn = graph.findNode(mn.getParentKey());
						if (hn != null) {
							mn.setParent((ModuleNode) hn.element);
							mn.descriptor.parent = ((ModuleNode) hn.element).descriptor;
						}
					}
				}
			}
		}
	}

}
