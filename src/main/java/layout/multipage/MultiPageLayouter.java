/*
 * Splits a graph into page-sized subgraphs and then merges pieces back together as far as each
 * result still fits. prepareGraph checks the four id providers. collectNodes then copies a
 * subgraph for each non-group node, bundles the edges leading out of it, lays it out with the core
 * layouter and, when it exceeds nodeSize, cuts it apart recursively with connector and proxy node
 * pairs. Two later phases recombine subgraphs while time remains, and rebuildNodeList assigns page
 * numbers. All steps share the run state set up by initialize, and every copied or created element
 * gets a NodeData or EdgeData record in the LayoutData context, which carries ids, pairings and
 * split levels across copies.
 */
package layout.multipage;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import y.util.ae;
import y.util.ar;
import y.util.w;
import y.b.m;
import layout.sequence.a0;
import layout.sequence.a3;
import layout.sequence.a5;
import layout.sequence.am;
import layout.sequence.an;
import layout.sequence.aw;
import layout.sequence.bf;
import layout.sequence.bh;
import layout.sequence.bn;
import layout.sequence.i_2;
import y.layout.router.polyline.ba;
import layout.sequence.q;
import y.d.ab;
import y.d.l;
import y.d.u;
import y.d.x;
import y.d.y_2;
import y.d.z;

/**
 * Layout stage that distributes the elements of a graph to subgraphs (pages) that fit into a
 * given page size.
 * <p>
 * The input graph needs ids registered under {@link #nodeIdKey}, {@link #edgeIdKey},
 * {@link #nodeLabelIdKey} and {@link #edgeLabelIdKey}.
 */
public class MultiPageLayouter extends a3 {
  /**
   * Keys of the data providers read from the input graph. prepareGraph throws, and a returns
   * false, when any of the four id keys is missing; ParallelEdgeKey reads edgeTypeKey. All six are
   * in sharedKeys, so CopyingRealizer leaves their providers unwrapped on copied graphs.
   */
  public static final Object nodeClusterIdKey = "y.layout.multipage.MultiPageLayouter.NODE_CLUSTER_ID_DPKEY";
  public static final Object nodeIdKey = "y.layout.multipage.MultiPageLayouter.NODE_ID_DPKEY";
  public static final Object edgeIdKey = "y.layout.multipage.MultiPageLayouter.EDGE_ID_DPKEY";
  public static final Object edgeLabelIdKey = "y.layout.multipage.MultiPageLayouter.EDGE_LABEL_ID_DPKEY";
  public static final Object nodeLabelIdKey = "y.layout.multipage.MultiPageLayouter.NODE_LABEL_ID_DPKEY";
  public static final Object edgeTypeKey = "y.layout.multipage.MultiPageLayouter.EDGE_TYPE_DPKEY";

  /**
   * Values for mode. initializeKeys builds the group maps only when the mode is not MODE_NONE and
   * the graph has group nodes. Outside MODE_FULL, assignGroupKeys gives parents only to Plain and
   * Group nodes; MODE_FULL also places connector, proxy and bundle nodes inside groups.
   */
  public static final byte MODE_NONE = 0;
  public static final byte MODE_SIMPLE = 1;
  public static final byte MODE_FULL = 2;

  /**
   * Bits for flags, tested by ParallelEdgeKey when it decides which outgoing edges share a bundle.
   * With FLAG_ORNDERED_ENDPOINTS a reversed edge forms a different bundle; without it both
   * directions share one.
   */
  public static final byte FLAG_MATCH_TYPE = 1;
  public static final byte FLAG_ORNDERED_ENDPOINTS = 2;
  public static final byte FLAG_MATCH_DATA = 4;

  //keys whose data providers are not wrapped when graphs are copied
  private static final HashSet sharedKeys;

  /**
   * Gap that combine leaves between two subgraphs placed next to or below each other. tryCombine
   * adds it to the summed sizes before the page check, so widths 400 and 500 need a page at least
   * 950 wide.
   */
  private static final double nodeSpacing = 50.0;
  /**
   * Page size. Its c component bounds widths and its b component bounds heights in every fit test
   * here: isSmallNode, tryCombine, collectNarrowGraphs and isLargeNode, as well as the page-sized
   * areas in routeConnectingEdges and layoutWithBorder.
   */
  private y.b.i nodeSize;
  /**
   * Time budget in milliseconds, measured from startTime. Long.MAX_VALUE means no limit, and
   * remainingTime passes it through unchanged.
   */
  private long timeLimit;
  private byte mode;
  private boolean mergeBackEdges;
  private int flags;
  /**
   * When true, applyCoreLayout runs layouter after handing it fU() through do_, instead of running
   * fU() directly.
   */
  private boolean incremental;
  /**
   * Read only by applyCoreLayout in incremental mode. The constructor sets up a y.c.e.k with
   * a4(false).
   */
  private q layouter;
  /**
   * Set to true in the constructor and not changed elsewhere in this class. When true, EdgeRouter
   * grows groups breadth first from nodes taken out of nodeQueue; when false, each group is the
   * two ends of the next edge from edgeQueue.
   */
  private boolean keepEdgeOrder;
  /**
   * Created on first use by getStrategy. Every connector, proxy, bundle and redirected element is
   * made through it.
   */
  private PlacementStep strategy;
  /**
   * Notified by if_ after prepareGraph finishes; may stay null.
   */
  private Listener listener;

  /**
   * Set by initialize. remainingTime and hasTimeLeft measure elapsed time from here.
   */
  private long startTime;
  private ArrayList nodeList; //subgraphs that form the pages
  private bh graph; //passed graph
  private LayoutData context;//LayoutData corresponding to the passed graph

  private HashMap subgraphNodeMap; //graph -> HashSet of the ids of the groups contained in it
  /**
   * rebuildNodeList lays out a fresh copy of every graph in this set and keeps the copy when it
   * still fits. disposeGraph removes entries.
   */
  private HashSet routedNodes; //graphs created by merging other graphs
  /**
   * Filled by getBounds, isSmallNode and combine. disposeGraph drops the entry of a freed graph.
   */
  private HashMap boundsCache; //graph -> Rectangle2D for it

  //node id -> id of its parent group (null for top level nodes)
  private HashMap nodeToGroupKey;
  //group id -> group data that is copied to new group nodes
  private HashMap groupToNodeKey;

  /**
   * Score parts for EdgeRouter: a pair edge scores SCORE_MAX minus the link bonus scaled by
   * PAIR_CAP and the shared-group bonus capped at PAIR_SCALE. For link weight 3 between graphs of
   * weight 4 and 2, weightedBonus gives ceil(100*2*3/6) = 100; with two shared groups
   * sharedGroupBonus gives 50, so the score is 200 - 150 = 50.
   */
  private static final int PAIR_CAP = 100;
  private static final int PAIR_SCALE = 100;
  private static final int SCORE_MAX = 200;

  static {
    // Holds the y.c.c.c keys, among them the grouping providers that assignGroupKeys,
    // transferGrouping and layoutWithBorder set per graph, plus the six id keys. CopyingRealizer.a
    // and copyDataProviders skip every key in this set instead of wrapping it in a
    // DelegatingMapping.
    sharedKeys = new HashSet();
    sharedKeys.add( y.c.c.c.a );
    sharedKeys.add( y.c.c.c.if_ );
    sharedKeys.add( y.c.c.c.int_ );
    sharedKeys.add( y.c.c.c.do_ );
    sharedKeys.add( y.c.c.c.for_ );
    sharedKeys.add( nodeClusterIdKey );
    sharedKeys.add( nodeIdKey );
    sharedKeys.add( edgeIdKey );
    sharedKeys.add( edgeLabelIdKey );
    sharedKeys.add( nodeLabelIdKey );
    sharedKeys.add( edgeTypeKey );
  }

  /**
   * Defaults are a y.c.e.k as incremental layouter, full group handling, no time limit, a 1000 by
   * 1000 page and edge-order driven grouping in EdgeRouter.
   */
  public MultiPageLayouter( an core ) {
    super( core );
    layouter = new y.c.e.k();
    ((y.c.e.k)layouter).a4( false );
    nodeSize = new y.b.i( 1000.0d, 1000.0d );
    timeLimit = Long.MAX_VALUE;
    mode = MODE_FULL;
    keepEdgeOrder = true;
  }

  public boolean isIncremental() {
    return incremental;
  }

  public void setIncremental( boolean incremental ) {
    this.incremental = incremental;
  }

  /**
   * Factory for the default placement strategy. getStrategy calls it whenever the strategy is
   * null, and subclasses can override it to supply another PlacementStep.
   */
  protected PlacementStep createStrategy() {
    return new Rank();
  }

  /**
   * Lazy: after setStrategy(null), the next call creates a new strategy through createStrategy.
   */
  public PlacementStep getStrategy() {
    if( strategy == null ) {
      strategy = createStrategy();
    }
    return strategy;
  }

  public void setStrategy( PlacementStep strategy ) {
    this.strategy = strategy;
  }

  public Listener getListener() {
    return listener;
  }

  public void setListener( Listener listener ) {
    this.listener = listener;
  }

  public int getFlags() {
    return flags;
  }

  public void setFlags( int flags ) {
    this.flags = flags;
  }

  public byte getMode() {
    return mode;
  }

  public void setMode( byte mode ) {
    this.mode = mode;
  }

  public long getTimeLimit() {
    return timeLimit;
  }

  public void setTimeLimit( long timeLimit ) {
    this.timeLimit = timeLimit;
  }

  public q getLayouter() {
    return layouter;
  }

  public void setLayouter( q layouter ) {
    this.layouter = layouter;
  }

  /**
   * Starts a run. startTime is taken first, so the whole run counts against timeLimit. The context
   * must exist before initializeKeys, which looks up node ids through it.
   */
  private void initialize( bh graph ) {
    startTime = System.currentTimeMillis();
    this.graph = graph;
    this.context = new LayoutData( graph, this );
    routedNodes = new HashSet();
    nodeList = new ArrayList();
    boundsCache = new HashMap();
    initializeKeys();
  }

  /**
   * Phase one spends 70 percent of the remaining time merging groups of connected subgraphs with a
   * core layout, then half of what is left on folding graphs whose new__3() is at most 6 into
   * their neighbours. With a 10000 ms limit and 1000 ms used, routeInBudget gets 6300 ms.
   */
  private void routeEdgesPhaseOne() {
    if( hasTimeLeft() ) {
      routeInBudget( nodeList, (long) (remainingTime() * 0.7), false, true, 2 );
    }
    if( hasTimeLeft() ) {
      mergeSmallGraphs( 6, (long) (remainingTime() * 0.5) );
    }
  }

  /**
   * Phase two tries packings that reuse the existing layouts: it combines connected narrow graphs,
   * then any narrow graphs, and finally joins connector pairs that ended up in the same graph.
   * Each step is skipped once time is used up.
   */
  private void routeEdgesPhaseTwo() {
    if( hasTimeLeft() ) routeSecondary( true, nodeList );
    if( hasTimeLeft() ) packSmallGraphs( nodeList );
    if( hasTimeLeft() ) mergeConnectors( nodeList, remainingTime() );
  }

  /**
   * The new edge is its own id. Its EdgeData has the edge as id and the original edge's id as
   * originalId, and the edge is registered under itself.
   */
  private y.d.h createBundledEdge( bh graph, y_2 nsource, y_2 ntarget, y.d.h original, boolean useSpec ) {
    context.setGraph( graph );
    final Object spec = context.getEdgeInfo( original ).getId();

    y.d.h edge = getStrategy().createBundledEdge( context, nsource, ntarget, spec, useSpec );
    context.setEdgeInfo( edge, new EdgeData( edge, edge, spec, context ) );
    context.registerEdge( edge, edge );
    return edge;
  }

  /**
   * Makes a Pseudo node standing for the far endpoint target. Its pairId is the ParallelEdgeKey of
   * the bundle's first edge, so the bundle nodes built for the same edges on both sides of a cut
   * have equal pairIds, and renumberGroups pairs them by that value.
   */
  private y_2 createBundleNode( bh graph, y.d.a multiEdge, y_2 target ) {
    context.setGraph( graph );
    final Object spec = context.getNodeId( target );

    y_2 node = getStrategy().createBundleNode( context, collectEdgeSpecs( multiEdge ), spec );
    ParallelEdgeKey key = new ParallelEdgeKey( multiEdge.b() );
    context.setNodeInfo( node, new NodeData( node, node, key, spec, context ) );
    context.registerNode( node, node );
    return node;
  }

  /**
   * Collects getId() of each edge of multiEdge, in list order; the result goes to the strategy's
   * createBundleNode.
   */
  private ab collectEdgeSpecs( y.d.a multiEdge ) {
    ab specs = new ab();
    for( z ec = multiEdge.c(); ec.do_(); ec.if_() ) {
      EdgeInfo edgeData = context.getEdgeInfo( ec.f() );
      specs.add( edgeData.getId() );
    }
    return specs;
  }

  /**
   * Creates a Dummy connector for host. Its representedId is the host's own id for Plain hosts and
   * the host's representedId otherwise, so chains of connectors still point at one input node.
   * mergeGraphs later contracts all Dummy and Plain nodes sharing a representedId.
   */
  private y_2 createConnectorNode( bh graph, y_2 host ) {
    context.setGraph( graph );

    NodeData hostData = (NodeData)context.getNodeInfo( host );

    y_2 node = getStrategy().createConnectorNode( context, hostData.representedId );
    Object spec = (hostData.getType() == NodeData.Plain ) ? hostData.getId() : hostData.representedId;
    NodeData nodeData = new NodeData( node, node, null, spec, NodeData.Dummy, context );

    context.setNodeInfo( node, nodeData );
    context.registerNode( node, node );
    return node;
  }

  /**
   * Group nodes are created directly on graph, not through the strategy. Their NodeData has type
   * Group and the parent's id as representedId, which assignGroupKeys looks up in nodeToGroupKey
   * to find the next enclosing group.
   */
  private y_2 createGroupNode( bh graph, y_2 parent ) {
    y_2 node = graph.try__2();
    graph.a( node, 30.0d, 30.0d );

    final Object parentSpec = context.getNodeId( parent );

    context.setNodeInfo( node, new NodeData( node, node, parentSpec, context ) );
    context.registerNode( node, node );
    return node;
  }

  /**
   * Links a proxy to the node it stands in for. The edge gets type 2 and no originalId; spec only
   * supplies the id passed to the strategy.
   */
  private y.d.h createConnectorEdge( bh graph, y_2 source, y_2 target, y_2 spec ) {
    context.setGraph( graph );

    final Object parentSpec = context.getNodeId( spec );
    y.d.h edge = getStrategy().createConnectorEdge( context, source, target, parentSpec );
    context.setEdgeInfo( edge, new EdgeData( edge, edge, (byte) 2, context ) );
    context.registerEdge( edge, edge );
    return edge;
  }

  /**
   * Replaces an edge cut by a split. The EdgeData is copied from spec, so the new edge keeps the
   * cut edge's id, type and originalId, while the edge itself is registered under itself.
   */
  private y.d.h createRedirectedEdge( bh graph, y_2 source, y_2 target, y.d.h spec, y_2 host ) {
    context.setGraph( graph );
    EdgeInfo specData = context.getEdgeInfo( spec );
    final Object parentSpec = context.getNodeId( host );

    y.d.h edge = getStrategy().createRedirectedEdge( context, source, target, specData.getId(), parentSpec );
    context.setEdgeInfo( edge, new EdgeData( edge, specData ) );
    context.registerEdge( edge, edge );
    return edge;
  }

