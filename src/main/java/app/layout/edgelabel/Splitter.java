/*
 * Contract for an object holding a node and a face count that splits that node on request.
 */
package app.layout.edgelabel;

public interface Splitter {

  /**
   * Property key naming the per-node face data.
   */
  public static final String nodeFacesKey = "y.layout.orthogonal.general.NodeSplitter.NODE_FACES";

  public abstract void setNode(y.c.j.h node);

  public abstract void setFaces(int faces);

  public abstract void clear();

  public abstract y.c.j.h getNode();

  public abstract void split();
}
