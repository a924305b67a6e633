/*
 * Wraps one edge of a dependency graph as a layering element and a runtime dependency. Source,
 * target, weight, rank and span are read and written through the edge, while the comment, labels
 * and types are kept on this object only. fromGraph builds one wrapper per edge of a graph, which
 * MutableRuntime uses to fill its dependency array. Ordering and XML output both use the string
 * forms of the edge ends.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.dependency.EdgeMerger;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.Graph;
import com.miretra.util.xml.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * <p>Purpose: Represents a run-time view dependency in the runtime framework.
 */

public class LayerDependency extends com.miretra.foundation.layering.LayeringElement implements LSRDependency, Comparable {

  /**
   * Wraps an edge of the dependency graph.
   *
   * @param edge an edge from the dependency graph
   */
  public LayerDependency(Edge edge) {
    this.edge = edge;
  }

  /**
   * Returns the source of this dependency.
   *
   * @return the source node of the edge
   */
  public Object getSource() {
    return edge.source;
  }

  /**
   * Returns the navigatable source name of this dependency.
   *
   * @return String the string form of the source
   */
  public String getNavigatableSourceName() {
    // Calls toString directly, so the edge must have a source here, unlike toElement, which uses
    // String.valueOf.
    return edge.source.toString();
  }

  /**
   * Returns the target of this dependency.
   *
   * @return the target node of the edge
   */
  public Object getTarget() {
    return edge.target;
  }

  /**
   * Returns the navigatable target name of this dependency.
   *
   * @return String the string form of the target
   */
  public String getNavigatableTargetName() {
    return edge.target.toString();
  }

  /**
   * Determines if this is a new dependency vs. an old one.
   *
   * @return boolean value
   */
  public boolean isNew() {
    // Whether the edge is new is decided by EdgeMerger, not stored on this object.
    return EdgeMerger.isNewEdge(edge);
  }

  /**
   * Does nothing for this dependency type.
   *
   * @param rt the violated association
   * @param rtmodel the runtime model containing the association
   */
  public void violates(Object rt, Object rtmodel) {
    // nothing, not implemented for LayerDependency
  }

  /**
   * Returns an XML dump of this dependency node, holding its source and
   * target.
   *
   * @return an XML element
   */
  public org.jdom2.Element toElement() {
    // Ends are written through String.valueOf, so a null end becomes the text "null".
    org.jdom2.Element res = new org.jdom2.Element("dependency");
    res.addContent(new org.jdom2.Element("source").setText(String.valueOf(edge.source)));
    res.addContent(new org.jdom2.Element("target").setText(String.valueOf(edge.target)));
    return res;
  }

  /**
   * A dependency exports the same way for every export type.
   */
  @java.lang.Override
  public org.jdom.Element toElement(int exportType) {
    // Builds the same dependency element for the org.jdom API as toElement() does for org.jdom2.
    // exportType is not read.
    Element res = new Element("dependency");
    XmlUtil.addChild(res, "source", edge.source);
    XmlUtil.addChild(res, "target", edge.target);

    return res;
  }

  public int getWeight() {
    return edge.weight();
  }

  /**
   * Overrides the interface default, returning the wrapped edge itself instead of looking one up
   * between the nodes.
   */
  public Edge getEdge() {
    return edge;
  }

  @Override
  public String toString() {
    // For example, source A, weight 3 and target B give "A (3) B"; compareTo orders by this text.
    return edge.source + " (" + edge.weight() + ") " + edge.target;
  }

  /**
   * Compares this layer dependency to another by their string forms.
   * 
   * @param obj the object to be compared
   * @return -1, 0 or 1
   */
  public int compareTo(Object obj) {
    // The argument must be a LayerDependency or the cast throws. For example, "A (3) B" against "A
    // (3) C" gives -1, and two wrappers with equal text compare as 0 even when their edges differ.
    LayerDependency sd = (LayerDependency) obj;
    int diff = toString().compareTo(sd.toString());
    if (diff > 0)
      return 1;
    else if (diff < 0)
      return -1;

    return 0;
  }

  public int getRank() {
    return edge.rank();
  }

  public int getSpan() {
    return edge.span();
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public String getComment() {
    return this.comment;
  }

  public void setRank(int rank) {
    // Writes straight to the edge, so every wrapper of the same edge sees the new rank; setSpan
    // works the same way.
    edge.assignRank(rank);
  }

  public void setSpan(int rankSpan) {
    edge.assignSpan(rankSpan);
  }

  public void setSourceLabel(String lbl) {
    this.sourceLabel = lbl;
  }

  public String getSourceLabel() {
    return this.sourceLabel;
  }

  public void setTargetLabel(String lbl) {
    this.targetLabel = lbl;
  }

  public String getTargetLabel() {
    return this.targetLabel;
  }

  public void setSourceType(String t) {
    this.sourceType = t;
  }

  public String getSourceType() {
    return this.sourceType;
  }

  public void setTargetType(String t) {
    this.targetType = t;
  }

  public String getTargetType() {
    return this.targetType;
  }

  public static LayerDependency[] fromGraph(Graph ig) {
    // Copies the edges into a list so they can be indexed. The array order follows the order of
    // getEdges.
    List l = new ArrayList(ig.getEdges());

    LayerDependency[] res = new LayerDependency[l.size()];
    for (int i = 0; i < l.size(); i++)
      res[i] = new LayerDependency((Edge) l.get(i));

    return res;
  }

  /**
   * Public, so MutableRuntime reads the edge ends directly through it.
   */
  public final Edge edge;
  /**
   * Starts empty rather than null.
   */
  private String comment = "";

  private String sourceLabel;
  private String targetLabel;
  private String sourceType;
  private String targetType;

}