  /**
   * Creates an Isolated proxy whose referenceId is host's id, then sets host's referenceId to the
   * proxy, so each node of the pair finds the other through context.getNode. mergeGraphs and
   * collectAdjacentGraphs follow these links.
   */
  private y_2 createProxyNode( bh graph, y_2 host ) {
    context.setGraph( graph );
    final Object spec = context.getNodeId( host );

    y_2 node = getStrategy().createProxyNode( context, spec );
    context.setNodeInfo( node, new NodeData( node, node, spec, NodeData.Isolated, context ) );
    context.registerNode( node, node );

    NodeData hostData = (NodeData)context.getNodeInfo( host );
    hostData.referenceId = node;
    return node;
  }

  /**
   * Copies every label of original onto reccurent, building each bn from four values of the old
   * label. Label data is copied only when the old label has some, and a null or empty label array
   * does nothing. The caller sets the context graph beforehand.
   */
  static void copyEdgeLabels( y.d.h original, y.d.h reccurent, LayoutData context ) {
    i_2[] labels = ((bh)original.n()).byte_( original );
    if( labels == null || labels.length == 0 ) {
      return;
    } else {
      for( int i = 0; i < labels.length; i++ ) {
        bn spec = new bn();
        spec.a( labels[i].do_() );
        spec.a( labels[i].if_() );
        spec.a( labels[i].new_() );
        spec.a( labels[i].try_() );
        LabelInfo parentSpec = context.getEdgeLabelInfo( labels[i] );
        if( parentSpec != null ) {
          context.setEdgeLabelInfo( spec, new LabelData( spec, parentSpec ) );
        }
        context.addEdgeLabel( spec, reccurent );
      }
    }
  }

  /**
   * Entry point through a3: runs prepareGraph and passes its result to the listener, if one is
   * set.
   */
  public void if_( bh graph ) {
    LayoutResult result = prepareGraph( graph );
    final Listener listener = getListener();
    if( listener != null ) {
      listener.layoutDone( result );
    }
  }

  /**
   * Runs one complete partitioning. The provider checks come first, so a missing provider fails
   * before any state changes.
   */
  public LayoutResult prepareGraph( bh graph ) {
    if( graph.if__2( nodeIdKey ) == null ) {
      throw new IllegalArgumentException( "DataProvider NODE_ID_DPKEY is not registered!" );
    }
    if( graph.if__2( edgeIdKey ) == null ) {
      throw new IllegalArgumentException( "DataProvider EDGE_ID_DPKEY is not registered!" );
    }
    if( graph.if__2( nodeLabelIdKey ) == null ) {
      throw new IllegalArgumentException( "DataProvider NODE_LABEL_ID_DPKEY is not registered!" );
    }
    if( graph.if__2( edgeLabelIdKey ) == null ) {
      throw new IllegalArgumentException( "DataProvider EDGE_LABEL_ID_DPKEY is not registered!" );
    }
    // When k() holds for the graph, an empty result is returned without initializing.
    if( graph.k() ) {
      return new LayoutResult();
    } else {
      // Order matters: collectNodes fills nodeList, both routing phases only merge what is already
      // there, and rebuildNodeList sets page numbers and drops the per-run maps.
      initialize( graph );
      collectNodes();
      routeEdgesPhaseOne();
      routeEdgesPhaseTwo();
      rebuildNodeList();
      LayoutResult result = new LayoutResult( nodeList, context );
      // The result now owns the list and the context. Clearing the fields keeps the next call from
      // seeing stale state.
      nodeList = null;
      context = null;
      return result;
    }
  }

  /**
   * Produces the final page list with the same length and order as nodeList, so each graph's index
   * is its page number.
   */
  private void rebuildNodeList() {
    ArrayList newList = new ArrayList();
    for( int i = 0; i < nodeList.size(); i++ ) {
      bh subgraph = ( bh ) nodeList.get( i );
      if( routedNodes.contains( subgraph ) ) {
        // lay out a copy of a merged graph again and use it if it still fits on a page
        bh copy = copyNodeGraph( subgraph );
        transferGrouping( subgraph, copy );
        applyCoreLayout( copy );
        if( isSmallNode( copy ) ) {
          newList.add( copy );
          for( y.d.e nc = copy.b(); nc.do_(); nc.if_() ) {
            NodeData nodeData = (NodeData) context.getNodeInfo( nc.c() );
            context.registerNode( nodeData.node, nodeData.getId() );
            // pageNo is the index in the old list. It equals the position in newList, because
            // every entry is replaced by exactly one graph.
            nodeData.pageNo = i;
          }
          for( z ec = copy.int__3(); ec.do_(); ec.if_() ) {
            EdgeData edgeData = (EdgeData) context.getEdgeInfo( ec.f() );
            context.registerEdge( edgeData.edge, edgeData.getId() );
          }
          continue;
        }
      }
      newList.add( subgraph );
      for( y.d.e nc = subgraph.b(); nc.do_(); nc.if_() ) {
        ((NodeData)context.getNodeInfo( nc.c() )).pageNo = i;
      }
    }
    // The group and cache maps are only needed during partitioning and are released once the page
    // list is final.
    nodeList = newList;
    subgraphNodeMap = null;
    routedNodes = null;
    boundsCache = null;
    nodeToGroupKey = null;
    groupToNodeKey = null;
  }

  //removes the group nodes that have no children
  private void removeDuplicateEdges( bh subgraph ) {
    // Acts only when y.c.c.k.do__3 accepts the graph. mergeConnectors calls it after
    // joinConnectors has deleted connector nodes, which can leave a group node without members.
    if( y.c.c.k.do__3( subgraph ) ) {
      y.c.c.k cpd = new y.c.c.k( subgraph );
      for( y.d.e nc = subgraph.b(); nc.do_(); nc.if_() ) {
        y_2 node = nc.c();
        if( cpd.do__2( node ) && cpd.new_( node ).isEmpty() ) {
          subgraph.if__3( node );
        }
      }
      cpd.if__3();
    }
  }

  //joins the two connector nodes of a cut edge if both lie in the same graph
  private void mergeConnectors( ArrayList nodeList, long budget ) {
    // Walks the graphs in order and marks each Pseudo node with its graph index plus one. When a
    // Pseudo node's partner, found through referenceId, already carries the current graph's mark,
    // both ends of the cut are in this graph and are joined. For graph 0 holding paired Pseudo
    // nodes A and B, A is marked 1 first, so at B the partner's mark is 1 and routeConnectingEdges
    // runs.
    long start = System.currentTimeMillis();
    y.d.i level = ae.do_();
    for( int i = 0; i < nodeList.size(); i++ ) {
      bh subgraph = (bh)nodeList.get( i );
      boolean packed = false;
      // The nodes are gathered into an x first, because joining connectors deletes nodes from
      // subgraph during the walk.
      y.d.e nc = new x( subgraph.b() ).f();
      for( ; nc.do_(); nc.if_() ) {
        y_2 node = nc.c();
        NodeData nodeData = (NodeData)context.getNodeInfo( node );
        if( nodeData.getType() == NodeData.Pseudo ) {
          y_2 host = context.getNode( nodeData.referenceId );
          if( level.a( host ) == i+1 ) {
            context.setGraph( subgraph );
            if( routeConnectingEdges( host, node, collectOriginalEdgeIds( host ), context ) ) {
              routedNodes.add( subgraph );
              packed = true;
            }
          }
          level.a( node, i + 1 );
          // The budget is checked after each Pseudo node. On expiry the current graph is still
          // cleaned up if it changed, and the remaining graphs are left untouched.
          if( !isWithinLimit( start, budget ) ) {
            if( packed ) {
              removeDuplicateEdges( subgraph );
            }
            return;
          }
        }
      }
      if( packed ) {
        removeDuplicateEdges( subgraph );
      }
    }
  }

  private ab collectOriginalEdgeIds( y_2 node ) {
    ab specs = new ab();
    for( z ec = node.char_(); ec.do_(); ec.if_() ) {
      EdgeData edgeData = (EdgeData)context.getEdgeInfo( ec.f() );
      specs.add( edgeData.originalId );
    }
    return specs;
  }

  /**
   * Overridable routing step for a joined connector pair. It replaces the two connectors by direct
   * edges, finds the centre of the graph's bounds without those new edges, and routes only them
   * inside a page-sized area around that centre. With bounds centred at (400, 300) and a 1000 by
   * 1000 page, the area starts at (-100, -200). Always returns true.
   */
  protected boolean routeConnectingEdges( y_2 host, y_2 newRoot, ab incidentEdges, LayoutData layoutData ) {
    bh subgraph = layoutData.getGraph();
    y.d.a targetEdges = joinConnectors( host, newRoot, subgraph, true );
    final HashSet edgesToRoute = new HashSet( targetEdges );
    Rectangle2D hostBounds = calcBounds( subgraph, null, new y.a.d() {
        public boolean if_( Object object ) {
          return edgesToRoute.contains( object );
        }
      } );
    m hostLocation = new m( hostBounds.getCenterX(), hostBounds.getCenterY() );
    // page sized area around the center of the remaining elements
    y.b.k target = new y.b.k(
      hostLocation.a - nodeSize.c*0.5d, hostLocation.for_ - nodeSize.b*0.5d, nodeSize.c, nodeSize.b);
    y.a.d strategy = new y.a.d() {
      public boolean if_( Object object ) {
        return edgesToRoute.contains( object );
      }
    };

    context.setGraph( subgraph );
    routeEdges( subgraph, strategy, target );
    return true;
  }

  /**
   * Decides whether a graph fits on one page. Non-group nodes are counted, stopping after four. Up
   * to two such nodes, or exactly three with at least one Isolated proxy among them, always fit.
   * Otherwise the bounds from a5.a are cached and compared with the page, so three Plain nodes are
   * measured while two Plain nodes and a proxy are not.
   */
  private boolean isSmallNode( bh subgraph ) {
    // count the non group nodes and the proxy nodes among them
    int nodeCount = 0;
    int crossCount = 0;
    y.d.e nc = subgraph.b();
    for( ; nc.do_() && nodeCount <= 3; nc.if_() ) {
      NodeInfo nodeData = context.getNodeInfo( nc.c() );
      if( nodeData.getType() != NodeData.Group ) {
        nodeCount++;
        if( nodeData.getType() == NodeData.Isolated ) {
          crossCount++;
        }
      }
    }
    // graphs with very few nodes always fit
    if( nodeCount > 2 && (nodeCount != 3 || crossCount <= 0) ) {
      // The fresh bounds overwrite the cache entry, so later width and height lookups for this
      // graph see its current layout.
      Rectangle2D hostBounds = a5.a( subgraph, subgraph.b(), subgraph.int__3(), true );
      boundsCache.put( subgraph, hostBounds );
      return hostBounds.getWidth() <= nodeSize.c && hostBounds.getHeight() <= nodeSize.b;
    }
    return true;
  }

  /**
   * Runs four passes, each over all narrow graphs: stacking, then side by side, both with a 0.8
   * size-similarity threshold, then both again with threshold 0, where only the page limit
   * matters. Candidates must use less than 80 percent of the page in the direction along which
   * they are joined.
   */
  private void packSmallGraphs( ArrayList seedGraphs ) {
    packGraphs( false, 0.8d, 0.8d, seedGraphs );
    packGraphs( true, 0.8d, 0.8d, seedGraphs );
    packGraphs( false, 0.8d, 0.0d, seedGraphs );
    packGraphs( true, 0.8d, 0.0d, seedGraphs );
  }

  /**
   * Same idea, limited to connected neighbours: stacking, then side by side, with similarity
   * threshold 0. multiStep counts only neighbours reached through Pseudo nodes.
   */
  private void routeSecondary( boolean multiStep, ArrayList nodeList ) {
    packAdjacentGraphs( false, 0.8d, 0.0d, multiStep, nodeList );
    packAdjacentGraphs( true, 0.8d, 0.0d, multiStep, nodeList );
  }

  /**
   * Each round takes candidates in order and tries their neighbours among the candidates. After
   * the first successful merge the candidate list is rebuilt from nodeList and the round restarts.
   * The loop ends when a round merges nothing or no candidates remain.
   */
  private void packAdjacentGraphs( boolean useHeights, double compression, double threshold, boolean multiStep, ArrayList nodeList ) {
    boolean changed = true;
    ArrayList seed = collectNarrowGraphs( useHeights, compression, nodeList );
    HashSet set = new HashSet( seed );
    while( changed ) {
      changed = false;
      if( seed.isEmpty() ) break;

      for( int i = 0; ! changed && i < seed.size()-1; i++ ) {
        bh subgraph = (bh)seed.get( i );
        // Partners must be in set, the current candidates, so both graphs of a merge are narrow
        // enough.
        ArrayList adjacents = collectAdjacentGraphs( subgraph, useHeights, set, multiStep );
        for( int j = 0; ! changed && j < adjacents.size(); j++ ) {
          bh adjacent = (bh)adjacents.get( j );
          bh newGraph = tryCombine( subgraph, adjacent, useHeights, threshold );
          if( newGraph != null ) {
            disposeGraph( subgraph, nodeList );
            disposeGraph( adjacent, nodeList );
            nodeList.add( newGraph );
            routedNodes.add( newGraph );
            changed = true;
            break;
          }
        }
      }
      seed = collectNarrowGraphs( useHeights, compression, nodeList );
      set = new HashSet( seed );
    }
  }

  /**
   * Frees a graph whose contents were copied elsewhere: all node, edge and label records are
   * cleared, the graph leaves every list and cache, and for__2 is called on it. Callers dispose
   * only after building the merged graph, because copying reads these records. nodeList may be
   * null when the caller keeps its own list, as routeInBudget does.
   */
  private void disposeGraph( bh subgraph, ArrayList nodeList ) {
    for( y.d.e nc = subgraph.b(); nc.do_(); nc.if_() ) {
      y_2 node = nc.c();
      context.setNodeInfo( node, null );
      for( am extraLabel : subgraph.case_( node ) ) {
        context.setNodeLabelInfo( extraLabel, null );
      }
    }
    for( z ec = subgraph.int__3(); ec.do_(); ec.if_() ) {
      y.d.h edge = ec.f();
      context.setEdgeInfo( edge, null );
      for( i_2 extraLabel : subgraph.byte_( edge ) ) {
        context.setEdgeLabelInfo( extraLabel, null );
      }
    }
    if( nodeList != null ) nodeList.remove( subgraph );
    routedNodes.remove( subgraph );
    boundsCache.remove( subgraph );
    if( subgraphNodeMap != null ) subgraphNodeMap.remove( subgraph );
    subgraph.for__2();
  }

