package com.miretra.seaview;

import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.NodeSelector;
import com.miretra.foundation.hiView.RootNode;
import com.miretra.foundation.hiView.VirtualNode;
import com.miretra.foundation.xb.NodeData;
import com.miretra.foundation.xb.NodePersistSettings;
import com.miretra.foundation.xb.XbReader;
import com.miretra.util.io.PersistentFile;
import com.miretra.util.progress.CancelledException;
import com.miretra.util.progress.ProgressJob;
import com.miretra.util.progress.ProgressTask;
import com.miretra.util.progress.SimpleProgressJob;
import com.miretra.util.properties.BasicPropertyMap;
import com.miretra.util.properties.PropertyMap;
import com.miretra.util.properties.PropertyMapException;
import com.miretra.util.xml.ElementHandler;
import com.miretra.util.xml.XMLPrinter;
import com.miretra.util.xml.XmlParser;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * An abstract base-class for classes that support the reading and writing of lists or sets of items.
 * 
 */
public abstract class ItemPersister implements ElementHandler {

	/**
	 * As a minimum implementations must supply a list of the items that must be persisted.
	 */
	protected abstract List getItems();

	/**
	 * The base persister handles general information that is provided by an item. The method must write any
	 * information specific to the item type.
	 */
	protected abstract void writeItem(XMLPrinter xmp, HiViewObject itemNode, PropertyMap map);

	/**
	 * Called for each item being read. The base-class will already have determined what kind of node to
	 * restore and also, where necessary, the key.
	 */
	protected abstract Object buildItem(Object nodeKey, PropertyMap attributes);

	/**
	 * A convenience method.
	 * 
	 * @see #writeItems(OutputStream,ProgressJob,NodePersistSettings)
	 */
	public final void writeItems(OutputStream target, String name, NodePersistSettings nodeXbSettings) {
		writeItems(target, new SimpleProgressJob(name, true, true), nodeXbSettings);
	}

	/**
	 * Writes an XML list of all items supplied by {@link #getItems()}. Implementations should override
	 * {@link #writeItem(XMLPrinter, HiViewObject, PropertyMap)} to write items specific information.
	 * 
	 * @param target
	 * @param nodeXbSettings
	 *            Settings that are used to control how node data is persisted.
	 */
	public void writeItems(OutputStream target, ProgressJob monitor, NodePersistSettings nodeXbSettings) {

		// Every item is written, including ones that restoreKey later cannot resolve; those are
		// skipped only on reading.
		List<HiViewObject> items = getItems();

		XMLPrinter xmp = new XMLPrinter(target);
		ProgressTask task = new ProgressTask(monitor, "Writing items", items.size());

		monitor.startTask(task);

		// The count attribute is written before any item so that the reader can size its progress
		// task when it meets the opening "items" element.
		xmp.openElement("items");
		xmp.attribute("count", items.size());

		for (HiViewObject item : items) {

			xmp.openElement("item");

			// Attributes go out before writeItem runs, because XML attributes must come before any
			// child content. The map is handed on so the subclass can see what is already written.
			PropertyMap pm = writeProperties(xmp, nodeXbSettings, item);

			writeItem(xmp, item, pm);

			xmp.closeElement("item");

		}

		xmp.closeElement("items");

		monitor.endTask(task);

	}

	/**
	 * Writes the items as {@link #writeItems(OutputStream, ProgressJob, NodePersistSettings)} does,
	 * their node data bound as the model writer binds it.
	 */
	public void write(OutputStream target, com.miretra.util.progress.ProgressMonitor monitor, com.miretra.foundation.xb.XbWriter writer) {
		ProgressJob job = monitor instanceof ProgressJob ? (ProgressJob) monitor : new SimpleProgressJob("Writing items", true, true);
		writeItems(target, job, writer.getPersistSettings());
	}

	/**
	 * Read state lives in fields, so one instance handles one read at a time. The list and map
	 * returned by a read are the same objects that the next read clears.
	 */
	private ProgressJob monitor = null;
	private ProgressTask itemsTask = null;

	private List items = new ArrayList();

	protected Object currentItem = null;

	private Map itemsByKey = new HashMap();

	private XbReader builder = null;
	private ModelContext model = null;
	private HiViewObject parentItem = null;

	/**
	 * As {@link #readList(InputStream, ModelContext, HiViewObject)} but the method associates items to their
	 * keys and returns this map.
	 */
	public final Map readMap(InputStream is, ModelContext model, HiViewObject parent) throws SAXException {
		return (Map) read(is, model, parent, true);
	}

	public final List<Object> readList(InputStream is, ModelContext model, HiViewObject parent) throws SAXException {
		return (List) read(is, model, parent, false);
	}

