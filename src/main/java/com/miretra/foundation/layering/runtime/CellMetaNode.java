/*
 * Represents one layout cell as a container node in the meta hierarchy, taking its name, id, key,
 * expansion and read-only state from the cell. Its kind and depth stay at the default kind and 10
 * until configure copies them from a resolved node. When its single child is an entity proxy of
 * the same name, findWrapper returns that proxy, and attribute, property and perspective requests
 * go to the wrapped entity; otherwise the cell's matcher pattern is written. fillLevel adds its
 * name to the JSON direction path for resolved kinds other than class.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.hiView.VirtualNode;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.json.DirectionLevel;
import com.miretra.foundation.hiView.json.ILevel;
import com.miretra.foundation.hiView.json.NodeJson;
import com.miretra.foundation.layering.Cell;
import com.miretra.util.Pair;

import javax.json.stream.JsonGenerator;

public class CellMetaNode extends VirtualNode {

  private final Cell cell;

  /**
   * Null means getKind reports the default kind; depth stays 10 until configure is called.
   */
  private String kind = null;
  private int depth = 10;
  
  public CellMetaNode(Cell _cell) {
    cell = _cell;
  }

  @Override
  public boolean isEditable() {
    if(super.isEditable()){
      return !cell.isReadOnly();
    } else {
      return false;
    }
  }

  @Override
  public long getId() {
    // -1 means no id has been set yet; then the cell's id is adopted on the first call and kept
    // after, while an id set earlier is left as it is.
    if(id==-1){
      id = cell.getId();
    }
    return super.getId();
  }
  
  public final Cell getCell() {
    return cell;
  }

  /**
   * The cell as a layout cell, with its drill-down and links; null for a cell of another kind.
   */
  public final LayoutCell getMetaCell() {
    return cell instanceof LayoutCell ? (LayoutCell) cell : null;
  }

  /**
   * The model node the cell was made from (the node it is bound to); null for a cell drawn by
   * hand.
   */
  public HiViewObject getSource() {
    return cell.getBinding() != null ? cell.getBinding().getNode() : null;
  }

  /**
   * The icon of the node: its kind.
   */
  public String getIconName() {
    return getKind();
  }

  @Override
  public Object getKey() {
    // The key pairs this class with the cell, so it does not depend on the id.
    return new Pair(CellMetaNode.class, cell);
  }

  @Override
  public boolean isContainer() {
    return true;
  }

  @Override
  public String getRealName(boolean original) {
    return computeName(original);
  }

  @Override
  public String computeName(boolean original){
    // Each separator char in the cell name becomes "___" so the name is not split into path
    // tokens; with '.' as separator, "a.b" gives "a___b". A null name gives "".
    return cell.getName() != null ? cell.getName().replace(cell.getOwner().getSeparator() + "", "___") : "";
  }

  @Override
  public int getDepth() {
    return depth;
  }

  @Override
  public String getKind() {
    return (kind != null) ? kind : getDefaultKind();
  }

  public final void configure(String _kind, int _depth) {
    kind = _kind;
    depth = _depth;
  }

  @Override
  public String getDefaultKind() {
    return "Cell Meta Node";
  }

  @Override
  public boolean isExpanded() {
    return cell != null ? cell.isExpanded() : super.isExpanded();
  }

  @Override
  public ILevel fillLevel(ILevel jsonNode) {
      NodeJson node = (NodeJson)jsonNode;
      // Only nodes configured with another kind add a level. A child of the root sets the project
      // level; otherwise a new direction level holding this name wraps any existing one, so with
      // "b" already set, a call for "a" yields a then b.
      if(!"Cell Meta Node".equals(getKind()) && !"class".equals(getKind())){   //package nodes
        if(getParent().isRoot()){
          ((NodeJson) jsonNode).setProjectLevel(getName(true));
        } else if (node.getDirectionLevel() == null) {
          DirectionLevel directionLevel = new DirectionLevel();
          directionLevel.setValue(getName(true));
          node.setDirectionLevel(directionLevel);
        } else {
          DirectionLevel directionLevelExist = node.getDirectionLevel();
          DirectionLevel newLevel = new DirectionLevel();
          newLevel.setValue(getName(true));
          newLevel.setDirectionLevel(directionLevelExist);
          node.setDirectionLevel(newLevel);
        }
      }
      return jsonNode;
  }

  @Override
  public void writeAttributes(JsonGenerator jsonGenerator) {
    EntityProxyNode metaPath = findWrapper();
    if (metaPath != null) {
      metaPath.delegate.writeAttributes(jsonGenerator);
    } else {
      if (cell != null && cell.getMatcher() != null) {
        // Without a wrapper, lm_pattern is the matcher pattern or "", and attributes is written
        // empty, so both keys are present in this branch.
        jsonGenerator.write("lm_pattern", cell.getMatcher().getPattern());
      } else {
        jsonGenerator.write("lm_pattern", "");
      }

      jsonGenerator.write("attributes", "");
    }
  }

  @Override
  public void writeProperties(JsonGenerator jsonGenerator) {
    EntityProxyNode metaPath = findWrapper();
    // Without a wrapper nothing is written.
    if(metaPath != null) {
      metaPath.delegate.writeProperties(jsonGenerator);
    }
  }

  @Override
  public HiViewObject getPerspectiveNode(String perspectiveKey, Object perspectiveValue) {
    EntityProxyNode metaPath = findWrapper();
    if(metaPath != null) {
      return metaPath.getPerspectiveNode(perspectiveKey, perspectiveValue);
    }
    return null;
  }

  /**
   * A wrapper exists only when there is exactly one child, it is an EntityProxyNode, and its name
   * equals this node's; the builder places a cell's primary entity proxy as such a child.
   */
  public EntityProxyNode findWrapper() {
    if(getChildren().size() == 1 && getChildren().get(0) instanceof EntityProxyNode
            && getChildren().get(0).getName(true).equals(getName(true))) {
      return (EntityProxyNode)getChildren().get(0);
    } else {
      return null;
    }
  }
}