  /**
   * Tries pairs i < j among the candidates. The first merge ends both loops, and the candidates
   * are recomputed so the merged graph can take part again while it is still narrow. The search
   * restarts until a full pass finds nothing.
   */
  private void packGraphs( boolean useHeights, double compression, double threshold, ArrayList nodeList ) {
    //try to stitch together pairs of graphs
    ArrayList seed = collectNarrowGraphs( useHeights, compression, nodeList );
    boolean keepIterating = true;

    while( keepIterating ) {
      //loop until nothing further can be combined
      boolean changed = false;
      for( int i = 0; ! changed && i < seed.size()-1; i++ ) {
        bh s1 = (bh)seed.get( i );
        for( int j = i + 1; ! changed && j < seed.size(); j++ ) {
          final bh s2 = (bh)seed.get( j );
          bh newGraph = tryCombine( s1, s2, useHeights, threshold );
          if( newGraph != null ) {
            disposeGraph( s1, nodeList );
            disposeGraph( s2, nodeList );
            nodeList.add( newGraph );
            routedNodes.add( newGraph );
            changed = true;
          }
        }
      }
      if( changed ) {
        seed = collectNarrowGraphs( useHeights, compression, nodeList );
      } else {
        keepIterating = false;
      }
    }
  }

  /**
   * Returns the combined graph or null. Side by side (useHeights) needs the summed widths plus
   * spacing within the page width and a height ratio of at least threshold; stacking checks
   * heights and the width ratio. Widths 400 and 500 give 950, which fits a 1000 page, but heights
   * 300 and 400 give a ratio of 0.75, which fails at 0.8 and passes at 0.
   */
  private bh tryCombine( bh s1, bh s2, boolean useHeights, double threshold ) {
    if( useHeights ) {
      double w = getNodeWidth( s1 ) + getNodeWidth( s2 ) + nodeSpacing;
      if( w <= nodeSize.c ) {
        //place side by side if the heights are similar
        double f = ( getNodeHeight(s1) < getNodeHeight(s2) ) ?
          ( getNodeHeight(s1)/getNodeHeight(s2) ) : getNodeHeight(s2)/getNodeHeight(s1);
        if( f >= threshold ) {
          return combine( s1, s2, useHeights );
        }
      }
    } else {
      double h = getNodeHeight( s1 ) + getNodeHeight( s2 ) + nodeSpacing;
      if( h <= nodeSize.b ) {
        double f = ( getNodeWidth(s1) < getNodeWidth(s2) ) ?
          (getNodeWidth(s1)/getNodeWidth(s2)) : getNodeWidth(s2)/getNodeWidth(s1);
        if( f >= threshold ) {
          return combine( s1, s2, useHeights );
        }
      }
    }
    return null;
  }

  /**
   * Copies both graphs into one new graph. a5.a gets the negated corner of s1's bounds, which puts
   * s1's corner at the origin, and for s2 the offset t minus its own corner, so s2 starts past
   * s1's width plus nodeSpacing, or past its height when stacking. The source graphs are moved in
   * place, and callers dispose them afterwards.
   */
  private bh combine( bh s1, bh s2, boolean useHeights ) {
    a0 builder = new a0();
    ar copier = new ar( new CopyingRealizer( true ) );

    m c1 = getCenter( s1 );
    a5.a( s1, s1.b(), -c1.a, -c1.for_ );
    copier.a( s1, builder );

    m c2 = getCenter( s2 );
    m t;
    Rectangle b;

    if( useHeights ) {
      // Offsets are rounded up: an s1 width of 400.2 puts s2 at x 451, and with a 500-wide s2 the
      // stored bounds become 951 wide.
      t = new m( Math.ceil( getNodeWidth( s1 ) + nodeSpacing ), 0.0 );
      b = new Rectangle( 0, 0,
          (int) Math.ceil( getNodeWidth( s1 ) + getNodeWidth( s2 ) + nodeSpacing ),
          (int) Math.ceil( Math.max( getNodeHeight( s1 ), getNodeHeight( s2 ) ) ) );
    } else {
      t = new m( 0.0, Math.ceil( getNodeHeight( s1 ) + nodeSpacing ) );
      b = new Rectangle( 0, 0, (int) Math.ceil( Math.max( getNodeWidth( s1 ), getNodeWidth( s2 ) ) ),
          (int) Math.ceil( getNodeHeight( s1 ) + getNodeHeight( s2 ) + nodeSpacing ) );
    }
    a5.a( s2, s2.b(), t.a - c2.a,
        t.for_ - c2.for_ );
    copier.a( s2, builder );

    copyGrouping( builder, s1, s2 );
    // These computed bounds are cached instead of measured ones, so later fit checks on the new
    // graph use this rounded rectangle.
    boundsCache.put( builder, b );
    return builder;
  }

  /**
   * Bounds are computed once per graph and reused until disposeGraph removes them or isSmallNode
   * or combine overwrites them.
   */
  private Rectangle2D getBounds( bh graph ) {
    Rectangle2D bb = (Rectangle2D)boundsCache.get( graph );
    if( bb == null ) {
      bb = a5.a( graph, graph.b(), graph.int__3(), true );
      boundsCache.put( graph, bb );
    }
    return bb;
  }

  /**
   * Despite the name, returns the minimum x and y of the bounds; combine aligns these corners.
   */
  private m getCenter( bh graph ) {
    final Rectangle2D bounds = getBounds( graph );
    return new m( bounds.getX(), bounds.getY() );
  }

  private double getNodeWidth( bh s ) {
    return getBounds( s ).getWidth();
  }

  private double getNodeHeight( bh s ) {
    return getBounds( s ).getHeight();
  }

  /**
   * Keeps graphs that use less than sizeThreshold of the page in the joining direction: widths
   * when horizontalDirection is true, heights otherwise. With threshold 0.8 and a page 1000 wide,
   * a 700-wide graph qualifies and an 850-wide one does not. The candidates are then ordered by
   * the other dimension.
   */
  private ArrayList collectNarrowGraphs( final boolean horizontalDirection, double sizeThreshold, ArrayList sourceList ) {
    ArrayList fit = new ArrayList();
    for( int i = 0; i < sourceList.size(); i++ ) {
      bh graph = (bh)sourceList.get( i );
      if( (horizontalDirection&&(getNodeWidth(graph)/nodeSize.c < sizeThreshold)) ||
          ((!horizontalDirection)&&(getNodeHeight(graph)/nodeSize.b < sizeThreshold)) ) {
        fit.add( graph );
      }
    }
    //sort descending
    Collections.sort( fit, new Comparator() {
      public int compare( Object o1, Object o2 ) {
        bh g1 = (bh)o1;
        bh g2 = (bh)o2;
        if( horizontalDirection ) {
          return w.a( getNodeHeight(g2), getNodeHeight(g1) );
        } else {
          return w.a( getNodeWidth(g2), getNodeWidth(g1) );
        }
      }
    } );
    return fit;
  }

  /**
   * Neighbours are the graphs that hold the nodes this graph's nodes reference through
   * referenceId. Each is listed once, and only if it is in surviving and is not graph itself. With
   * multiRetry only references from Pseudo nodes count, and the sort matches collectNarrowGraphs.
   */
  private ArrayList collectAdjacentGraphs( bh graph, final boolean horizontalDirection, HashSet surviving, boolean multiRetry ) {
    HashSet adjacent = new HashSet();
    ArrayList list = new ArrayList();
    y.d.e nc = graph.b();
    for( ; nc.do_(); nc.if_() ) {
      y_2 groupNode = nc.c();
      NodeData nodeData = (NodeData)context.getNodeInfo( groupNode );
      y_2 adjacentNode = context.getNode( nodeData.referenceId );
      if( adjacentNode != null && ( ! multiRetry || nodeData.getType() == NodeData.Pseudo ) ) {
        y.d.d containingGraph = adjacentNode.case_();
        if( containingGraph != graph && surviving.contains( containingGraph ) && ! adjacent.contains( containingGraph ) ) {
          list.add( containingGraph );
          adjacent.add( containingGraph );
        }
      }
    }
    Collections.sort( list, new Comparator() {
      public int compare( Object o1, Object o2 ) {
        bh g1 = (bh)o1;
        bh g2 = (bh)o2;
        if( horizontalDirection ) {
          return w.a( getNodeHeight(g2), getNodeHeight(g1) );
        } else {
          return w.a( getNodeWidth(g2), getNodeWidth(g1) );
        }
      }
    } );
    return list;
  }

  /**
   * Builds the first set of pages. Each non-group input node gets its own copied subgraph.
   * Subgraphs that fit go straight to nodeList or, when the node has a clusterId, to that
   * cluster's list; those that do not fit are split and the pieces merged back where possible.
   * Afterwards connector pairs are linked, and each cluster is combined on its own.
   */
  private void collectNodes() {
    ab hosts = new ab();
    HashMap host2NodeMap = new HashMap();
    ar copier = new ar( new CopyingRealizer( true ) );

    ArrayList groups = new ArrayList();
    for( y.d.e pec = graph.b(); pec.do_(); pec.if_() ) {
      y_2 groupNode = pec.c();
      NodeData nodeData = (NodeData)context.getNodeInfo( groupNode );
      if( nodeData.getType() == NodeData.Group ) {
        continue;
      }
      // The copier is shared by the whole loop. Its realizer registers each copy under the input
      // id, so context.getNode now returns the copy.
      bh component = copyComponent( groupNode, copier );
      // Bundling and group nodes come before the layout, because isSmallNode measures the laid-out
      // result including them.
      mergeParallelEdges( component );
      assignGroupKeys( component );
      applyCoreLayout( component );
      boolean smallLayout = isSmallNode( component );
      if( smallLayout ) {
        if( nodeData.clusterId != null ) {
          //graphs of a cluster are processed together afterwards
          if( ! host2NodeMap.containsKey( nodeData.clusterId ) ) {
            host2NodeMap.put( nodeData.clusterId, new ArrayList() );
            hosts.add( nodeData.clusterId );
          }
          ( (ArrayList) host2NodeMap.get( nodeData.clusterId ) ).add( component );
        } else {
          nodeList.add( component );
        }
        groups.add( component );
      } else {
        //too big for one page, split it up
        y_2 model = context.getNode( nodeData.getId() );
        ((NodeData)context.getNodeInfo( model )).splitLevel = 0;
        // The pivot's splitLevel was just set to 0, the lowest value, so mergeGraphs keeps it over
        // any other node representing the same input node. splitAtNode leaves the pivot with a
        // proxy in component and moves every other node into a new graph with a connector; nodeA
        // is that connector. The new graph is split further, and the relaid component goes through
        // splitByConnectors.
        y_2 nodeA = splitAtNode( component, model );
        ArrayList newGraphs = new ArrayList();
        newGraphs.addAll( splitRecursively( (bh) nodeA.case_(), model, context.getNodeId( nodeA ) ) );
        assignGroupKeys( component );
        applyCoreLayout( component );
        newGraphs.addAll( splitByConnectors( component, nodeData.getId() ) );

        // For a clustered node, the graph now holding the pivot moves from the split results to
        // the cluster's list, so it is combined together with that cluster's other graphs.
        if( nodeData.clusterId != null ) {
          bh g = ( bh ) context.getNode( nodeData.getId() ).case_();
          groups.add( g );
          newGraphs.remove( g );
          if( ! host2NodeMap.containsKey( nodeData.clusterId ) ) {
            host2NodeMap.put( nodeData.clusterId, new ArrayList() );
            hosts.add( nodeData.clusterId );
          }
          ( (ArrayList) host2NodeMap.get( nodeData.clusterId ) ).add( g );
        }
        // The split pieces are first regrouped among themselves. These calls get no budget of
        // their own; only the overall hasTimeLeft check limits them.
        if( hasTimeLeft() ) {
          routeInBudget( newGraphs, Long.MAX_VALUE, false, false, 2 );
        }
        if( mergeBackEdges && hasTimeLeft() ) {
          routeInBudget( newGraphs, Long.MAX_VALUE, true, false, 2 );
        }
        nodeList.addAll( newGraphs );
        groups.addAll( newGraphs );
      }
    }
    // Pairing needs every graph to exist, so it runs once after all splits. groups lists all
    // graphs, clustered ones included.
    renumberGroups( groups );

    //process the graphs of each cluster
    for( Iterator hi = hosts.iterator(); hi.hasNext(); ) {
      // Clusters are merged with the remaining overall time: groups of up to four first, then
      // pairs, then pairs with partial layouts. Once time is spent, remainingTime is zero or
      // negative, and each routeInBudget stops before its first group.
      ArrayList nodes = ( ArrayList ) host2NodeMap.get( hi.next() );
      routeInBudget( nodes, remainingTime(), false, false, 4 );
      routeInBudget( nodes, remainingTime(), false, false, 2 );
      routeInBudget( nodes, remainingTime(), true, false, 2 );

      routeSecondary( false, nodes );
      packSmallGraphs( nodes );
      mergeConnectors( nodes, remainingTime() );
      nodeList.addAll( nodes );
    }
  }

  /**
   * Deals nodes alternately into two parts, starting with part 1: first all nodes with b() > 0,
   * then the rest. For positive nodes g1, g2 and g3 and one other node o, part 1 gets g1 and g3,
   * and part 0 gets g2 and o.
   */
  private x[] splitNodes( x nodes ) {
    x[] partions = {new x(), new x()};
    x goodNodes = new x();
    x badNodes = new x();
    for( y.d.e nc = nodes.f(); nc.do_(); nc.if_() ) {
      y_2 node = nc.c();
      if( node.b() > 0 ) {
        goodNodes.add( node );
      } else {
        badNodes.add( node );
      }
    }
    //distribute alternately to both partitions, the nodes of goodNodes first
    int i = 1;
    for( y.d.e scondNodes = goodNodes.f(); scondNodes.do_(); scondNodes.if_() ) {
      partions[ i % 2 ].add( scondNodes.c() );
      i++;
    }
    for( y.d.e nc = badNodes.f(); nc.do_(); nc.if_() ) {
      partions[ i % 2 ].add( nc.c() );
      i++;
    }
    return partions;
  }

  /**
   * Cuts every node except pivot out of subGraph. A Dummy connector nodeA for the pivot goes with
   * the cut nodes and receives one redirected edge for each edge at each of them. An Isolated
   * proxy nodeB stays with the pivot, joined to it by a connector edge. The cut part is copied
   * with coordinates, laid out and deleted from subGraph.
   */
  private final y_2 splitAtNode( bh subGraph, y_2 pivot ) {
    // Group nodes are removed first so they are not copied into the parts; assignGroupKeys
    // recreates them for each part.
    clearDataKeys( subGraph );
    x partition1 = new x();
    for( y.d.e nc = subGraph.b(); nc.do_(); nc.if_() ) {
      y_2 node = nc.c();
      if( node != pivot ) {
        partition1.add( node );
      }
    }

    x partition2 = new x( pivot );
    y_2 nodeA = createConnectorNode( subGraph, pivot );
    y_2 nodeB = createProxyNode( subGraph, nodeA );
    partition2.add( nodeB );
    for( y.d.e nc = partition1.f(); nc.do_(); nc.if_() ) {
      y_2 node = nc.c();
      // The edges are collected up front, because createRedirectedEdge adds edges at node while
      // they are walked.
      for( z ec = new y.d.a( node.char_() ).c(); ec.do_(); ec.if_() ) {
        y.d.h edge = ec.f();
        createRedirectedEdge( subGraph, nodeA, node, edge, pivot );
      }
    }
    partition1.add( nodeA );

    createConnectorEdge( subGraph, nodeB, pivot, nodeA );

    bh partition1Graph = copySubgraph( subGraph, partition1, true );
    assignGroupKeys( partition1Graph );
    applyCoreLayout( partition1Graph );

    for( y.d.e nc = partition1.f(); nc.do_(); nc.if_() ) {
      subGraph.if__3( nc.c() );
    }
    // copySubgraph registered the copy of nodeA under nodeA's id, which is nodeA itself, so this
    // lookup returns the connector inside the new graph.
    return context.getNode( nodeA );
  }

