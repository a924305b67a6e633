package layout.tree;

import y.base.DataAcceptor;
import y.base.DataProvider;
import y.base.Node;
import layout.sequence.LayoutGraph;

/**
 * Lays out subtrees and creates the data describing them.
 */
public interface LayoutStrategy {

  /**
   * Both markers are negative so they never clash with the side values 0 to 3.
   */
  public final static byte UNSET = -2;

  public final static byte UNDEFINED = -1;

  /**
   * These side values are what GridNodePlacer switches on when applying self-edge constraints.
   */
  public final static byte ROOT = 0;

  public final static byte LEFT_SIDE = 1;

  public final static byte RIGHT_SIDE = 2;

  public final static byte BOTTOM_SIDE = 3;

  /**
   * Lays out the specified subtree starting from <code>root</code>.
   */
  public void layoutNode(Node root, DataAcceptor edgeNames);

  /**
   * Creates the data object for the specified owner node and side.
   *
   * @see PortContext.PortData
   */
  public PortContext.PortData createRouteLayout(DataProvider deadEdgeHandler, DataProvider handle, LayoutGraph graph, Node owner, byte side);

  /**
   * Creates a visitor for the specified owner node.
   */
  public TreeVisitor createNodeLabel(PortContext context, LayoutGraph graph, Node owner);
}
