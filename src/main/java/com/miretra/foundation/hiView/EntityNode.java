/*
 * A HiViewObject that wraps one model graph NodeKey and reads everything from that node's payload:
 * names, element, state and dependencies. The payload decides the state: no payload means
 * unresolved, a SourceElement means parsed, and anything else means external. Names come from an
 * explicit name, else the element, else the graph node. Footprints are cached per entity as a
 * property. JSON output writes a header, then the qualified name and the external flag.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.xb.SourceElement;
import com.miretra.foundation.xb.XbElement;
import com.miretra.foundation.xb.XbItem;

import javax.json.stream.JsonGenerator;
import java.util.Map;

/**
 * A model node that stands for an entity of the parsed code (a module, package, class or member):
 * a node of the model graph, whose payload is the element the language pack made. Its
 * dependencies are the edges of that graph node.
 */
public class EntityNode extends HiViewObject {

	/** The node of the model graph this entity stands for. */
	protected final NodeKey key;

	/**
	 * Never null, because setTags replaces null with an empty array.
	 */
	private String[] tags = new String[0];

	public EntityNode(NodeKey key) {
		super();
		this.key = key;
	}

	/** The model graph node, as the key the context finds this entity by. */
	@Override
	public NodeKey getKey() {
		return key;
	}

	public NodeKey getNodeKey() {
		return key;
	}

	public NodeKey getGraphNode() {
		return key;
	}

	/** The graph node whose edges are the dependencies of this entity. */
	public NodeKey getDependencies() {
		return key;
	}

	/** The element of the model graph: the payload of the graph node. */
	@Override
	public Object getGraphElement() {
		// Every payload accessor accepts a null key and gives null; the typed ones also give null
		// when the payload is of another class.
		return key != null ? key.data : null;
	}

	/** The element the language pack made for this entity, or null. */
	public SourceElement getElement() {
		return key != null && key.data instanceof SourceElement ? (SourceElement) key.data : null;
	}

	/** The data the language pack keeps for this entity (what item lists persist), or null. */
	public com.miretra.foundation.xb.NodeData getNodeData() {
		return key != null && key.data instanceof com.miretra.foundation.xb.NodeData ? (com.miretra.foundation.xb.NodeData) key.data : null;
	}

	/** The entity itself: the payload of the graph node. */
	public Object getEntity() {
		return getGraphElement();
	}

	public XbElement getXb() {
		return key != null && key.data instanceof XbElement ? (XbElement) key.data : null;
	}

	public XbItem getXbItem() {
		return key != null && key.data instanceof XbItem ? (XbItem) key.data : null;
	}

	@Override
	public boolean isEntity() {
		return true;
	}

	/** Primary entities are the ones the model owns (not proxies standing in for them elsewhere). */
	public boolean isPrimary() {
		return true;
	}

	public boolean isStandalone() {
		return !hasChildren();
	}

	public boolean isSynthetic() {
		return false;
	}

	public boolean isDirect() {
		return false;
	}

	@Override
	public boolean isContainer() {
		return hasChildren();
	}

	/** An external entity is only referenced: its graph node carries no parsed element. */
	@Override
	public boolean isExternal() {
		// True for a payload that is present but not a SourceElement, so an unresolved entity is
		// never external.
		return key != null && key.data != null && !(key.data instanceof SourceElement);
	}

	/** An entity is unresolved when its graph node carries no element. */
	public boolean isUnresolved() {
		// True with no key or no payload; such an entity has no element, so its name falls back to
		// the graph node or to (unknown).
		return key == null || key.data == null;
	}

	@Override
	public boolean isResolved() {
		return !isUnresolved();
	}

	/** Whether this entity depends directly on the other. */
	public boolean isDependentOn(EntityNode other) {
		// Looks only at the direct edge from this key to the other's key, and gives false when
		// either entity has no key.
		return key != null && other.key != null && key.getEdgeTo(other.key) != null;
	}

	/** The dependency from this entity to the other, or null. */
	public Edge getEdgeTo(EntityNode other) {
		return key != null && other.key != null ? key.getEdgeTo(other.key) : null;
	}

	/** The context's map from graph nodes to model nodes. */
	public Map<Object, HiViewObject> getNodeMap() {
		return context.getNodeMap();
	}

	@Override
	public String getName() {
		// A name set on the node wins over the computed one.
		if (name != null) {
			return name;
		}
		return computeName(false);
	}

	/** The name taken from the element (qualified when asked), else from the graph node. */
	@Override
	public String computeName(boolean qualified) {
		SourceElement e = getElement();
		if (e != null) {
			return qualified ? e.getQualifiedName() : e.getName();
		}
		// The element's names come first; (unknown) is used only when there is no key.
		return key != null ? key.getName() : "(unknown)";
	}

	@Override
	public String getQualifiedName(boolean withHolders) {
		SourceElement e = getElement();
		// Without an element, the inherited qualified name is used.
		return e != null ? e.getQualifiedName() : super.getQualifiedName(withHolders);
	}

	@Override
	public String getRealName(boolean qualified) {
		return computeName(qualified);
	}

	@Override
	public String getDefaultKind() {
		return "entity";
	}

	@Override
	public int typeCode() {
		return 1;
	}

	public String[] getTags() {
		return tags;
	}

	public void setTags(String[] tags) {
		this.tags = tags != null ? tags : new String[0];
	}

	/** The footprint of this entity, brought up to date by the updater. */
	public Footprint getFootprint(FootprintUpdater updater) {
		// Made on first use and stored under Footprint.class, so each entity keeps one footprint;
		// with a null updater the counts are returned as last set.
		Footprint fp = (Footprint) getProperty(Footprint.class);
		if (fp == null) {
			fp = new Footprint(this);
			setProperty(Footprint.class, fp);
		}
		if (updater != null) {
			updater.update(this, fp);
		}
		return fp;
	}


	/** Why the child cannot move under this entity, or null when it can. */
	protected String getNotMovableReason(HiViewObject forChild) {
		// Only a child already within this entity may move under it; any other child gets the
		// reason text.
		return forChild.isWithin(this) ? null : "Entities hold only their own members";
	}


	/** Writes this entity as a named JSON object. */
	public void writeJson(JsonGenerator g, String name) {
		// The named form wraps header, attributes and properties in an object of its own; the
		// unnamed override writes only header and attributes into the object the caller has open.
		g.writeStartObject(name);
		writeJsonHeader(g);
		writeAttributes(g);
		writeProperties(g);
		g.writeEnd();
	}

	@Override
	public void writeJson(JsonGenerator g) {
		writeJsonHeader(g);
		writeAttributes(g);
	}

	@Override
	public void writeAttributes(JsonGenerator g) {
		// Writes the qualified name without holders, and whether the entity is external.
		g.write("qualifiedName", getQualifiedName(false));
		g.write("external", isExternal());
	}
}