  /**
   * Splits a graph that does not fit along its Pseudo bundle nodes. splitNodes deals them into two
   * halves. The first half keeps the connector registered under pivotSpec; the second gets a new
   * connector nodeA, whose proxy nodeB goes into pivot's graph. Both halves are copied, laid out
   * and split again. With n bundle nodes each half holds about n/2 of them plus one connector, and
   * parts with at most two non-group nodes always fit, so the recursion ends.
   */
  private ArrayList splitRecursively( bh subGraph, y_2 pivot, Object pivotSpec ) {
    //keep the whole graph if it fits
    if( isSmallNode( subGraph ) ) {
      ArrayList nodeList = new ArrayList();
      nodeList.add( subGraph );
      return nodeList;
    }

    // Group nodes are removed for the same reason as in splitAtNode.
    clearDataKeys( subGraph );
    x partition1 = new x();
    for( y.d.e nc = subGraph.b(); nc.do_(); nc.if_() ) {
      NodeData nodeData = (NodeData)context.getNodeInfo( nc.c() );
      if( nodeData.getType() == NodeData.Pseudo ) {
        partition1.add( nodeData.node );
      }
    }
    bh root = (bh)pivot.case_();
    y_2 defaultRoot = context.getNode( pivotSpec );
    // The connector stands for defaultRoot while its proxy goes into pivot's graph, where the
    // connector edge joins the proxy to pivot.
    y_2 nodeA = createConnectorNode( subGraph, defaultRoot );
    y_2 nodeB = createProxyNode( root, nodeA );

    x[] partitions = splitNodes( partition1 );
    partitions[0].add( defaultRoot );
    for( y.d.e nc = partitions[1].f(); nc.do_(); nc.if_() ) {
      y_2 node = nc.c();
      for( z ec = new y.d.a( node.char_() ).c(); ec.do_(); ec.if_() ) {
        y.d.h edge = ec.f();
        createRedirectedEdge( subGraph, nodeA, node, edge, defaultRoot );
      }
    }
    partitions[1].add( nodeA );
    createConnectorEdge( root, nodeB, pivot, nodeA );

    ArrayList result = new ArrayList();
    {
      bh partition1Graph = copySubgraph( subGraph, partitions[0], true );
      assignGroupKeys( partition1Graph );
      applyCoreLayout( partition1Graph );
      // The first half stays attached through pivotSpec, the second through nodeA, which is its
      // own id.
      result.addAll( splitRecursively( partition1Graph, pivot, pivotSpec ) );
    }
    {
      bh partition2Graph = copySubgraph( subGraph, partitions[1], true );
      assignGroupKeys( partition2Graph );
      applyCoreLayout( partition2Graph );
      result.addAll( splitRecursively( partition2Graph, pivot, nodeA ) );
    }
    return result;
  }

  /**
   * Works like splitRecursively, but cuts at Pseudo and Isolated nodes, keeps the proxy nodeB in
   * the first half together with target, and gives the new connector a splitLevel one above
   * target's. Starting from the pivot at level 0, successive connectors get 1, 2 and so on, and
   * mergeGraphs keeps the lowest level when it contracts copies.
   */
  private ArrayList splitByConnectors( bh subGraph, Object pivotSpec ) {
    if( isSmallNode( subGraph ) ) {
      ArrayList newGraphs = new ArrayList();
      newGraphs.add( subGraph );
      return newGraphs;
    }

    clearDataKeys( subGraph );
    x partition1 = new x();
    for( y.d.e nc = subGraph.b(); nc.do_(); nc.if_() ) {
      y_2 node = nc.c();
      NodeInfo nodeInfo = context.getNodeInfo( node );
      if( nodeInfo.getType() == NodeData.Pseudo || nodeInfo.getType() == NodeData.Isolated ) {
        partition1.add( node );
      }
    }
    y_2 target = context.getNode( pivotSpec );
    y_2 nodeA = createConnectorNode( subGraph, target );
    y_2 nodeB = createProxyNode( subGraph, nodeA );

    int attachPoint = ((NodeData)context.getNodeInfo( target )).splitLevel;
    ((NodeData)context.getNodeInfo( nodeA )).splitLevel = attachPoint + 1;

    x[] partitions = splitNodes( partition1 );
    partitions[0].add( target );
    partitions[0].add( nodeB );
    for( y.d.e nc = partitions[1].f(); nc.do_(); nc.if_() ) {
      y_2 node = nc.c();
      for( z ec = new y.d.a( node.char_() ).c(); ec.do_(); ec.if_() ) {
        y.d.h edge = ec.f();
        createRedirectedEdge( subGraph, nodeA, node, edge, target );
      }
    }
    partitions[1].add( nodeA );
    createConnectorEdge( subGraph, nodeB, target, nodeA );

    ArrayList result = new ArrayList();
    {
      bh partition1Graph = copySubgraph( subGraph, partitions[0], true );
      assignGroupKeys( partition1Graph );
      applyCoreLayout( partition1Graph );
      result.addAll( splitByConnectors( partition1Graph, pivotSpec ) );
    }
    {
      bh partition2Graph = copySubgraph( subGraph, partitions[1], true );
      assignGroupKeys( partition2Graph );
      applyCoreLayout( partition2Graph );
      result.addAll( splitByConnectors( partition2Graph, nodeA ) );
    }
    return result;
  }

  //links the two connector nodes that share the same pair id
  private void renumberGroups( ArrayList groups ) {
    // The first Pseudo node seen for a pairId is remembered, and the second one with an equal
    // pairId is linked to it both ways through referenceId. A third node with the same pairId
    // would again be linked with the remembered first node, replacing that node's earlier link.
    HashMap alternativeMap = new HashMap();
    for( int i = 0; i < groups.size(); i++ ) {
      bh group = (bh)groups.get( i );
      for( y.d.e nc = group.b(); nc.do_(); nc.if_() ) {
        NodeData nodeData = (NodeData)context.getNodeInfo( nc.c() );
        if( nodeData.getType() == NodeData.Pseudo ) {
          y_2 alternative = (y_2)alternativeMap.get( nodeData.pairId );
          if( alternative != null ) {
            NodeData alternativeData = (NodeData)context.getNodeInfo( alternative );
            alternativeData.referenceId = nodeData.getId();
            nodeData.referenceId = alternativeData.getId();
          } else {
            alternativeMap.put( nodeData.pairId, nodeData.node );
          }
        }
      }
    }
  }

  /**
   * Checks the same four id providers as prepareGraph but returns false instead of throwing, then
   * defers to Z.
   */
  public boolean a( bh graph ) {
    if( graph.if__2( nodeIdKey ) == null )
      return false;
    if( graph.if__2( edgeIdKey ) == null )
      return false;
    if( graph.if__2( nodeLabelIdKey ) == null )
      return false;
    if( graph.if__2( edgeLabelIdKey ) == null )
      return false;
    return Z( graph );
  }

  public y.b.i getNodeSize() {
    return nodeSize;
  }

  public void setNodeSize( y.b.i nodeSize ) {
    this.nodeSize = nodeSize;
  }

  /**
   * True only when y.c.c.k.do__3 accepts the graph and at least one node is marked in the
   * y.c.c.c.a provider; it stops at the first marked node.
   */
  private boolean hasGroupNodes( bh graph ) {
    if( ! y.c.c.k.do__3( graph ) ) {
      return false;
    }
    final y.d.k groups = graph.if__2( y.c.c.c.a );
    for( y.d.e nc = graph.b(); nc.do_(); nc.if_() ) {
      if( groups.if_( nc.c() ) ) {
        return true;
      }
    }
    return false;
  }

  /**
   * Builds the group lookup by input id: nodeToGroupKey maps every node id to its parent's id or
   * null, and groupToNodeKey maps each parent id to the parent's y.c.c.c.do_ value, or null when
   * that provider is absent. Otherwise all three maps are null, which switches grouping off in
   * assignGroupKeys, clearDataKeys, transferGrouping and collectNonDummyEdges, and makes
   * shareGroups false and sharedGroupBonus 0.
   */
  private void initializeKeys() {
    if( mode != MODE_NONE && hasGroupNodes( graph ) ) {
      nodeToGroupKey = new HashMap();
      groupToNodeKey = new HashMap();
      subgraphNodeMap = new HashMap();
      y.c.c.k checker = new y.c.c.k( graph );

      final y.d.k gparent = graph.if__2( y.c.c.c.do_ );
      for( y.d.e nc = graph.b(); nc.do_(); nc.if_() ) {
        Object node = context.getNodeId( nc.c() );
        y_2 parent = checker.for__2( nc.c() );

        Object group = ( parent == null ) ? null : context.getNodeId( parent );
        nodeToGroupKey.put( node, group );
        if( group != null ) {
          y.b.x list = ( gparent == null ) ? null : (y.b.x)gparent.for_( parent );
          groupToNodeKey.put( group, list );
        }
      }
      checker.if__3();
    } else {
      nodeToGroupKey = null;
      groupToNodeKey = null;
      subgraphNodeMap = null;
    }
  }

  /**
   * Milliseconds left of timeLimit. The value can be negative once the limit has passed, for
   * example -1000 after 6000 ms of a 5000 ms limit.
   */
  private long remainingTime() {
    if( timeLimit == Long.MAX_VALUE ) {
      return Long.MAX_VALUE;
    } else {
      return timeLimit - ( System.currentTimeMillis() - startTime );
    }
  }

  private boolean hasTimeLeft() {
    return isWithinLimit( startTime, timeLimit );
  }

  /**
   * Elapsed time must be strictly below the budget, so a budget of zero or less fails at once, and
   * Long.MAX_VALUE never expires.
   */
  private boolean isWithinLimit( long startTime, long timeLimit ) {
    return ( System.currentTimeMillis() - startTime ) < timeLimit;
  }

  /**
   * Node weight for EdgeRouter: the void_() of every Pseudo and Dummy node, plus, for each
   * Isolated proxy, the void_() of the node it references.
   */
  private int countEdgeWeight( bh graph ) {
    int weight = 0;
    for( y.d.e nc = graph.b(); nc.do_(); nc.if_() ) {
      y_2 node = nc.c();
      NodeData data = (NodeData)context.getNodeInfo( node );
      if( data.getType() == NodeData.Pseudo || data.getType() == NodeData.Dummy ) {
        weight += node.void_();
      } else if( data.getType() == NodeData.Isolated ) {
        weight += context.getNode( data.referenceId ).void_();
      }
    }
    return weight;
  }

  /**
   * Counts the group ids both graphs contain at 25 each, capped at factor: 3 shared groups with
   * factor 100 give 75, and 5 give 100. The smaller set is the one iterated.
   */
  private int sharedGroupBonus( y.d.d parent1, y.d.d parent2, int factor ) {
    if( subgraphNodeMap == null ) {
      return 0;
    }
    HashSet set1 = (HashSet)subgraphNodeMap.get( parent1 );
    HashSet set2 = (HashSet)subgraphNodeMap.get( parent2 );
    //count the common groups
    HashSet s1 = ( set1.size() < set2.size() ) ? set1 : set2;
    HashSet s2 = ( set1.size() < set2.size() ) ? set2 : set1;
    int sharedCount = 0;
    for( Iterator si = s1.iterator(); si.hasNext(); ) {
      Object group = si.next();
      if( s2.contains( group ) ) {
        sharedCount++;
      }
    }
    return Math.min( factor, sharedCount * 25 );
  }

  /**
   * Scales a link weight against the joint weight of both graphs: factor 100, weight 3 and
   * parentWeight 6 give 100, and weight 1 gives ceil(33.3) = 34.
   */
  private static int weightedBonus( int weight, int parentWeight, int factor ) {
    return (int)Math.ceil( factor*2.0d*weight/parentWeight );
  }

  //merges graphs with few nodes into adjacent graphs
  private void mergeSmallGraphs( int smallThreshold, long budget ) {
    // Folds graphs whose new__3() is at most smallThreshold into graphs they are connected to
    // through Pseudo nodes. Each neighbour without shared groups is merged with the small graph
    // and laid out with the small graph's nodes as the relaxation. The first merge that fits, with
    // no node within 5 units of those nodes, is kept. A merged graph that is still small joins the
    // work list.
    long start = System.currentTimeMillis();
    ab list = new ab();
    for( Iterator si = nodeList.iterator(); si.hasNext(); ) {
      bh subgraph = (bh)si.next();
      if( subgraph.new__3() > smallThreshold )
        continue;
      list.add( subgraph );
    }
    HashSet smallGraphs = new HashSet( list );
    while( ! list.isEmpty() && isWithinLimit( start, budget ) ) {
      bh subgraph = (bh)list.if__3();
      // Entries already merged away can still come out of list; smallGraphs decides which are
      // still live.
      if( ! smallGraphs.contains( subgraph ) ) continue;

      ab adjacent = new ab();
      final HashSet subgraphNodeSet = new HashSet();
      y.d.e nc = subgraph.b();
      for( ; nc.do_(); nc.if_() ) {
        NodeData adjacencyData = (NodeData)context.getNodeInfo( nc.c() );
        if( adjacencyData.getType() == NodeData.Pseudo ) {
          adjacent.add( context.getNode( adjacencyData.referenceId ).case_() );
        }
        subgraphNodeSet.add( adjacencyData.node );
      }
      for( Iterator li = adjacent.iterator(); li.hasNext(); ) {
        final bh groupGraph = (bh)li.next();
        if( ! shareGroups( groupGraph, subgraph ) ) {
          final x added = new x();
          // subgraphNodeSet doubles as the realizer's shared set. CopyingRealizer adds the copy of
          // each of its nodes, so the predicate below also selects the copies in newGraph.
          final bh newGraph = mergePair( groupGraph, subgraph, subgraphNodeSet, added );
          context.setGraph( newGraph );
          layoutPartial( newGraph, new y.a.d() {
              public boolean if_( Object spec ) {
                return subgraphNodeSet.contains( spec );
              }
            }, context );
          if( isSmallNode( newGraph ) && ! hasOverlaps( newGraph, subgraphNodeSet, 5.0 ) ) {
            disposeGraph( groupGraph, nodeList );
            smallGraphs.remove( groupGraph );
            disposeGraph( subgraph, nodeList );
            smallGraphs.remove( subgraph );
            nodeList.add( newGraph );
            routedNodes.add( newGraph );
            if( newGraph.new__3() <= smallThreshold ) {
              list.add( newGraph );
              smallGraphs.add( newGraph );
            }
            // Ids now resolve to newGraph's elements. The partner nodes that mergeGraphs collected
            // in added were not part of the merged graph and are deleted from the graphs their
            // case_() returns.
            restoreMappings( newGraph );
            for( y.d.e ng = added.f(); ng.do_(); ng.if_() ) {
              y_2 node = ng.c();
              node.case_().if__3( node );
            }
            break;
          }
        }
      }
    }
  }