	private final Object read(InputStream is, ModelContext model, HiViewObject parent, boolean linked)
			throws SAXException {

		// Each read gets a fresh job. checkCancelled in startElement is the only place a read can
		// be cancelled.
		monitor = new SimpleProgressJob("Reading items", true, true);
		itemsTask = null;
		currentItem = null;

		items.clear();
		itemsByKey.clear();

		this.model = model;

		builder = model.getXbSupport().createReader();
		parentItem = parent;

		// parse the XML - any items found get placed into the list

		try {
			XmlParser.parse(new InputSource(is), this);
		} catch (SAXException e) {
			// Cancellation may arrive wrapped either way. It ends the parse quietly and returns
			// the items read so far.
			if (!(e.getCause() instanceof CancelledException) && !(e.getException() instanceof CancelledException))
				throw e;
		}

		return linked ? (Object) itemsByKey : (Object) items;

	}

	@Override
	public void startElement(String name, PropertyMap attributes) throws PropertyMapException {

		monitor.checkCancelled();

		if ("items".equals(name)) {

			int count = attributes.getInt("count");
			itemsTask = new ProgressTask(monitor, "Reading items", count);

			monitor.startTask(itemsTask);

		} else if ("item".equals(name)) {

			// A null key, such as a root item with no parent, skips the item but still advances
			// progress. If two items share a key, the map keeps the last one and the list keeps
			// both.
			Object key = restoreKey(model, builder, parentItem, attributes);
			if (key != null) {
				currentItem = buildItem(key, attributes);
				items.add(currentItem);
				itemsByKey.put(key, currentItem);
			}

			monitor.advance(itemsTask, true);
		}

	}

	@Override
	public final void endElement(String name) {

		if ("items".equals(name)) {

			monitor.endTask(itemsTask);

			itemsTask = null;

		}

	}

	/**
	 * Writes every property of the node as an attribute on the currently open element, in the
	 * order the map returns its keys.
	 */
	public static PropertyMap writeProperties(XMLPrinter xmp, NodePersistSettings s, HiViewObject itemNode) {

		PropertyMap map = toProperties(s, itemNode);

		String[] p = map.getKeys();
		for (int i = 0; i < p.length; i++)
			xmp.attribute(p[i], map.getValue(p[i]));

		return map;

	}

	/**
	 * Encodes the node kind in "otype": "e" for an entity, "r" for a root, "v" for a virtual node.
	 * isEntity is tested first, so it wins over the instanceof checks. Unsupported nodes or keys
	 * throw IllegalStateException.
	 */
	public static PropertyMap toProperties(NodePersistSettings nodeXbSettings, HiViewObject itemNode) {
		PropertyMap map = new BasicPropertyMap();

		if (itemNode.isEntity()) {
			NodeData attributes = ((EntityNode) itemNode).getNodeData();
			map.set("otype", "e");
			nodeXbSettings.write(map, attributes);
		} else if (itemNode instanceof RootNode) {
			map.set("otype", "r");
		} else if (itemNode instanceof VirtualNode) {

			if (itemNode.getKey() instanceof String) {
				map.set("otype", "v");
				map.set("type", "str");
				map.set("value", itemNode.getKey());
			} else if (itemNode.getKey() instanceof NodeSelector) {
				NodeSelector sel = (NodeSelector) itemNode.getKey();
				map.set("otype", "v");
				map.set("type", "fkey");
				map.set("ftype", sel.getType());
				map.set("fname", sel.getName());
			} else if (itemNode.getKey() instanceof PersistentFile) {
				PersistentFile sel = (PersistentFile) itemNode.getKey();
				map.set("otype", "v");
				map.set("type", "pfile");
				map.set("fname", sel.getFileName());
				map.set("lname", sel.getLogicalName());
			} else
				throw new IllegalStateException("Cannot persist (unsupported) key "
						+ itemNode.getKey().getClass().toString());

		} else
			throw new IllegalStateException("Cannot persist (unsupported) node "
					+ itemNode.getClass().toString());

		return map;
	}

	/**
	 * Inverse of toProperties. "r" needs a parent, otherwise null is returned. "fkey" throws when
	 * the resource cannot be loaded. An unknown otype or type throws IllegalStateException.
	 */
	public static Object restoreKey(ModelContext model, XbReader reader, HiViewObject parent,
			PropertyMap attributes) {

		String otype = attributes.getString("otype");

		if ("e".equals(otype)) // entity
			return reader.resolveNode(attributes).getKey();

		if ("r".equals(otype)) // root
			return parent != null ? parent.getKey() : null;

		if ("v".equals(otype)) { // virtual

			Object key = null;

			String vtype = attributes.getString("type");
			if (vtype.equals("fkey")) {
				key = model.loadResource(attributes.getString("ftype"), parent, attributes.getString("fname"), false);
				if (key == null)
					throw new IllegalStateException("Cannot determine key for " + vtype);
			} else if (vtype.equals("str"))
				key = attributes.getString("value");
			else if (vtype.equals("pfile"))
				key = PersistentFile.forFile(new File(attributes.getString("fname")));
			else
				throw new IllegalStateException("Trying to restore unsupported vtype " + vtype);

			return key;

		}

		throw new IllegalStateException("Trying to restore unsupported otype " + otype);

	}

}
