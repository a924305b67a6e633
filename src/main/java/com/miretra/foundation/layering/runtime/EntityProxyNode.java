/*
 * Stands in for an EntityNode inside the meta hierarchy: the proxy has its own place in the tree,
 * but its id, key, names, kind, flags, tags and JSON output come from the wrapped entity. The
 * builder links the proxy of a cell's primary entity back to its CellMetaNode with setMetaNode.
 * That link makes it non-standalone, and the proxy then takes its default kind and expansion state
 * from the meta node. fillLevel turns class, method and field kinds into object, behavior and
 * state levels of the JSON node.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.Footprint;
import com.miretra.foundation.hiView.FootprintUpdater;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.json.BehaviorLevel;
import com.miretra.foundation.hiView.json.ILevel;
import com.miretra.foundation.hiView.json.NodeJson;
import com.miretra.foundation.hiView.json.ObjectLevel;
import com.miretra.foundation.hiView.json.StateLevel;
import com.miretra.foundation.xb.XbItem;

import javax.json.stream.JsonGenerator;

public class EntityProxyNode extends EntityNode implements NodeReference, ProxyNode {

    /**
     * Public so the finder and CellMetaNode can read the wrapped entity's own name and output
     * directly.
     */
    public final EntityNode delegate;

    /**
     * Set only for a cell's primary proxy; null for proxies of other entities and their children.
     */
    private CellMetaNode metaNode = null;

    public EntityProxyNode(NodeKey key, EntityNode entity) {
      super(key);
      delegate = entity;
    }

    @Override
    public Footprint getFootprint(FootprintUpdater footprintUpdater) {
      return delegate.getFootprint(footprintUpdater);
    }

    @Override
    public boolean isStandalone() {
      return metaNode == null;
    }

    public void setMetaNode(CellMetaNode p_metaNode) {
      metaNode = p_metaNode;
    }

    /**
     * The entity this proxy stands for.
     */
    @Override
    public com.miretra.foundation.hiView.Node getReferencedNode() {
      return delegate;
    }

    @Override
    public HiViewObject getTarget() {
      return delegate;
    }

    public CellMetaNode getMetaNode() {
      return metaNode;
    }

    @Override
    public String[] getTags() {
      return delegate.getTags();
    }

    @Override
    public String toString() {
      return delegate.toString();
    }

    @Override
    public NodeKey getKey() {
      // The key passed to the constructor goes to the superclass, but the delegate's key is what
      // this reports.
      return delegate.getKey();
    }

    @Override
    public boolean isPrimary() {
      return delegate.isPrimary();
    }

    @Override
    public final NodeKey getNodeKey() {
      return delegate.getNodeKey();
    }

    @Override
    public final XbItem getXbItem() {
      return delegate.getXbItem();
    }

    @Override
    protected String getNotMovableReason(HiViewObject forChild) {
      // Every move is refused with the same text, whatever the child.
      return "This node is not movable.";
    }

    @Override
    public int getFlags() {
      return delegate.getFlags();
    }

    @Override
    public boolean isExternal() {
      return delegate.isExternal();
    }

    @Override
    public boolean isSynthetic() {
      return delegate.isSynthetic();
    }

    @Override
    public boolean isContainer() {
      return delegate.isContainer();
    }

    @Override
    public String getRealName(boolean original) {
      // Real name is the delegate's full name and computeName its short name; the finder compares
      // both against query names.
      return delegate.getFullName(original);
    }

    @Override
    public String computeName(boolean original){
      return delegate.getName(original);
    }

    @Override
    public int getDepth() {
      return delegate.getDepth();
    }

    @Override
    public String getKind() {
      return delegate.getKind();
    }

    @Override
    public String getDefaultKind() {
      // A linked proxy reports the meta node's default kind; an unlinked one reports its own kind,
      // so for it kind and default kind are equal.
      if (metaNode != null)
        return metaNode.getDefaultKind();
      else
        return getKind();
    }

    @Override
    public long getId() {
      // Shares the delegate's id, so an id lookup can return either the proxy or the entity;
      // MetaHierarchyBuilder.removeNode checks for this.
      return delegate.getId();
    }

    @Override
    public boolean isExpanded() {
      if (metaNode != null) {
        return metaNode.isExpanded();
      } else {
        return super.isExpanded();
      }
    }

    @Override
    public ILevel fillLevel(ILevel jsonObj) {

      switch (getKind()) {
        case "class":
          // A class name is pushed in front: a new object level holding it wraps any existing one.
          if (((NodeJson) jsonObj).getObjectLevel() == null) {
            ObjectLevel objectLevel = new ObjectLevel();
            objectLevel.setValue(getName(true));
            ((NodeJson) jsonObj).setObjectLevel(objectLevel);
          } else {
            ObjectLevel objectLevelExist = ((NodeJson) jsonObj).getObjectLevel();
            ObjectLevel newLevel = new ObjectLevel();
            newLevel.setValue(getName(true));
            newLevel.setObjectLevel(objectLevelExist);
            ((NodeJson) jsonObj).setObjectLevel(newLevel);
          }
          break;
        case "method":
          String methodName = "";
          methodName = getName(true);
          // A method sets the behavior level outright, replacing any earlier one.
          BehaviorLevel behaviorLevel = new BehaviorLevel();
          behaviorLevel.setValue(methodName);
          ((NodeJson) jsonObj).setBehaviorLevel(behaviorLevel);
          break;
        case "field":
          StateLevel stateLevel = new StateLevel();
          // A field name is expected to hold ':'; the part before the first ':' becomes the state
          // level, so "count:int" gives "count".
          String fieldType = getName(true).substring(0, getName(true).indexOf(":"));
          stateLevel.setValue(fieldType);
          ((NodeJson) jsonObj).setStateLevel(stateLevel);
          break;
        default:
          break;
      }
      return jsonObj;
    }

    @Override
    public void writeJson(JsonGenerator jsonGenerator, String nodeInListName) {
      // Writing is wholly the delegate's, so a proxy serialises the same as its entity.
      delegate.writeJson(jsonGenerator, nodeInListName);
    }

    @Override
    public void writeAttributes(JsonGenerator jsonGenerator) {
      delegate.writeAttributes(jsonGenerator);
    }

    @Override
    public void writeProperties(JsonGenerator jsonGenerator) {
      delegate.writeProperties(jsonGenerator);
    }

    @Override
    public HiViewObject getPerspectiveNode(String perspectiveKey, Object qualifier) {
      return delegate.getPerspectiveNode(perspectiveKey, qualifier);
    }

}