  /**
   * Overridable layout step for a merge. The default ignores layoutData and passes relaxation to
   * layoutWithBorder, with no port relaxation.
   */
  protected void layoutPartial( bh subGraph, y.d.k relaxation, LayoutData layoutData ) {
    layoutWithBorder( subGraph, relaxation, (y.d.k)null );
  }

  /**
   * Registers every node and edge of graph under its id, so lookups return this graph's elements.
   * This is needed after copies made without registration.
   */
  private void restoreMappings( bh graph ) {
    for( y.d.e nc = graph.b(); nc.do_(); nc.if_() ) {
      NodeData nodeData = (NodeData)context.getNodeInfo( nc.c() );
      context.registerNode( nodeData.node, nodeData.id );
    }
    for( z ec = graph.int__3(); ec.do_(); ec.if_() ) {
      EdgeData edgeData = (EdgeData)context.getEdgeInfo( ec.f() );
      context.registerEdge( edgeData.edge, edgeData.getId() );
    }
  }

  /**
   * Bounds from a5.a over the nodes not matched by skipNodes and the edges matched neither by
   * skipEdges nor at a skipped endpoint. A null filter skips nothing.
   */
  private Rectangle2D calcBounds( bh graph, y.d.k skipNodes, y.d.k skipEdges ) {
    x plainNodes = new x();
    for( y.d.e nc = graph.b(); nc.do_(); nc.if_() ) {
      y_2 node = nc.c();
      if( skipNodes == null || ! skipNodes.if_( node ) ) {
        plainNodes.add( node );
      }
    }
    y.d.a plainEdges = new y.d.a();
    for( z ec = graph.int__3(); ec.do_(); ec.if_() ) {
      y.d.h edge = ec.f();
      if( (skipEdges == null || ! skipEdges.if_( edge )) &&
          (skipNodes == null || !(skipNodes.if_( edge.j() ) || skipNodes.if_( edge.h() ))) ) {
        plainEdges.add( edge );
      }
    }
    return a5.a( graph, plainNodes.f(), plainEdges.c(), true );
  }

  /**
   * Lays a graph out inside a temporary page-sized border node. The border is centred on the
   * bounds of the part not marked by relaxation. Three grouping providers are swapped for wrappers
   * that make the border a group and the parent of every top-level node. y.c.i.b then runs with
   * relaxation under rS and relaxationPorts under rY, after which the original providers return
   * and the border is deleted.
   */
  private void layoutWithBorder( bh graph, y.d.k relaxation, y.d.k relaxationPorts ) {
    Rectangle2D graphBounds = calcBounds( graph, relaxation, relaxationPorts );
    m graphCenter = new m( graphBounds.getCenterX(), graphBounds.getCenterY() );
    //page sized group node that contains all other nodes
    final y_2 borderDummy = graph.try__2();
    graph.a( borderDummy, nodeSize );
    graph.if__9( borderDummy, graphCenter );
    // The current providers are kept, both to restore them afterwards and to answer for every node
    // other than the border.
    final y.d.k origNode2ParentIdDP =
      graph.if__2( y.c.c.c.if_ );
    final y.d.k origNode2IsGroupDP =
      graph.if__2( y.c.c.c.a );
    final y.d.k origNode2IdDP =
      graph.if__2( y.c.c.c.int_ );
    // Marks the border as a group; other nodes keep the original answer, or false when there is no
    // provider.
    graph.a( y.c.c.c.a, new y.a.d() {
        public boolean if_( Object spec ) {
          if( spec == borderDummy )
            return true;
          if( origNode2IsGroupDP != null )
            return origNode2IsGroupDP.if_( spec );
          else
            return false;
        }
    } );
    // The border is its own id; other nodes use the original id, or themselves when there is no
    // provider.
    graph.a( y.c.c.c.int_, new y.a.d() {
      public Object for_( Object spec ) {
        if( spec == borderDummy ) {
          return borderDummy;
        } else {
          if( origNode2IdDP != null )
            return origNode2IdDP.for_( spec );
          else
            return spec;
        }
      }
    } );
    // Nodes without a parent, or all nodes when no parent provider exists, get the border as
    // parent, so the border encloses everything.
    graph.a( y.c.c.c.if_, new y.a.d() {
      public Object for_( Object spec ) {
        if( spec == borderDummy ) {
          return null;
        } else {
          if( origNode2ParentIdDP != null ) {
            Object parentGroup = origNode2ParentIdDP.for_( spec );
            return ( parentGroup == null ) ? borderDummy : parentGroup;
          } else {
            return borderDummy;
          }
        }
      }
    } );

    final y.c.i.b layouter = new y.c.i.b();
    layouter.y( 10 );
    layouter.bg( true );
    layouter.k( (byte) 1 );
    layouter.i( (byte) 2 );
    // Passes the core's a4() when the core is a bf, and -1 otherwise.
    layouter.g( fU() instanceof bf ? ((bf)fU()).a4() : (byte) -1 );

    // Without a relaxation provider, a constant false provider is registered.
    if( relaxation != null ) {
      graph.a( y.c.i.b.rS, relaxation );
    } else {
      graph.a( y.c.i.b.rS, y.a.i.a( Boolean.FALSE ) );
    }
    if( relaxationPorts != null ) {
      graph.a( y.c.i.b.rY, relaxationPorts );
    } else {
      graph.a( y.c.i.b.rY, y.a.i.a( Boolean.FALSE ) );
    }
    layouter.if_( graph );

    // restore the original data providers
    if( origNode2IsGroupDP != null ) {
      // Providers that did not exist before are removed, so they are not left pointing at the
      // border wrappers.
      graph.a( y.c.c.c.a, origNode2IsGroupDP );
    } else {
      graph.int__4( y.c.c.c.a );
    }
    if( origNode2IdDP != null ) {
      graph.a( y.c.c.c.int_, origNode2IdDP );
    } else {
      graph.int__4( y.c.c.c.int_ );
    }
    if( origNode2ParentIdDP != null ) {
      graph.a( y.c.c.c.if_, origNode2ParentIdDP );
    } else {
      graph.int__4( y.c.c.c.if_ );
    }
    graph.int__4( y.c.i.b.rS );
    graph.int__4( y.c.i.b.rY );
    // The border is deleted last, once the layout and the restoration no longer need it.
    graph.if__3( borderDummy );
  }

  /**
   * Overridable routing for the edges that preserveNodes selects, despite its name. When a5.if_ or
   * a5.a accepts the graph, a ba router runs on the selected edges with four temporary nodes added
   * around boundingBox. Otherwise a5.a is called on each selected edge separately.
   */
  protected void routeEdges( bh graph, y.d.k preserveNodes, y.b.k boundingBox ) {
    final y.d.k relaxationSpec = y.a.i.a( preserveNodes );
    boolean containment = a5.if_( graph, relaxationSpec );
    if( containment || a5.a( graph, relaxationSpec ) ) {
      //route the selected edges, dummies around the bounding box keep them inside
      ba nodeMap = new ba();
      nodeMap.bn( true );
      nodeMap.n( (byte) 2 );
      final String edgeSelector = "selectedEdges";
      nodeMap.i( edgeSelector );
      nodeMap.bl( !containment );

      y_2 top = graph.try__2();
      graph.a( top, boundingBox.c, 30.0d );
      graph.if__10( top, boundingBox.f(), boundingBox.g() - 30.0d );

      y_2 bottom = graph.try__2();
      graph.a( bottom, boundingBox.c, 30.0d );
      graph.if__10( bottom, boundingBox.f(), boundingBox.g() + boundingBox.d() );

      y_2 left = graph.try__2();
      graph.a( left, 30.0d, boundingBox.b );
      graph.if__10( left, boundingBox.f() - 30.0d, boundingBox.g() );

      y_2 right = graph.try__2();
      graph.a( right, 30.0d, boundingBox.b );
      graph.if__10( right, boundingBox.f() + boundingBox.c(), boundingBox.g() );

      // The router finds the edges through the key name. The mapping is removed right after
      // routing so it does not stay on the graph.
      graph.a( edgeSelector, preserveNodes );
      nodeMap.if_( graph );
      graph.int__4( edgeSelector );
      //clean up
      graph.if__3( top );
      graph.if__3( bottom );
      graph.if__3( left );
      graph.if__3( right );
    } else {
      for( z ec = graph.int__3(); ec.do_(); ec.if_() ) {
        y.d.h edge = ec.f();
        if( preserveNodes.if_( edge ) ) {
          a5.a( graph, edge );
        }
      }
    }
  }

  //checks whether a node of the given set comes closer than threshold to another node
  private boolean hasOverlaps( bh graph, HashSet relaxation, double threshold ) {
    // Each marked node's bounds are enlarged by threshold on all sides and tested against every
    // other node. With curBounds d 100, f 100, c 30, b 30 and threshold 5, the test box is (95,
    // 95, 40, 40). The first hit returns true.
    for( y.d.e nc = graph.b(); nc.do_(); nc.if_() ) {
      y_2 node = nc.c();
      if( ! relaxation.contains( node ) )
        continue;

      y.b.k curBounds = graph.long__3( node );
      y.b.k targetBounds =
          new y.b.k( curBounds.d - threshold, curBounds.f - threshold,
              curBounds.c + 2 * threshold, curBounds.b + 2 * threshold );
      for( y.d.e tnc = graph.b(); tnc.do_(); tnc.if_() ) {
        y_2 tnode = tnc.c();
        if( tnode != node && y.b.k.a( graph.long__3( tnode ), targetBounds ) ) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * True when the two graphs have a group id in common; mergeSmallGraphs and routeInBudget skip
   * such pairs. Without group handling the result is always false.
   */
  private boolean shareGroups( bh groupGraph, bh adjacencyGraph ) {
    if( subgraphNodeMap == null )
      return false;

    HashSet groups1 = (HashSet)subgraphNodeMap.get( groupGraph );
    HashSet groups2 = (HashSet)subgraphNodeMap.get( adjacencyGraph );
    for( Iterator gi = groups1.iterator(); gi.hasNext(); ) {
      Object group1 = gi.next();
      if( groups2.contains( group1 ) ) {
        return true;
      }
    }
    return false;
  }

  /**
   * Full layout of a graph with the core layouter, either directly or, in incremental mode,
   * through layouter after fU() is handed to its do_.
   */
  private void applyCoreLayout( bh graph ) {
    if( incremental ) {
      getLayouter().do_( fU() );
      getLayouter().if_( graph );
    } else {
      fU().if_( graph );
    }
  }

  /**
   * Merges groups of connected graphs chosen by EdgeRouter within timeBudget. The graphs move into
   * an ab with a handle per graph, so merged graphs can be unlinked and their result appended; the
   * caller's list is cleared and refilled at the end in that order. With ignoreContainedEdges the
   * groups are pairs, and only the smaller graph's nodes are relaxed; otherwise the merged graph
   * gets a full core layout. A result that does not fit is released back to EdgeRouter.
   */
  private void routeInBudget( ArrayList nodeList, long timeBudget,
      boolean ignoreContainedEdges, boolean multiLevel, int minDepth ) {
    long start = System.currentTimeMillis();
    ab newList = new ab( nodeList );
    HashMap list2HandleMap = new HashMap();
    l g = newList.else_();
    while( g != null ) {
      list2HandleMap.put( g.a(), g );
      g = g.do_();
    }
    nodeList.clear();
    // Groups are limited to two graphs for ignoreContainedEdges, because that branch reads exactly
    // two.
    EdgeRouter edgeRouter = new EdgeRouter( newList, multiLevel, ignoreContainedEdges ? 2 : minDepth );
    SubgraphGroup groups;
    while( isWithinLimit( start, timeBudget ) && ( groups = edgeRouter.nextGroup() ) != null ) {
      ArrayList subgraphs = groups.getGraphs();
      x nodes = new x();
      bh subgraph;
      HashSet partialNodes = null;
      if( ignoreContainedEdges ) {
        bh subgraph1 = (bh)subgraphs.get( 0 );
        bh subgraph2 = (bh)subgraphs.get( 1 );
        if( shareGroups( subgraph1, subgraph2 ) ) {
          continue;
        }
        // the nodes of the smaller graph may be moved
        bh lesser = ( subgraph1.o() < subgraph2.o() ) ? subgraph1 : subgraph2;
        // The graph with the smaller o() is chosen. mergeGraphs adds the copies of these nodes to
        // partialNodes, so the relaxation and the overlap check see the merged graph's nodes.
        partialNodes = new HashSet( new x( lesser.b() ) );

        subgraph = mergeGraphs( subgraphs, partialNodes, nodes );
        final HashSet partialNodeSet = partialNodes;
        layoutWithBorder( subgraph, new y.a.d() {
          public boolean if_( Object node ) {
            return partialNodeSet.contains( node );
          }
        }, (y.d.k)null );
      } else {
        subgraph = mergeGraphs( subgraphs, null, nodes );
        applyCoreLayout( subgraph );
      }
      if( isSmallNode( subgraph ) &&
          ( ! ignoreContainedEdges || ! hasOverlaps( subgraph, partialNodes, 5.0d ) ) ) {
        edgeRouter.replace( groups, subgraph );
        restoreMappings( subgraph );
        // Partner nodes reported by mergeGraphs lie outside the merged graph and are deleted from
        // their own graphs.
        for( y.d.e nc = nodes.f(); nc.do_(); nc.if_() ) {
          y_2 node = nc.c();
          node.case_().if__3( node );
        }
        for( Iterator si = subgraphs.iterator(); si.hasNext(); ) {
          bh sg = (bh)si.next();
          // disposeGraph gets null because the graphs are tracked in newList, whose handles are
          // removed here.
          newList.a( (l) list2HandleMap.get( sg ) );
          disposeGraph( sg, null );
        }
        list2HandleMap.put( subgraph, newList.int_( subgraph ) );
      } else {
        // Releasing lets EdgeRouter re-key the members or, in multi-level mode, drop the ones that
        // are already large.
        edgeRouter.release( groups );
      }
    }
    for( l h = newList.else_(); h != null; h = h.do_() ) {
      nodeList.add( (bh)h.a() );
    }
  }

  /**
   * Large means more than 70 percent of the page area, or more than 90 percent of either side. 800
   * by 900 on a 1000 by 1000 page fills 0.72 and is large; 600 by 600 fills 0.36 and is not.
   */
  private boolean isLargeNode( bh layout ) {
    double w = getNodeWidth( layout );
    double h = getNodeHeight( layout );
    double f = ( h*w )/( nodeSize.c*nodeSize.b );
    if( f > 0.7d || w/nodeSize.c > 0.9d || h/nodeSize.b > 0.9d ) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * copyCoordinates also decides whether CopyingRealizer registers the copies under their ids.
   * Split parts use true, so id lookups move to the new graph.
   */
  private bh copySubgraph( bh graph, x nodes, boolean copyCoordinates ) {
    CopyingRealizer realizer = new CopyingRealizer( copyCoordinates );
    ar layoutCopier = new ar( realizer );
    return (bh)layoutCopier.a( graph, nodes.f() );
  }

  /**
   * Copies the whole graph without registering ids; rebuildNodeList registers them only if the
   * copy is kept.
   */
  private bh copyNodeGraph( bh graph ) {
    CopyingRealizer realizer = new CopyingRealizer( false );
    ar layoutCopier = new ar( realizer );
    return (bh)layoutCopier.a( graph );
  }

  private bh copyComponent( y_2 node, ar copier ) {
    return (bh)copier.a( node.case_(), new x( node ).f() );
  }

  //returns the nodes that are no group nodes
  private y.d.e collectNonDummyEdges( bh subgraph ) {
    // Without group handling, every node is returned.
    if( nodeToGroupKey == null ) {
      return subgraph.b();
    }
    x list = new x();
    y.c.c.k checker = new y.c.c.k( subgraph );
    for( y.d.e nc = subgraph.b(); nc.do_(); nc.if_() ) {
      y_2 node = nc.c();
      if( ! checker.do__2( node ) ) {
        list.add( node );
      }
    }
    checker.if__3();
    return list.f();
  }

  private bh mergePair( bh graph1, bh graph2, HashSet surviving, x addedGroups ) {
    ArrayList subgraphs = new ArrayList();
    subgraphs.add( graph1 );
    subgraphs.add( graph2 );
    return mergeGraphs( subgraphs, surviving, addedGroups );
  }

  //replaces the two connector nodes by direct edges between their neighbors
  private y.d.a joinConnectors( y_2 node1, y_2 node2, bh newHost, boolean relaxEdges ) {
    // Joins the two halves of a cut. For each edge at node2, a new edge is added in newHost
    // between the nodes at node1.else_() and node2.else_(), running from newTarget to newSource
    // when node2 is the edge's h(). It takes the old edge's originalId as id, type 0 and the old
    // edge's labels, and is registered only with relaxEdges. Both connectors are then deleted.
    y_2 newSource = node1.else_().c();
    y_2 newTarget = node2.else_().c();
    HashMap resolve2Edge = new HashMap();
    for( z ec = node1.char_(); ec.do_(); ec.if_() ) {
      EdgeData edgeData = (EdgeData)context.getEdgeInfo( ec.f() );
      resolve2Edge.put( edgeData.originalId, edgeData.edge );
    }
    y.d.a routeEdges = new y.d.a();
    for( z ec = node2.char_(); ec.do_(); ec.if_() ) {
      y.d.h original = ec.f();
      y.d.h edge = ( original.h() == node2 ) ? newHost.a( newTarget, newSource ) : newHost.a( newSource, newTarget );
      Object targetOriginalEdge = ( (EdgeData) context.getEdgeInfo( original ) ).originalId;
      context.setEdgeInfo( edge, new EdgeData( edge, targetOriginalEdge, (byte) 0, context ) );
      if( relaxEdges ) {
        context.registerEdge( edge, targetOriginalEdge );
      }
      routeEdges.add( edge );
      y.d.a incidentalEdges = new y.d.a( original );
      y.d.h mapped = (y.d.h)resolve2Edge.get( targetOriginalEdge );
      if( original.h() == node2 ) {
        incidentalEdges.int_( mapped );
      } else {
        incidentalEdges.do_( mapped );
      }
      context.setGraph( newHost );
      copyEdgeLabels( original, edge, context );
    }
    newHost.if__3( node1 );
    newHost.if__3( node2 );
    return routeEdges;
  }

  /**
   * Copies the non-group nodes of all graphs into one and repairs what the splits left behind.
   * Pseudo nodes with equal pairIds are joined with joinConnectors. Dummy and Plain nodes with the
   * same representedId are contracted into the copy with the lowest splitLevel, the first one
   * listed on ties. Returns null for an empty list.
   */
  private bh mergeGraphs( ArrayList nodeList, HashSet allowedIds, x addedGroups ) {
    if( nodeList.isEmpty() ) {
      return null;
    }
    // allowedIds is the realizer's shared set, which receives the copies of its nodes.
    CopyingRealizer realizer = new CopyingRealizer( false, allowedIds );
    ar layoutCopier = new ar( realizer );

    bh sample = (bh)nodeList.get( 0 );
    bh newGraph = (bh)layoutCopier.a( sample, collectNonDummyEdges( sample ) );
    for( int i = 1; i < nodeList.size(); i++ ) {
      bh subgraph = (bh)nodeList.get( i );
      layoutCopier.a( subgraph, collectNonDummyEdges( subgraph ), newGraph );
    }

    HashMap cursorMap = new HashMap(); //pair id -> connector node
    ab starCursors = new ab();
    HashMap host2NodeMap = new HashMap(); //represented id -> nodes
    HashMap node2Node = new HashMap(); //id -> node

    y_2[] nodes = newGraph.r();
    for( int i = 0; i < nodes.length; i++ ) {
      y_2 node = nodes[i];
      NodeData nodeData = ( NodeData ) context.getNodeInfo( node );
      node2Node.put( nodeData.getId(), node );
      // Keyed by representedId, so every copy or connector standing for one input node ends up in
      // one list; starCursors keeps the order in which they were first seen.
      if( ( nodeData.getType() == NodeData.Dummy ) || ( nodeData.getType() == NodeData.Plain ) ) {
        if( host2NodeMap.containsKey( nodeData.representedId ) ) {
          ((x)host2NodeMap.get( nodeData.representedId )).add( node );
        } else {
          host2NodeMap.put( nodeData.representedId, new x( node ) );
          starCursors.add( nodeData.representedId );
        }
      } else if( nodeData.getType() == NodeData.Pseudo ) {
        Object parent = nodeData.pairId;
        y_2 previousStar = (y_2)cursorMap.get( parent );
        // The joined edges are not registered, because relaxEdges is false here.
        if( previousStar != null ) {
          //both connectors of a cut edge are in the merged graph
          joinConnectors( previousStar, node, newGraph, false );
        } else {
          cursorMap.put( parent, node );
        }
      }
    }
    //contract the nodes that represent the same element to the one with the lowest split level
    for( Iterator ci = starCursors.iterator(); ci.hasNext(); ) {
      x workingSet = (x)host2NodeMap.get( ci.next() );
      if( workingSet.size() >= 2 ) {
        NodeData masterData = (NodeData)context.getNodeInfo( workingSet.e() );
        for( y.d.e nc = workingSet.f(); nc.do_(); nc.if_() ) {
          NodeData nodeData = (NodeData)context.getNodeInfo( nc.c() );
          // Only a strictly lower splitLevel replaces the master. The pivot has 0 and connectors
          // from splitByConnectors one more per step; other nodes keep Integer.MAX_VALUE.
          if( nodeData.splitLevel < masterData.splitLevel ) {
            masterData = nodeData;
          }
        }
        y_2 master = masterData.node;
        for( y.d.e nc = workingSet.f(); nc.do_(); nc.if_() ) {
          y_2 node = nc.c();
          if( node != master ) {
            // Edges are re-attached to master with if__4, except those already at master on that
            // end; the node and its remaining edges are deleted afterwards.
            for( z ec = new y.d.a( node.long_() ).c(); ec.do_(); ec.if_() ) {
              y.d.h edge = ec.f();
              if( edge.j() != master ) {
                newGraph.if__4( edge, edge.j(), master );
              }
            }
            for( z ec = new y.d.a( node.byte_() ).c(); ec.do_(); ec.if_() ) {
              y.d.h edge = ec.f();
              if( edge.h() != master ) {
                newGraph.if__4( edge, master, edge.h() );
              }
            }
            newGraph.if__3( node );
            NodeData nodeData = (NodeData)context.getNodeInfo( node );
            // The node's partner through referenceId goes too: it is deleted directly when it is
            // in the merged graph, and otherwise put into addedGroups for the caller to delete.
            y_2 proxy = (y_2)node2Node.get( nodeData.referenceId );
            if( proxy != null ) {
              newGraph.if__3( proxy );
            } else {
              addedGroups.add( context.getNode( nodeData.referenceId ) );
            }
          }
        }
      }
    }
    // Group nodes were left out of the copies, so they are rebuilt for the merged graph.
    assignGroupKeys( newGraph );
    return newGraph;
  }

  //creates group nodes for the groups of the nodes and registers the grouping data providers
  private void assignGroupKeys( bh subgraph ) {
    // Installs fresh grouping providers and creates group nodes. Each node looks up its group by
    // representedId; a group node is made once per group id and queued in turn, so its own parent
    // is found the same way. For a node in group G inside H, G's node is made and queued, then
    // H's, and H, with no parent, ends the chain. The group ids go into subgraphNodeMap for
    // shareGroups and sharedGroupBonus.
    if( nodeToGroupKey == null ) {
      return;
    }
    y.d.i groupMarks = ae.do_();
    subgraph.a( y.c.c.c.a, groupMarks );
    y.d.i parents = ae.do_();
    subgraph.a( y.c.c.c.if_, parents );
    y.d.i groupData = ae.do_();
    subgraph.a( y.c.c.c.do_, groupData );
    // On this graph, ids are the nodes themselves.
    subgraph.a( y.c.c.c.int_, new y.a.d() {
      public Object for_( Object o ) {
        return o;
      }
    } );
    HashMap groupNodes = new HashMap();
    HashSet groups = new HashSet();
    subgraphNodeMap.put( subgraph, groups );
    x pending = new x( subgraph.b() );
    while( ! pending.isEmpty() ) {
      y_2 node = pending.g();
      NodeData nodeData = (NodeData)context.getNodeInfo( node );
      // Outside MODE_FULL, connectors, proxies and bundle nodes stay at top level.
      if( mode != MODE_FULL && nodeData.getType() != NodeData.Plain && nodeData.getType() != NodeData.Group ) {
        continue;
      }
      Object groupId = nodeToGroupKey.get( nodeData.representedId );
      if( groupId == null ) {
        continue;
      }
      y_2 groupNode = (y_2)groupNodes.get( groupId );
      if( groupNode == null ) {
        groupNode = createGroupNode( subgraph, context.getOriginalNode( groupId ) );
        groups.add( groupId );
        groupNodes.put( groupId, groupNode );
        groupData.a( groupNode, groupToNodeKey.get( groupId ) );
        groupMarks.a( groupNode, true );
      }
      parents.a( node, groupNode );
      pending.add( groupNode );
    }
  }

  private void copyGrouping( bh target, bh source1, bh source2 ) {
    transferGrouping( source1, target );
    transferGrouping( source2, target );
  }

  private void transferGrouping( bh source, bh target ) {
    // Copies grouping from source onto the nodes of target that have the same NodeData id,
    // creating target's providers when it has none. target's group ids are extended with source's,
    // or target takes source's set when it has none. Nothing happens without group handling or
    // when source has no grouping.
    if( nodeToGroupKey != null && y.c.c.k.do__3( source ) ) {
      y.d.i groupMarks;
      y.d.i parents;
      y.d.i groupData;
      if( y.c.c.k.do__3( target ) ) {
        groupMarks = (y.d.i)target.if__2( y.c.c.c.a );
        parents = (y.d.i)target.if__2( y.c.c.c.if_ );
        groupData = (y.d.i)target.if__2( y.c.c.c.do_ );
      } else {
        groupMarks = ae.do_();
        target.a( y.c.c.c.a, groupMarks );
        parents = ae.do_();
        target.a( y.c.c.c.if_, parents );
        groupData = ae.do_();
        target.a( y.c.c.c.do_, groupData );
        target.a( y.c.c.c.int_, new y.a.d() {
          public Object for_( Object o ) {
            return o;
          }
        } );
      }
      HashSet groups = (HashSet)subgraphNodeMap.get( source );
      if( subgraphNodeMap.containsKey( target ) ) {
        ((HashSet)subgraphNodeMap.get( target )).addAll( groups );
      } else {
        subgraphNodeMap.put( target, groups );
      }
      // Ids index target's nodes through the records CopyingRealizer gave each copy.
      HashMap nodeById = new HashMap();
      for( y.d.e nc = target.b(); nc.do_(); nc.if_() ) {
        NodeData nodeData = (NodeData)context.getNodeInfo( nc.c() );
        nodeById.put( nodeData.getId(), nodeData.node );
      }
      y.d.k sourceGroupMarks = source.if__2( y.c.c.c.a );
      y.d.k sourceParents = source.if__2( y.c.c.c.if_ );
      y.d.k sourceGroupData = source.if__2( y.c.c.c.do_ );
      for( y.d.e nc = source.b(); nc.do_(); nc.if_() ) {
        y_2 node = nc.c();
        y_2 copy = (y_2)nodeById.get( context.getNodeInfo( node ).getId() );
        boolean isGroup = sourceGroupMarks.if_( node );
        groupMarks.a( copy, isGroup );
        if( isGroup && sourceGroupData != null ) {
          groupData.a( copy, sourceGroupData.for_( node ) );
        }
        y_2 parent = (y_2)sourceParents.for_( node );
        if( parent != null ) {
          parents.a( copy, (y_2)nodeById.get( context.getNodeInfo( parent ).getId() ) );
        }
      }
    }
  }

  //removes the group nodes and the grouping data providers
  private void clearDataKeys( bh subgraph ) {
    // Used before splitting so group nodes are not copied into the parts; assignGroupKeys builds
    // them again for each part.
    if( nodeToGroupKey == null ) {
      return;
    }
    y.c.c.k checker = new y.c.c.k( subgraph );
    for( y.d.e nc = subgraph.b(); nc.do_(); nc.if_() ) {
      y_2 node = nc.c();
      if( checker.do__2( node ) ) {
        subgraph.if__3( node );
      }
    }
    checker.if__3();
    subgraph.int__4( y.c.c.c.a );
    subgraph.int__4( y.c.c.c.do_ );
    subgraph.int__4( y.c.c.c.if_ );
    subgraph.int__4( y.c.c.c.int_ );
  }

  //bundles the edges that lead out of the subgraph and are equal by ParallelEdgeKey
  private void mergeParallelEdges( bh subgraph ) {
    // Bundles, for each node of subgraph, the input edges that lead to nodes outside it. Edges are
    // grouped by ParallelEdgeKey in the order the keys first appear. Each group gets one Pseudo
    // bundle node for the first edge's far end, and one bundled edge per input edge between that
    // bundle node and the node.
    HashSet ids = new HashSet();
    for( y.d.e nc = subgraph.b(); nc.do_(); nc.if_() ) {
      Object id = context.getNodeId( nc.c() );
      if( id != null ) {
        ids.add( id );
      }
    }
    for( y.d.e nc = subgraph.b(); nc.do_(); nc.if_() ) {
      NodeData nodeData = (NodeData)context.getNodeInfo( nc.c() );
      y_2 original = context.getOriginalNode( nodeData.getId() );
      if( original != null ) {
        ab keys = new ab();
        HashMap bundles = new HashMap();
        for( z ec = original.char_(); ec.do_(); ec.if_() ) {
          y.d.h edge = ec.f();
          // ids holds the ids of all nodes in the subgraph, so only edges whose other end is
          // absent are bundled.
          if( ! ids.contains( context.getNodeId( edge.for_( original ) ) ) ) {
            ParallelEdgeKey key = new ParallelEdgeKey( edge );
            if( ! bundles.containsKey( key ) ) {
              keys.add( key );
              bundles.put( key, new y.d.a() );
            }
            ((y.d.a)bundles.get( key )).add( edge );
          }
        }
        for( Object key : keys ) {
          y.d.a bundle = (y.d.a)bundles.get( key );
          y.d.h first = bundle.b();
          y_2 opposite = first.h() == original ? first.j() : first.h();
          y_2 bundleNode = createBundleNode( subgraph, bundle, opposite );
          for( z ec = bundle.c(); ec.do_(); ec.if_() ) {
            y.d.h edge = ec.f();
            // useSpec tells the strategy whether the input node was the edge's h().
            createBundledEdge( subgraph, bundleNode, nodeData.node, edge, edge.h() == original );
          }
        }
      }
    }
  }

  //graph -> summed weight of the connections to it
  private HashMap countNodeWeights( y.d.d subgraph ) {
    // For each neighbouring graph, sums the weight of this graph's links to it, found through each
    // node's referenceId and weighted as in countEdgeWeight. Nodes whose reference does not
    // resolve are skipped.
    HashMap weights = new HashMap();
    for( y.d.e nc = subgraph.b(); nc.do_(); nc.if_() ) {
      y_2 node = nc.c();
      NodeData nodeData = (NodeData)context.getNodeInfo( node );
      y_2 partner = context.getNode( nodeData.referenceId );
      if( partner != null ) {
        y.d.d partnerGraph = partner.case_();
        int weight = weights.containsKey( partnerGraph ) ? ((Integer)weights.get( partnerGraph )).intValue() : 0;
        if( nodeData.getType() == NodeData.Pseudo || nodeData.getType() == NodeData.Dummy ) {
          weight += node.void_();
        } else if( nodeData.getType() == NodeData.Isolated ) {
          weight += partner.void_();
        }
        weights.put( partnerGraph, new Integer( weight ) );
      }
    }
    return weights;
  }

  /**
   * Moves locally stored provider values from a source element to its copy. Keys in sharedKeys and
   * providers that are not a DelegatingMapping are skipped. The target's provider is cast to
   * DelegatingMapping, which CopyingRealizer installs for every non-shared key.
   */
  static void copyDataProviders( Object source, Object target ) {
    Object[] keys = asGraphElement( source ).a();
    for( int i = 0; i < keys.length; i++ ) {
      if( sharedKeys.contains( keys[i] ) ) {
        continue;
      }
      y.d.k originalDP = asGraphElement( source ).if__2( keys[i] );
      if( !(originalDP instanceof DelegatingMapping) )
        continue;
      Object val = ((DelegatingMapping) originalDP).getLocalValue( source );
      if( val != null ) {
        DelegatingMapping mapping = (DelegatingMapping) asGraphElement( target ).if__2( keys[i] );
        mapping.a( target, val );
      }
    }
  }

  /**
   * Returns node.case_() or edge.n(), whose provider keys copyDataProviders reads, and null for
   * any other object.
   */
  private static y.d.d asGraphElement( Object elem ) {
    if( elem instanceof y_2 ) {
      return ((y_2)elem).case_();
    } else if( elem instanceof y.d.h ) {
      return ((y.d.h)elem).n();
    }
    return null;
  }

  /**
   * Copy hooks that give every copied node, edge and label a record carrying the source's id and
   * fields, and that wrap the graph's non-shared providers.
   */
  private class CopyingRealizer extends aw {
    private boolean copyCoordinates;
    private HashSet sharedNodes;

    public CopyingRealizer( boolean copyCoordinates ) {
      this( copyCoordinates, null );
    }

    public CopyingRealizer( boolean copyCoordinates, HashSet sharedNodes ) {
      this.copyCoordinates = copyCoordinates;
      this.sharedNodes = sharedNodes;
    }

    public y_2 a( y.d.d targetGraph, y_2 sourceNode ) {
      y_2 targetNode = super.a( targetGraph, sourceNode );
      // Copies of shared nodes join the set, so predicates built from it also match the copies.
      if( sharedNodes != null && sharedNodes.contains( sourceNode ) ) {
        sharedNodes.add( targetNode );
      }
      NodeInfo oldNodeData = context.getNodeInfo( sourceNode );
      context.setNodeInfo( targetNode, new NodeData( targetNode, oldNodeData ) );
      // Registration moves id lookups to the copy; without it, the source element stays
      // registered.
      if( copyCoordinates ) {
        context.registerNode( targetNode, oldNodeData.getId() );
      }
      // Local values set on the source element would otherwise be lost, because reads on the copy
      // resolve to the input element.
      copyDataProviders( sourceNode, targetNode );
      return targetNode;
    }

    /**
     * Node labels get a BendData with the old label's id.
     */
    protected am a( am portLabel ) {
      am newPortLabel = super.a( portLabel );

      BendInfo oldBendData = context.getNodeLabelInfo( portLabel );
      context.setNodeLabelInfo( newPortLabel, new BendData( newPortLabel, oldBendData ) );
      return newPortLabel;
    }

    protected i_2 a( i_2 oldLabel ) {
      i_2 newLabel = super.a( oldLabel );
      LabelInfo oldLabelData = context.getEdgeLabelInfo( oldLabel );
      context.setEdgeLabelInfo( newLabel, new LabelData( newLabel, oldLabelData ) );
      return newLabel;
    }

    public y.d.h a( y.d.d g, y_2 s, y_2 t, y.d.h oldEdge ) {
      y.d.h newEdge = super.a( g, s, t, oldEdge );

      EdgeInfo oldData = context.getEdgeInfo( oldEdge );
      context.setEdgeInfo( newEdge, new EdgeData( newEdge, oldData ) );
      if( copyCoordinates ) {
        context.registerEdge( newEdge, oldData.getId() );
      }
      copyDataProviders( oldEdge, newEdge );
      return newEdge;
    }

    /**
     * Every non-shared provider of source is wrapped, so values can be written per copied element
     * while reads of unset elements go to the input provider.
     */
    public void a( y.d.d source, y.d.d target ) {
      super.a( source, target );
      //wrap the data providers that are not shared so that values can be set on the copy
      Object[] keys = source.a();
      for( int i = 0; i < keys.length; i++ ) {
        if( sharedKeys.contains( keys[i] ) ) {
          continue;
        }
        y.d.k originalDP = source.if__2( keys[i] );
        target.a( keys[i], new DelegatingMapping( originalDP ) );
      }
    }
  }

  //groups the subgraphs into pairs or small clusters that are tried to be merged
  private class EdgeRouter {
    private final y.a.a.c edgeQueue;
    private final y.d.d pairGraph;
    /**
     * True for the multi-level run; release then drops graphs that isLargeNode reports as large.
     */
    private final boolean removeLargeGraphs;
    private final int maxGroupSize;
    private y.d.i graphMap;
    private y.d.i weightMap;
    /**
     * Set only when keepEdgeOrder is true, keyed by each pair node's void_().
     */
    private y.a.a.c nodeQueue;
    private y_2 current;
    private y.d.j edgeWeights;

    EdgeRouter( ab list, boolean removeLargeGraphs, int maxGroupSize ) {
      y.d.j priorities = ae.if__6();
      // Sized for n squared entries, which is more than the at most n(n-1)/2 pair edges.
      this.edgeQueue = new y.a.a.c( list.size()*list.size(), priorities, priorities );
      this.removeLargeGraphs = removeLargeGraphs;
      this.pairGraph = buildGraph( list );
      this.maxGroupSize = maxGroupSize;
      if( keepEdgeOrder ) {
        y.d.i degreeMap = ae.do_();
        // current starts with the first node taken from nodeQueue.
        this.nodeQueue = new y.a.a.c( pairGraph.o(), degreeMap, degreeMap );
        for( y.d.e nc = pairGraph.b(); nc.do_(); nc.if_() ) {
          y_2 node = nc.c();
          nodeQueue.for_( node, node.void_() );
        }
        current = (y_2)nodeQueue.a();
      }
    }

    public int getMaxGroupSize() {
      return this.maxGroupSize;
    }

    //one node per subgraph, edges between subgraphs that are connected or share groups
    private y.d.d buildGraph( ab layouts ) {
      // Adds one node per graph, weighted by countEdgeWeight, then an edge for each pair i < j
      // that has a direct link or a shared group. The link weight comes from graph1's
      // countNodeWeights only, and edgeWeights keeps it for later merges.
      y.d.d newGraph = new y.d.d();
      graphMap = ae.do_();
      weightMap = ae.do_();
      for( y.d.g ec = layouts.a(); ec.do_(); ec.if_() ) {
        bh layout = (bh)ec.for_();
        y_2 node = newGraph.try__2();
        graphMap.a( node, layout );
        weightMap.a( node, countEdgeWeight( layout ) );
      }
      y_2[] nodes = newGraph.r();
      edgeWeights = ae.if__6();
      for( int i = 0; i < nodes.length-1; i++ ) {
        y.d.d graph1 = (y.d.d) graphMap.for_( nodes[i] );
        HashMap groupWeights = countNodeWeights( graph1 );
        for( int j = i+1; j < nodes.length; j++ ) {
          y.d.d graph2 = (y.d.d) graphMap.for_( nodes[j] );
          boolean directAdjacency = groupWeights.containsKey( graph2 );
          int baseScore =
            (directAdjacency ? ((Integer)groupWeights.get( graph2 )).intValue() : 0);
          int indirectAdjacency = sharedGroupBonus( graph1, graph2, PAIR_SCALE );
          if( baseScore > 0 || indirectAdjacency > 0 ) {
            y.d.h edge = newGraph.a( nodes[i], nodes[j] );
            edgeWeights.a( edge, baseScore );
            setScore( edge, SCORE_MAX - ( weightedBonus( baseScore, weightMap.a( edge.j() ) + weightMap.a( edge.h() ),
                PAIR_CAP ) + indirectAdjacency ) );
          }
        }
      }
      return newGraph;
    }

    /**
     * Called when the merged group did not fit; the members stay in pairGraph for other groups.
     */
    public void release( SubgraphGroup group ) {
      y.d.e nc = group.getNodes().f();
      for( ; nc.do_(); nc.if_() ) {
        y_2 groupNode = nc.c();
        final bh subgraph = (bh)graphMap.for_( groupNode );
        if( removeLargeGraphs && isLargeNode( subgraph ) ) {
          removeNode( groupNode );
        } else if( nodeQueue.do__2( groupNode ) ) {
          // Re-keyed with the current void_(), which changed as nextGroup took edges out.
          nodeQueue.a( groupNode, groupNode.void_() );
        }
      }
    }

    /**
     * Updates the priority of an edge already queued, and inserts the edge otherwise.
     */
    public void setScore( y.d.h edge, int score ) {
      if( edgeQueue.do__2( edge ) ) {
        edgeQueue.a( edge, score );
      } else {
        edgeQueue.for_( edge, score );
      }
    }

    /**
     * Picks the next graphs to merge, or returns null once pairGraph.case__3() is 0.
     */
    public SubgraphGroup nextGroup() {
      if( pairGraph.case__3() == 0 ) {
        return null;
      }
      // Without keepEdgeOrder, each group is the two ends of the edge polled from edgeQueue.
      if( !keepEdgeOrder ) {
        y.d.h edge = (y.d.h)edgeQueue.a();
        return new SubgraphGroup( edge, graphMap );
      }
      // skip the nodes that are removed or have no edges left
      while( ! ( pairGraph.char__2( current ) && current.void_() != 0 ) ) {
        if( nodeQueue.do__2( current ) ) {
          pairGraph.if__3( current );
          nodeQueue.a( current );
        }
        current = (y_2)nodeQueue.a();
      }

      // collect neighbors breadth first until the group is full
      x group = new x();
      // Grows a group breadth first from current. Each node's edges, in sortedEdges order, add
      // their unvisited endpoint, and each edge used leaves edgeQueue and is taken out with
      // byte__3. With maxGroupSize 2 the group is current plus its first neighbour. The loop stops
      // early when the frontier grid runs empty.
      HashSet allowedNodes = new HashSet();

      group.add( current );
      allowedNodes.add( current );
      int forwardCounter = 1;
      x grid = new x();
      while( forwardCounter < maxGroupSize ) {
        y.d.a edges = sortedEdges( current );
        for( z ec = edges.c(); ec.do_() && forwardCounter < maxGroupSize; ec.if_() ) {
          y.d.h edge = ec.f();
          if( ! allowedNodes.contains( edge.j() ) ) {
            forwardCounter++;
            group.add( edge.j() );
            allowedNodes.add( edge.j() );
            grid.add( edge.j() );
            edgeQueue.a( edge );
            pairGraph.byte__3( edge );
          } else if( ! allowedNodes.contains( edge.h() ) ) {
            forwardCounter++;
            group.add( edge.h() );
            allowedNodes.add( edge.h() );
            grid.add( edge.h() );
            edgeQueue.a( edge );
            pairGraph.byte__3( edge );
          }
        }
        if( forwardCounter < maxGroupSize ) {
          if( grid.isEmpty() ) {
            break;
          } else {
            current = grid.g();
          }
        }
      }
      return new SubgraphGroup( group, allowedNodes, graphMap );
    }

    //edges of the node in descending order of their priority
    private y.d.a sortedEdges( y_2 node ) {
      y.d.a out = new y.d.a( node.char_() );
      out.a( new Comparator() {
          public int compare( Object o1, Object o2 ) {
            int priority1 = edgeQueue.if__3( o1 );
            return w.a( edgeQueue.if__3( o2 ), priority1 );
          }
        } );
      return out;
    }

    //replaces the nodes of the group by one node for the merged graph
    public y_2 replace( SubgraphGroup group, bh parent ) {
      // Adds one pair node for the merged graph, weighted by getWeight, and moves each edge
      // leaving the group to it. If the new node already has an edge to the same neighbour, the
      // weights are summed on that edge and it is rescored; otherwise the edge itself is rescored
      // and re-attached. The members are then removed, and current becomes the new node, so the
      // next group grows from the merged graph.
      y_2 newPseudo = pairGraph.try__2();
      graphMap.a( newPseudo, parent );
      int weight = group.getWeight( weightMap, edgeWeights );
      weightMap.a( newPseudo, weight );
      y.d.e nodes = group.getNodes().f();
      for( ; nodes.do_(); nodes.if_() ) {
        y_2 groupNode = nodes.c();
        y.d.a edges = new y.d.a( groupNode.char_() );
        for( z ec = edges.c(); ec.do_(); ec.if_() ) {
          y.d.h edge = ec.f();
          y_2 targetNode = edge.for_( groupNode );
          if( group.contains( targetNode ) ) {
            continue;
          }
          y.d.d targetGraph = ( y.d.d ) graphMap.for_( targetNode );

          y.d.h targetEdge = newPseudo.do__2( targetNode );
          int targetWeight = weightMap.a( targetNode ) + weight;
          if( targetEdge != null ) {
            int trimmed = edgeWeights.a( edge ) + edgeWeights.a( targetEdge );
            edgeWeights.a( targetEdge, trimmed );
            setScore( targetEdge, SCORE_MAX - ( weightedBonus( trimmed, targetWeight, PAIR_CAP )
                + sharedGroupBonus( parent, targetGraph, PAIR_SCALE ) ) );
          } else {
            setScore( edge, SCORE_MAX - ( weightedBonus( edgeWeights.a( edge ), targetWeight, PAIR_CAP )
                + sharedGroupBonus( parent, targetGraph, PAIR_SCALE ) ) );
            pairGraph.if__4( edge, targetNode, newPseudo );
          }
        }
        removeNode( groupNode );
      }
      current = newPseudo;
      return newPseudo;
    }

    /**
     * Takes the node out of both queues before deleting it, so no queue keeps a deleted node or
     * edge.
     */
    private void removeNode( y_2 node ) {
      z allEdges = node.char_();
      for( ; allEdges.do_(); allEdges.if_() ) {
        edgeQueue.a( allEdges.f() );
      }
      if( keepEdgeOrder && nodeQueue.do__2( node ) ) {
        nodeQueue.a( node );
      }
      pairGraph.if__3( node );
    }
  }

  /**
   * The graphs picked by EdgeRouter, held as pair-graph nodes plus a set for membership tests.
   */
  private class SubgraphGroup {
    private final x nodes;
    private final y.d.k graphMap;
    private final HashSet nodeSet;

    private SubgraphGroup( y.d.h edge, y.d.k parentSubgraphs ) {
      this.graphMap = parentSubgraphs;
      nodes = new x( edge.j() );
      nodes.add( edge.h() );
      nodeSet = new HashSet( nodes );
    }

    private SubgraphGroup( x nodes, HashSet nodeSet, y.d.k refSubgraphs ) {
      this.graphMap = refSubgraphs;
      this.nodes = nodes;
      this.nodeSet = nodeSet;
    }

    private boolean contains( y_2 node ) {
      return nodeSet.contains( node );
    }

    /**
     * Returns the graphs in node order; the edge constructor puts edge.j() first, which
     * routeInBudget reads as index 0.
     */
    private ArrayList getGraphs() {
      ArrayList parentGrahps = new ArrayList();
      y.d.e nc = nodes.f();
      for( ; nc.do_(); nc.if_() ) {
        parentGrahps.add( graphMap.for_( nc.c() ) );
      }
      return parentGrahps;
    }

    private x getNodes() {
      return nodes;
    }

    private y.d.a getInnerEdges() {
      y.d.a originalEdges = new y.d.a();
      y.d.e nc = nodes.f();
      for( ; nc.do_(); nc.if_() ) {
        y_2 node = nc.c();
        for( z ec = node.byte_(); ec.do_(); ec.if_() ) {
          y.d.h edge = ec.f();
          if( nodeSet.contains( edge.h() ) ) {
            originalEdges.add( edge );
          }
        }
      }
      return originalEdges;
    }

    /**
     * Sum of the member weights minus twice each inner edge weight: members of weight 4 and 6
     * joined by weight 3 give 4.
     */
    private int getWeight( y.d.i costMap, y.d.j scoreMap ) {
      int totalCost = 0;
      y.d.e nc = nodes.f();
      for( ; nc.do_(); nc.if_() ) {
        totalCost += costMap.a( nc.c() );
      }
      z ec = getInnerEdges().c();
      for( ; ec.do_(); ec.if_() ) {
        // edges inside the group no longer count
        totalCost -= 2*scoreMap.a( ec.f() );
      }
      return totalCost;
    }
  }

  /**
   * Record per node. In this class createConnectorNode makes Dummy nodes, createProxyNode
   * Isolated, createBundleNode Pseudo and createGroupNode Group; Plain comes only from the
   * constructor taking a boolean, or from copies.
   */
  static class NodeData implements NodeInfo {
    static final byte Plain = 0;
    static final byte Group = 1;
    static final byte Dummy = 2;
    static final byte Isolated = 3;
    static final byte Pseudo = 4;

    private byte type;
    private y_2 node;
    /**
     * Links proxies with their connectors and the two Pseudo nodes of a pair; resolved through
     * context.getNode.
     */
    private Object referenceId = null;
    private Object id;

    /**
     * -1 until rebuildNodeList writes the page index.
     */
    private int pageNo = -1;

    /**
     * Id of the input node this node stands for. mergeGraphs contracts Dummy and Plain nodes by
     * it, and assignGroupKeys finds groups by it.
     */
    private Object representedId = null;
    /**
     * Equal for the two Pseudo nodes on both sides of a cut; renumberGroups pairs them by it.
     */
    private Object pairId = null;
    /**
     * Integer.MAX_VALUE until a split sets it; the lowest value wins when copies are contracted.
     */
    private int splitLevel = Integer.MAX_VALUE;
    /**
     * Nodes with a clusterId are collected per cluster in collectNodes and first merged together
     * with the other graphs of that cluster.
     */
    private Object clusterId = null;

    private LayoutData context;

    /**
     * Used by createProxyNode to set referenceId and type.
     */
    NodeData( y_2 node, Object spec, Object parentSpec,
              byte type, LayoutData context ) {
      this.node = node;
      this.id = spec;
      this.referenceId = parentSpec;
      this.type = type;
      this.context = context;
    }

    /**
     * Used by createConnectorNode; it also sets representedId.
     */
    NodeData( y_2 node, Object spec, Object parentSpec, Object clusterSpec,
              byte type, LayoutData context ) {
      this.node = node;
      this.id = spec;
      this.referenceId = parentSpec;
      this.representedId = clusterSpec;
      this.type = type;
      this.context = context;
    }

    /**
     * Makes Pseudo nodes for createBundleNode, with pairId and representedId.
     */
    NodeData( y_2 node, Object spec,
              Object parentSpec, Object clusterSpec, LayoutData context ) {
      this.node = node;
      this.id = spec;
      this.pairId = parentSpec;
      this.representedId = clusterSpec;
      this.type = Pseudo;
      this.context = context;
    }

    /**
     * Sets id and representedId to spec, takes clusterId, and chooses Plain or Group from the
     * flag.
     */
    NodeData( y_2 node, Object spec, boolean group,
              Object parentSpec, LayoutData context ) {
      this.node = node;
      this.id = spec;
      this.representedId = spec;
      this.clusterId = parentSpec;
      this.context = context;
      if( group ) {
        type = Group;
      } else {
        type = Plain;
      }
    }

    /**
     * Group nodes: representedId is the group whose own parent assignGroupKeys looks up.
     */
    NodeData( y_2 node, Object spec, Object clusterSpec, LayoutData context ) {
      this.node = node;
      this.id = spec;
      this.representedId = clusterSpec;
      this.type = Group;
      this.context = context;
    }

    /**
     * Record for a copied node: every field except node is taken over, so id, links, page and
     * split level survive copying.
     */
    NodeData( y_2 newNode, NodeInfo parent ) {
      NodeData otherData = (NodeData)parent;
      node = newNode;
      id = otherData.id;
      clusterId = otherData.clusterId;

      type = otherData.type;
      pairId = otherData.pairId;

      referenceId = otherData.referenceId;
      pageNo = otherData.pageNo;
      splitLevel = otherData.splitLevel;
      representedId = otherData.representedId;

      context = otherData.context;
    }

    public y_2 getRepresentedNode() {
      return context.getOriginalNode( representedId );
    }

    public int getPageNo() {
      return pageNo;
    }

    public byte getType() {
      return type;
    }

    public Object getId() {
      return id;
    }

    public y_2 getReferencingNode() {
      return context.getNode( referenceId );
    }
  }

  /**
   * Record per edge. Type 0 marks edges made by joinConnectors, 1 bundled edges and 2 connector
   * edges; redirected and copied edges keep the type of the record they copy.
   */
  static class EdgeData implements EdgeInfo {
    private y.d.h edge;
    private Object id;
    private Object originalId = null;
    private byte type;

    private LayoutData context;

    EdgeData( y.d.h edge, Object spec, byte categorizer, LayoutData context ) {
      this.edge = edge;
      this.id = spec;
      this.type = categorizer;
      this.context = context;
    }

    EdgeData( y.d.h edge, Object spec, Object parentSpec, LayoutData context ) {
      this.edge = edge;
      this.id = spec;
      this.originalId = parentSpec;
      this.context = context;
      this.type = 1;
    }

    /**
     * Copy that keeps id, type and originalId for a copied or redirected edge.
     */
    EdgeData( y.d.h edge, EdgeInfo parent ) {
      EdgeData otherData = (EdgeData)parent;
      this.edge = edge;
      id = otherData.id;
      type = otherData.type;
      context = otherData.context;
      originalId = otherData.originalId;
    }

    public byte getType() {
      return type;
    }

    public Object getId() {
      return id;
    }

    public y.d.h getOriginalEdge() {
      return context.getOriginalEdge( originalId );
    }
  }

  /**
   * Id record for node labels, which CopyingRealizer creates for each copied label.
   */
  static class BendData implements BendInfo {
    private final am label;
    private final Object id;

    BendData( am label, Object spec ) {
      this.label = label;
      id = spec;
    }

    BendData( am label, BendInfo parent ) {
      this( label, parent.getId() );
    }

    public Object getId() {
      return id;
    }
  }

  /**
   * Id record for edge labels; copies keep the old label's id.
   */
  static class LabelData implements LabelInfo {
    private i_2 label;
    private Object id;

    LabelData( i_2 label, Object spec ) {
      this.label = label;
      id = spec;
    }

    LabelData( i_2 label, LabelInfo parent ) {
      this.id = parent.getId();
      this.label = label;
    }

    public Object getId() {
      return id;
    }
  }

  /**
   * Bundle key for an input edge. equals and hashCode read flags on every call, so changing flags
   * while keys sit in a HashMap would break lookups.
   */
  private class ParallelEdgeKey {
    private Object type;
    private y.d.h edge;

    public ParallelEdgeKey( y.d.h edge ) {
      this.edge = edge;
      y.d.k edgeTypeDP = edge.n().if__2( edgeTypeKey );
      this.type = edgeTypeDP != null ? edgeTypeDP.for_( edge ) : null;
    }

    public boolean equals( Object o ) {
      if( this == o ) return true;
      if( o == null || getClass() != o.getClass() ) return false;
      ParallelEdgeKey that = (ParallelEdgeKey) o;
      y_2 source = that.edge.j();
      y_2 target = that.edge.h();
      if( (flags & FLAG_ORNDERED_ENDPOINTS) != 0 ) {
        if( source != edge.j() || target != edge.h() ) return false;
      } else {
        if( (source != edge.j() || target != edge.h()) && (source != edge.h() || target != edge.j()) ) return false;
      }
      if( (flags & FLAG_MATCH_DATA) != 0 ) {
        if( type != null ? !type.equals( that.type ) : that.type != null ) return false;
      }
      if( (flags & FLAG_MATCH_TYPE) != 0 ) {
        if( edge != null ? !edge.equals( that.edge ) : that.edge != null ) return false;
      }
      return true;
    }

    public int hashCode() {
      int endPoints;
      if( (flags & FLAG_ORNDERED_ENDPOINTS) != 0 ) {
        endPoints = edge.j().hashCode();
        endPoints = 31*endPoints + edge.h().hashCode();
      } else {
        // Without ordered endpoints, the endpoint with the smaller e() is hashed first, so an edge
        // and its reverse hash alike, matching equals.
        boolean sourceLevel = (edge.j().e() < edge.h().e());
        endPoints = sourceLevel ? edge.j().hashCode() : edge.h().hashCode();
        endPoints = 31*endPoints + (sourceLevel ? edge.h().hashCode() : edge.j().hashCode());
      }
      int result = endPoints;
      result = 31*result + ( type != null && (flags & FLAG_MATCH_DATA) != 0 ? type.hashCode() : 0 );
      result = 31*result + ( edge != null && (flags & FLAG_MATCH_TYPE) != 0 ? edge.hashCode() : 0 );
      return result;
    }
  }

  //data provider of a copied graph; values set on it are stored locally, others are read
  //from the original provider using the element of the original graph
  class DelegatingMapping implements y.d.k, y.d.f {
    /**
     * Reads prefer a non-null local value; otherwise the element is mapped to its input element
     * and the wrapped provider answers. Writes always go to the local values.
     */
    private y.d.m localValues;
    private final y.d.k delegate;
    /**
     * Captures the context of the run that created the copy, so reads still work after
     * prepareGraph clears the field.
     */
    private final LayoutData layoutContext = MultiPageLayouter.this.context;

    DelegatingMapping( y.d.k provider ) {
      // Wrapping a wrapper reuses its delegate, so every level reads the input provider directly.
      // The old wrapper's local values are not taken over here.
      if( provider instanceof DelegatingMapping ) {
        delegate = ((DelegatingMapping) provider).delegate;
      } else {
        delegate = provider;
        this.localValues = null;
      }
    }

    Object getLocalValue( Object key ) {
      if( localValues == null ) {
        return null;
      }
      return localValues.for_( key );
    }

    public void a( Object dataHolder, boolean value ) {
      if( localValues == null ) localValues = ae.a();
      localValues.a( dataHolder, value );
    }

    public void a( Object dataHolder, int value ) {
      if( localValues == null ) localValues = ae.a();
      localValues.a( dataHolder, value );
    }

    public void a( Object dataHolder, double value ) {
      if( localValues == null ) localValues = ae.a();
      localValues.a( dataHolder, value );
    }

    public void a( Object dataHolder, Object value ) {
      if( localValues == null ) localValues = ae.a();
      localValues.a( dataHolder, value );
    }

    public Object for_( Object spec ) {
      if( hasLocalValue( spec ) ) {
        return localValues.for_( spec );
      } else {
        return this.delegate.for_( mapToOriginal( spec ) );
      }
    }

    /**
     * A local null counts as absent, so reads fall back to the input value.
     */
    private boolean hasLocalValue( Object spec ) {
      return localValues != null && localValues.for_( spec ) != null;
    }

    /**
     * Tries the input edge registered for the id first, then the input node.
     */
    protected Object resolveElement( Object spec ) {
      u mapping = layoutContext.getOriginalEdge( spec );
      if( mapping == null ) {
        mapping = layoutContext.getOriginalNode( spec );
      }
      return mapping;
    }

    protected Object getElementId( Object spec ) {
      if( spec instanceof y_2 ) {
        return layoutContext.getNodeId( (y_2) spec );
      }
      if( spec instanceof y.d.h ) {
        return layoutContext.getEdgeInfo( (y.d.h) spec ).getId();
      }
      return null;
    }

    public int a( Object dataHolder ) {
      if( hasLocalValue( dataHolder ) ) {
        return localValues.a( dataHolder );
      }
      return this.delegate.a( mapToOriginal( dataHolder ) );
    }

    public double do_( Object spec ) {
      if( hasLocalValue( spec ) ) {
        return localValues.do_( spec );
      } else {
        return this.delegate.do_( mapToOriginal( spec ) );
      }
    }

    public boolean if_( Object spec ) {
      if( hasLocalValue( spec ) ) {
        return localValues.if_( spec );
      } else {
        return this.delegate.if_( mapToOriginal( spec ) );
      }
    }

    /**
     * Maps a copied element to its input element. Its id comes from the context and is replaced by
     * resolveId's result when that result is non-null, then resolved through resolveElement.
     * Objects other than nodes and edges give a null id.
     */
    private Object mapToOriginal( Object spec ) {
      Object parentSpec = getElementId( spec );
      if( layoutContext.resolveId( parentSpec ) != null ) {
        parentSpec = layoutContext.resolveId( parentSpec );
      }
      return resolveElement( parentSpec );
    }
  }
}
