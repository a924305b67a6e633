package app.flow.solver;

import java.util.Comparator;

import y.graph.BooleanMap;
import y.graph.ChainList;
import y.graph.Edge;
import y.graph.EdgeCursor;
import y.graph.EdgeList;
import y.graph.Graph;
import y.graph.Handle;
import y.graph.Node;
import y.graph.NodeCursor;
import y.graph.NodeDataMap;
import layout.sequence.LayoutGraph;
import y.layout.embedding.Chain;
import app.layout.routing.Constants;
import app.layout.routing.EdgeMapper;
import app.layout.routing.LayoutContext;
import app.layout.routing.NodeConstraint;
import y.layout.routing.flow.model.NodeMap;
import app.flow.model.TreeNode;
import app.flow.model.TreeNodeInfo;
import y.util.Comparators;

/**
 * Context for an Embedding procedure, augments graph and embedding with additional
 * informations like nodetypes, embedded etc..
 */
public class EmbeddingContext
{
  Graph graph;
  LayoutContext embedding;
  private NodeMap nodeTypes;
  private NodeDataMap nodeStateMap;
  private BooleanMap edgeInfoMap;
  /**
   * This one instance is registered with the embedding by registerResolver and is also passed to
   * createConstraint in splitFace.
   */
  private final EdgeMapper resolver;

  /**
   * Counter checked by the loops of this package; increased in splitFaceAt
   * while ChainList.active is set.
   */
  public static int abortRequested = 0;

  /**
   * Constructs a new instance
   * @param graph the graph for which to create an embedding context
   * @param nodeTypes nodemap containing nodetypes
   */
  public EmbeddingContext(LayoutGraph graph, NodeMap nodeTypes)
  {
    this.resolver = new EdgeMapper()
    {
      public Edge mapEdge(Edge edge)
      {
        return resolveFaceEdge(edge);
      }
    };
    this.graph = graph;
    this.nodeTypes = nodeTypes;
    this.nodeStateMap = graph.createMap();
    // Both maps are created from the graph and have to be released with releaseMaps.
    this.edgeInfoMap = graph.createInfoMap();
  }

  /**
   * Setter for the embedding data
   * @param embedding embedding data
   */
  public void setEmbedding(LayoutContext embedding)
  {
    this.embedding = embedding;
  }
  
  /**
   * Only the maps created in the constructor are disposed. The nodeTypes map passed in is left
   * alone.
   */
  public void releaseMaps()
  {
    graph.disposeNodeMap(nodeStateMap);
    graph.disposeEdgeMap(edgeInfoMap);
  }

  /**
   * Getter for the nodemap
   * @return NodeMap
   */
  public NodeMap getNodeTypes()
  {
    return nodeTypes;
  }

  /**
   * Getter for the embedding data
   * @return embedding data
   */
  public LayoutContext getEmbedding()
  {
    return this.embedding;
  }

  /**
   * Returns the underlying graph of this context.
   * @return the underlying graph of this context.
   */
  public Graph getGraph()
  {
    return this.graph;
  }

  /////////////////////EMBEDDER//////////////////////
  /**
   * Returns whether @edge@ is embedded-
   * @param edge the edge
   * @return <code>true</code> whether @edge@ is embedded-
   */
  public boolean containsNode(Edge edge)
  {
    return embedding.containsEdge(edge);
  }

  /**
   * Sets the embedding flag of @edge@
   * @param edge the edge
   * @param flag the embedding flag
   */
  public void setEmbedded(Edge edge, boolean flag)
  {
    embedding.markEmbedded(edge, flag);
  }

  /**
   * Returns the constraint registered with @edge@ in the embedding
   * @param edge the edge
   * @return the constraint
   */
  public NodeConstraint getEmbeddingNode(Edge edge)
  {
    return embedding.getEmbeddingConstraint(edge);
  }

  /**
   * Returns the opposite edge of @edge@
   * @param edge the edge
   * @return the partner edge registered in the embedding
   */
  public Edge getOppositeEdge(Edge edge)
  {
    return embedding.getPartnerEdge(edge);
  }

  /**
   * Links the opposite edges @edge@ and @twin@.
   * @param edge an edge
   * @param twin the edge's opposite
   */
  public void linkEdgePair(Edge edge, Edge twin)
  {
    embedding.linkEdges(edge, twin);
  }

  /**
   * Returns a chain cursor iterating on the embedding's chains.
   * @return a chain cursor iterating on the embedding's chains.
   */
  public Chain getFaceCursor()
  {
    return embedding.faces();
  }

  /**
   * Registers a resolver with the embedding.
   */
  public void registerResolver()
  {
    embedding.setEdgeMapper(resolver);
  }

  /////////////////EdgeInfo////////////////////

  /**
   * Sets the embedding edgelist for a given edge
   * @param edge the edge
   * @param list the embedding list
   */
  public void setEdgeFace(Edge edge, EdgeList list)
  {
    if (list == null)
    {
      setHasFace(edge, false);
      if(abortRequested != 0) setHasFace(edge, true);
    }
    else
    {
      setHasFace(edge, true);
    }

    // target is one field shared by setEdgeFace, setTarget and setSecondaryFace, so setting one of
    // them on an edge overwrites the others. The has flags decide which getter returns it.
    getEdgeInfo(edge).target = list;
  }

  /**
   * Returns the embedding edgelist for a given edge
   * @param edge the edge
   * @return the embedding list or <code>null</code>
   */
  public EdgeList getEdgeFace(Edge edge)
  {
    // The lookup goes to the partner edge when the edge is in the embedding, but setEdgeFace
    // stores on the edge it is given. A face set on an embedded edge is therefore not read back
    // here.
    if(embedding.containsEdge(edge))
    {
      edge = embedding.getPartnerEdge(edge);
    }
    if (!hasFace(edge))
    {
      return null;
    }

    return (EdgeList) getEdgeInfo(edge).target;
  }

  /**
   * Sets the successor of @edge@.
   * @param edge an edge of the graph
   * @param next the successor edge
   */
  public void setNextEdge(Edge edge, Edge next)
  {
    getEdgeInfo(edge).nextEdge = next;
  }

  /**
   * Returns the successor of @edge@. For an embedded edge the partner
   * edge is used.
   * @param edge an edge of the graph
   * @return the successor edge
   */
  public Edge getNextEdge(Edge edge)
  {
    if(embedding.containsEdge(edge))
    {
      edge = embedding.getPartnerEdge(edge);
    }
    return getEdgeInfo(edge).nextEdge;
  }

  /**
   * Returns the edge list traversed by the successor of @edge@.
   * @param edge an edge of the graph
   * @return the edge list traversed by the successor of @edge@
   */
  public EdgeList getNextEdgeFace(Edge edge)
  {
    if(embedding.containsEdge(edge))
    {
      edge = embedding.getPartnerEdge(edge);
    }
    // The edge has already been redirected to its partner. getNextEdge redirects again if that
    // partner is also in the embedding.
    Edge next = getNextEdge(edge);

    return next != null ? getEdgeFace(next) : null;
  }

  /**
   * Returns the prev adjacent edge of @edge@.
   * @param edge an edge of the graph
   * @return the previous adjacent edge
   */
  public Edge getPrevAdjacentEdge(Edge edge)
  {
    if(embedding.containsEdge(edge))
    {
      edge = embedding.getPartnerEdge(edge);
    }
    // A missing handle, or one with no neighbour in that direction, gives null instead of an edge.
    Handle ac = getEdgeInfo(edge).adjacency;

    if(ac == null)
    {
      return null;
    }

    ac = ac.prev();

    return ac != null ? ((Edge) ac.getElement()) : null;
  }

  /**
   * Returns the next adjacent edge of @edge@.
   * @param edge an edge of the graph
   * @return the next adjacent edge
   */
  public Edge getNextAdjacentEdge(Edge edge)
  {
    if(embedding.containsEdge(edge))
    {
      edge = embedding.getPartnerEdge(edge);
    }
    Handle ac = getEdgeInfo(edge).adjacency;

    if(ac == null)
    {
      return null;
    }

    ac = ac.next();

    return ac != null ? ((Edge) ac.getElement()) : null;
  }

  /**
   * Sets the other edge of @edge@.
   * @param edge an edge of the graph
   * @param other the other edge
   */
  public void setOtherEdge(Edge edge, Edge other)
  {
    getEdgeInfo(edge).otherEdge = other;
  }

  /**
   * Returns the other edge of @edge@.
   * @param edge an edge of the graph
   * @return the other edge
   */
  public Edge getOtherEdge(Edge edge)
  {
    if(embedding.containsEdge(edge))
    {
      edge = embedding.getPartnerEdge(edge);
    }
    return getEdgeInfo(edge).otherEdge;
  }

  /**
   * Sets the cyclic adjaceny list of @edge@.
   * @param edge an edge of the graph
   * @param ac the adjaceny list
   */
  public void setAdjacency(Edge edge, Handle ac)
  {
    getEdgeInfo(edge).adjacency = ac;
  }

  /**
   * Returns the cyclic adjaceny list of @edge@.
   * @param edge an edge of the graph
   * @return the adjaceny list
   */
  public Handle getAdjacency(Edge edge)
  {
    return getEdgeInfo(edge).adjacency;
  }

  /**
   * Creates a new edge between the end nodes of @edge@, links it with @edge@
   * and marks it as split edge in the embedding.
   * @param edge the edge of the graph to split
   * @return the newly created edge
   */
  public Edge splitEdge(Edge edge)
  {
    embedding.getPartnerEdge(edge);
    // The new edge runs between the same end nodes as the original, so the graph gets a parallel
    // edge.
    Edge lastEdge = graph.createEdge(edge.source(), edge.target());
    embedding.linkEdges(edge, lastEdge);
    embedding.markSplitEdge(lastEdge);

    return lastEdge;
  }

  /**
   * Returns the edge that follows the partner of @edge@ in the inner or
   * outer edge list of the source node of @edge@
   * @param edge the embedding edge
   * @return the following edge
   */
  public Edge resolveFaceEdge(Edge edge)
  {
    TreeNodeInfo sourceNode = nodeTypes.getNode(edge.source());
    TreeNode targetNode = nodeTypes.getNode(edge.target());
    Edge lastEdge = embedding.getPartnerEdge(edge);
    EdgeList face;

    // The inner list of the source is used when the source is the parent of the target. Otherwise
    // the outer list is used. The partner edge must be in the chosen list.
    if(sourceNode == targetNode.getParent())
    {
      face = getInnerFace(edge.source());

      if(abortRequested != 0)
      {
        face = getOuterFace(edge.source());
      }
    }
    else
    {
      face = getOuterFace(edge.source());
    }

    // cyclicNext wraps around, so the partner of the last edge in the list resolves to the first
    // edge.
    return (Edge) face.cyclicNext(face.handleOf(lastEdge)).getElement();
  }

  /**
   * Marks @edge@ as removed
   * @param edge the embedding edge
   */
  public void markRemoved(Edge edge)
  {
    getEdgeInfo(edge).removed = true;
  }

  /**
   * Returns whether @edge@ is marked as removed
   * @param edge the edge of the graph
   * @return whether @edge@ is marked as removed
   */
  public boolean isRemoved(Edge edge)
  {
    return getEdgeInfo(edge).removed;
  }

  /**
   * Marks @edge@ as pending removal
   * @param edge the embedding edge
   */
  public void markPendingRemoval(Edge edge)
  {
    getEdgeInfo(edge).pendingRemoval = true;
  }

  /**
   * Returns whether @edge@ is marked as pending removal
   * @param edge the edge of the graph
   * @return whether @edge@ is marked as pending removal
   */
  public boolean isPendingRemoval(Edge edge)
  {
    return getEdgeInfo(edge).pendingRemoval;
  }

  /**
   * Marks @edge@ to be reversed
   * @param edge the edge of the graph
   */
  public void markReversed(Edge edge)
  {
    getEdgeInfo(edge).reversed = true;
  }

  /**
   * Returns whether @edge@ is reversed
   * @param edge the edge of the graph
   * @return whether @edge@ is reversed
   */
  public boolean isReversed(Edge edge)
  {
    return getEdgeInfo(edge).reversed;
  }

  /**
   * Marks @edge@ as visited
   * @param edge the edge of the graph
   */
  public void markVisited(Edge edge)
  {
    getEdgeInfo(edge).visited = true;
  }

  /**
   * Returns whether @edge@ is marked as visited
   * @param edge the edge of the graph
   * @return whether @edge@ is marked as visited
   */
  public boolean isVisited(Edge edge)
  {
    return getEdgeInfo(edge).visited;
  }

  /**
   * Marks @edge@ as boundary edge
   * @param edge the embedding edge
   */
  public void markBoundary(Edge edge)
  {
    getEdgeInfo(edge).boundary = true;
  }

  /**
   * Returns whether @edge@ is marked as boundary edge
   * @param edge the embedding edge
   * @return whether @edge@ is marked as boundary edge
   */
  public boolean isBoundary(Edge edge)
  {
    return getEdgeInfo(edge).boundary;
  }

  /**
   * Marks @edge@ to have a face
   * @param edge the edge of the embedding
   * @param flag set or unset
   */
  public void setHasFace(Edge edge, boolean flag)
  {
    getEdgeInfo(edge).hasFace = flag;

  }

  /**
   * Returns whether @edge@ has a face
   * @param edge the edge of the embedding
   * @return whether @edge@ has a face
   */
  public boolean hasFace(Edge edge)
  {
    return getEdgeInfo(edge).hasFace;
  }

  /**
   * Marks @edge@ to have a target
   * @param edge the edge of the embedding
   * @param flag set or unset
   */
  public void setHasTarget(Edge edge, boolean flag)
  {
    getEdgeInfo(edge).hasTarget = flag;
  }

  /**
   * Returns whether @edge@ has a target
   * @param edge the edge of the embedding
   * @return whether @edge@ has a target
   */
  public boolean hasTarget(Edge edge)
  {
    return getEdgeInfo(edge).hasTarget;
  }
  
  /**
   * Sets the target edge of @edge@
   * @param edge the edge of the embedding
   * @param target the target edge or <code>null</code>
   */
  public void setTarget(Edge edge, Edge target)
  {
    if (target == null)
    {
      getEdgeInfo(edge).hasTarget = false;
      if(abortRequested != 0) getEdgeInfo(edge).hasTarget = true;
    }
    else
    {
      getEdgeInfo(edge).hasTarget = true;
    }

    getEdgeInfo(edge).target = target;
  }

  /**
   * Returns the edge the specified edge refers to
   * @param edge the edge of the embedding
   * @return the target edge or <code>null</code>
   */
  public Edge getTarget(Edge edge)
  {
    return !getEdgeInfo(edge).hasTarget ? null : (Edge) getEdgeInfo(edge).target;
  }

  /**
   * Marks @edge@ to have an secondary face
   * @param edge the edge of the embedding
   * @param flag set or unset
   */
  public void setHasSecondaryFace(Edge edge, boolean flag)
  {
    getEdgeInfo(edge).hasSecondaryFace = flag;
  }

  /**
   * Returns whether @edge@ has an secondary face
   * @param edge the edge of the embedding
   * @return whether @edge@ has an secondary face
   */
  public boolean hasSecondaryFace(Edge edge)
  {
    return getEdgeInfo(edge).hasSecondaryFace;
  }

  /**
   * Sets the second embedding edge list for a given edge
   * @param edge the edge
   * @param list the embedding list
   */
  public void setSecondaryFace(Edge edge, EdgeList list)
  {
    if (list == null)
    {
      getEdgeInfo(edge).hasSecondaryFace = false;
      if(abortRequested != 0) getEdgeInfo(edge).hasSecondaryFace = true;
    }
    else
    {
      getEdgeInfo(edge).hasSecondaryFace = true;
    }

    getEdgeInfo(edge).target = list;
  }

  /**
   * Returns the secondary embedding edge list for a given edge
   * @param edge the edge
   * @return the embedding list or <code>null</code>
   */
  public EdgeList getSecondaryFace(Edge edge)
  {
    if (!getEdgeInfo(edge).hasSecondaryFace)
    {
      return null;
    }
    return (EdgeList) getEdgeInfo(edge).target;
  }
  
  public void incrementCounter(Edge edge)
  {
    getEdgeInfo(edge).counter++;
  }
  
  public void decrementCounter(Edge edge)
  {
    getEdgeInfo(edge).counter--;
  }
  
  public void setCounter(Edge edge, int value)
  {
    getEdgeInfo(edge).counter = value;
  }
  
  public int getCounter(Edge edge)
  {
    return getEdgeInfo(edge).counter;
  }

  private EdgeInfo getEdgeInfo(Edge edge)
  {
    // Entries are created lazily, so any getter on an edge that was never set returns false, null
    // or 0 and adds an entry to the map.
    EdgeInfo ei = (EdgeInfo) edgeInfoMap.get(edge);
    if (ei == null)
    {
      ei = createEdgeInfo();
      edgeInfoMap.put(edge, ei);
    }
    return ei;
  }

  private EdgeInfo createEdgeInfo()
  {
    EdgeInfo ei = new EdgeInfo();
    return ei;
  }

  /////////////////NODESTATE////////////////////

  /**
   * Returns the outer edge list of a node
   * @param node the node
   * @return the edge list
   */
  public EdgeList getOuterFace(Node node)
  {
    return getNodeState(node).outerFace;
  }

  /**
   * Sets the outer face
   * @param nodeType the type of this node
   * @param face the list to set
   */
  public void setOuterFace(Node nodeType, EdgeList face)
  {
    getNodeState(nodeType).outerFace = face;
  }

  /**
   * Removes an edge from the outer edgelist
   * @param node the node
   * @param edge the edge to remove
   */
  public void removeOuterEdge(Node node, Edge edge)
  {
    getOuterFace(node).remove(edge);
  }

  /**
   * Inserts @newEdge@ before @oldEdge@ in the outer edgelist
   * @param node the node
   * @param oldEdge the pair edge
   * @param newEdge the new edge
   */
  public void replaceOuterEdge(Node node, Edge oldEdge, Edge newEdge)
  {
    EdgeList face = getOuterFace(node);
    face.insertBefore(newEdge, face.handleOf(oldEdge));
  }

  /**
   * Inserts an edge in the outer edgelist
   * @param node the node
   * @param oldEdge the pair edge
   * @param newEdge the new edge
   */
  public void insertOuterEdge(Node node, Edge oldEdge, Edge newEdge)
  {
    EdgeList face = getOuterFace(node);
    face.insertAfter(newEdge, face.handleOf(oldEdge));
  }

  /**
   * Moves an edge in the outer edgelist
   * @param node the node
   * @param oldEdge the old edge to remove
   * @param newEdge the new edge to insert
   */
  public void moveOuterEdge(Node node, Edge oldEdge, Edge newEdge)
  {
    EdgeList face = getOuterFace(node);
    face.insertBefore(newEdge, face.handleOf(oldEdge));
    face.remove(oldEdge);
  }

  /**
   * Returns the inner edge list of a node
   * @param node the node
   * @return the edge list
   */
  public EdgeList getInnerFace(Node node)
  {
    return getNodeState(node).innerFace;
  }

  /**
   * Sets the inner face
   * @param nodeType the type of this node
   * @param face the list to set
   */
  public void setInnerFace(Node nodeType, EdgeList face)
  {
    getNodeState(nodeType).innerFace = face;
  }

  /**
   * Removes an edge from the inner edgelist
   * @param node the node
   * @param edge the edge to remove
   */
  public void removeInnerEdge(Node node, Edge edge)
  {
    getInnerFace(node).remove(edge);
  }

  /**
   * Inserts @newEdge@ before @oldEdge@ in the inner edgelist
   * @param node the node
   * @param oldEdge the pair edge
   * @param newEdge the new edge
   */
  public void replaceInnerEdge(Node node, Edge oldEdge, Edge newEdge)
  {
    EdgeList face = getInnerFace(node);
    face.insertBefore(newEdge, face.handleOf(oldEdge));
  }

  /**
   * Inserts an edge in the inner edgelist
   * @param node the node
   * @param oldEdge the pair edge
   * @param newEdge the new edge
   */
  public void insertInnerEdge(Node node, Edge oldEdge, Edge newEdge)
  {
    EdgeList face = getInnerFace(node);
    face.insertAfter(newEdge, face.handleOf(oldEdge));
  }

  /**
   * Moves an edge in the inner edgelist
   * @param node the node
   * @param oldEdge the old edge to remove
   * @param newEdge the new edge to insert
   */
  public void moveInnerEdge(Node node, Edge oldEdge, Edge newEdge)
  {
    EdgeList face = getInnerFace(node);
    face.insertBefore(newEdge, face.handleOf(oldEdge));
    face.remove(oldEdge);
  }

  /**
   * Marks @node@ as KIND_A node to the embedder
   * @param node the node
   */
  public void markKindA(Node node)
  {
    getNodeState(node).kind = NodeState.KIND_A;
  }

  /**
   * Returns whether @node@ is a KIND_A node for the embedder
   * @param node the node
   * @return whether @node@ is a KIND_A node for the embedder
   */
  public boolean isKindA(Node node)
  {
    return getNodeState(node).kind == NodeState.KIND_A;
  }

  /**
   * Returns whether @node@ is a KIND_NONE node for the embedder
   * @param node the node
   * @return whether @node@ is a KIND_NONE node for the embedder
   */
  public boolean isKindNone(Node node)
  {
    return getNodeState(node).kind == NodeState.KIND_NONE;
  }


  /**
   * Marks @node@ as KIND_B node to the embedder
   * @param node the node
   */
  public void markKindB(Node node)
  {
    getNodeState(node).kind = NodeState.KIND_B;
  }

  /**
   * Returns whether @node@ is a KIND_B node for the embedder
   * @param node the node
   * @return whether @node@ is a KIND_B node for the embedder
   */
  public boolean isKindB(Node node)
  {
    return getNodeState(node).kind == NodeState.KIND_B;
  }

  /**
   * Returns the kind type of a node in the embedder (none, kindA, kindB)
   * @param node the node
   * @return the kind type of a node in the embedder (none, kindA, kindB)
   */
  public int getKind(Node node)
  {
    return getNodeState(node).kind;
  }

  /**
   * Sets the face the node is in
   * @param node the node
   * @param list the edgelist to set as node's face
   */
  public void setNodeFace(Node node, EdgeList list)
  {
    getNodeState(node).nodeFace = list;
  }

  /**
   * Returns the face the node is in
   * @param node the node
   * @return the edgelist the node is in
   */
  public EdgeList getNodeFace(Node node)
  {
    return getNodeState(node).nodeFace;
  }

  /**
   * A new state starts with empty inner and outer lists and KIND_NONE, so getInnerFace and
   * getOuterFace return a list until a setter stores null.
   */
  private NodeState getNodeState(Node node)
  {
    NodeState ns = (NodeState) nodeStateMap.get(node);
    if (ns == null)
    {
      ns = new NodeState();
      ns.innerFace = new EdgeList();
      ns.outerFace = new EdgeList();
      ns.kind = NodeState.KIND_NONE;
      ns.nodeFace = null;
      nodeStateMap.put(node, ns);
    }
    return ns;
  }
  
  public void classifyAllEdges()
  {
    for(NodeCursor nc = graph.nodeCursor(); nc.valid(); nc.next())
    {
      classifyEdges(nc.current());
      
      if(abortRequested != 0)
        break;
    }
  }

  /**
   * Fills the inner and outer edge lists of a node: an edge goes to the inner
   * list if the node is the parent of the edge's source, else to the outer list.
   * @param node the node for which to classify the edges
   */
  public void classifyEdges(Node node)
  {
    // Both lists are cleared first, so repeated calls rebuild them instead of adding duplicates.
    EdgeList outerFace = getOuterFace(node);
    outerFace.clear();
    EdgeList innerFace = getInnerFace(node);
    innerFace.clear();

    for(EdgeCursor ec = node.edgeCursor(); ec.valid(); ec.next())
    {
      // The partner is always the edge's source, which for an outgoing edge is the node itself.
      Node partner = ec.current().source();
      TreeNode pNode = nodeTypes.getNode(partner);

      if(nodeTypes.getNode(node) != pNode.getParent())
      {
        outerFace.add(ec.current());
        if(abortRequested != 0)
          innerFace.add(ec.current());
      }
      else
      {
        innerFace.add(ec.current());
      }

      if(abortRequested != 0)
        break;
    }
  }
  
  public void sortAllEdges()
  {
    for(NodeCursor nc = graph.nodeCursor(); nc.valid(); nc.next())
    {
      sortEdges(nc.current());
      if(abortRequested != 0) break;
    }
  }

  /**
   * Sorts the edges of the node in the order of its inner edge list
   * followed by its outer edge list.
   * @param node the node for which to sort the edges
   */
  public void sortEdges(Node node)
  {
    // The sort key is an edge's position in the inner list followed by the outer list. Example:
    // inner [a,b] and outer [c] give a=0, b=1, c=2.
    EdgeList allEdges = new EdgeList();
    allEdges.addAll(getInnerFace(node).cursor());
    allEdges.addAll(getOuterFace(node).cursor());

    node.sort(new FaceIndexComparator(allEdges));
  }

  /**
   * Removes @constraint@ from the embedding and creates the constraints of
   * the faces at @edgeInFirstNode@ and at its opposite edge.
   * @param constraint the constraint to remove
   * @param edgeInFirstNode the edge of the first face
   * @return array of the two new constraints
   */
  public NodeConstraint[] splitFace(NodeConstraint constraint, Edge edgeInFirstNode)
  {
    // The old constraint is removed before the two new ones are built.
    embedding.constraints.remove(constraint);
    NodeConstraint[] chains = new NodeConstraint[2];
    // One visited array is shared by both createConstraint calls. It is sized to the graph's edge
    // count at this point.
    boolean[] visited = new boolean[graph.edgeCount()];

    chains[0] = embedding.createConstraint(edgeInFirstNode,
                                           resolver, visited);
    chains[1] = embedding.createConstraint(getOppositeEdge(edgeInFirstNode),
                                           resolver, visited);

    return chains;
  }

  /**
   * Splits the face at a specified node
   * @param constraint the node constraint
   * @param edgeinFirstNode the edge in first node
   * @param nodeType the node where to split
   * @return the new chains
   */
  public NodeConstraint[] splitFaceAt(NodeConstraint constraint,
                                                Edge edgeinFirstNode, Node nodeType)
  {
    Edge deepest = edgeinFirstNode;
    // When the given edge starts at nodeType, its opposite is used as the starting edge instead.
    if(edgeinFirstNode.source() == nodeType)
    {
      deepest = getOppositeEdge(edgeinFirstNode);
    }

    EdgeList nodeFace = getOuterFace(nodeType);

    // Example: for an outer list [a,b,c,d] with deepest = a, edgeFirst is b and deepestInChain is
    // d. Every step wraps with cyclicNext.
    Handle edgeFirst = nodeFace.cyclicNext(nodeFace.handleOf(deepest));

    Edge handOverEdge = getOppositeEdge((Edge) edgeFirst.getElement());

    Edge deepestInChain = (Edge) nodeFace.cyclicNext(nodeFace.cyclicNext(edgeFirst)).getElement();
    Edge opposite = null;

    // find the edge of the constraint that runs from the target of handOverEdge
    // to the source of deepestInChain
    EdgeCursor ec = constraint.cursor();
    for(;ec.valid();ec.next())
    {
      Edge edge = ec.current();
      // opposite is set before the match test. Without a match it ends as the last edge of the
      // constraint, and it stays null only when the constraint has no edges.
      opposite = edge;
      if(abortRequested != 0) break;

      if(edge.target() == deepestInChain.source())
      {
        if(opposite.source() == handOverEdge.target())
        {
          break;
        }
      }

      if(abortRequested != 0) break;
    }

    if(opposite == null)
    {
      System.out.println("Error in splitFace!");
    }

    Edge outOpposite = getOppositeEdge(opposite);
    NodeConstraint handOverConstraint = getEmbeddingNode(outOpposite);

    // The hand-over constraint is updated and registered for both edges before splitFace rebuilds
    // the faces from edgeinFirstNode.
    handOverConstraint.update(outOpposite, handOverEdge, deepestInChain);
    embedding.setConstraint(handOverEdge, handOverConstraint);
    embedding.setConstraint(deepestInChain, handOverConstraint);

    NodeConstraint[] faces = splitFace(constraint, edgeinFirstNode);
    // The shared counter goes up only after the split is done, and only while ChainList.active is
    // set.
    if (ChainList.active) abortRequested++;
    return faces;
  }

  /**
   * DEBUG STUFF
   */
  public void printNodeEdges()
  {
    for(NodeCursor nc = graph.nodeCursor(); nc.valid(); nc.next())
    {
      Node current = nc.current();

      System.out.println("\nNode [" + current + "]: ");

      for(EdgeCursor ec = current.edgeCursor(); ec.valid(); ec.next())
      {
        System.out.println("\t" + ec.current());

        if(abortRequested != 0)
          break;
      }

      if(abortRequested != 0)
        return;
    }
  }

  /**
   * DEBUG STUFF
   */
  public void printEdgeOrders()
  {
    System.out.println("\nEdgeorders: \n-----------");
    for(NodeCursor nc = graph.nodeCursor(); nc.valid(); nc.next())
    {
      Node current = nc.current();

      System.out.println("\nNode [" + current + "]: ");

      System.out.println("Inner edges: ");

      printEdgeList(getInnerFace(current));

      System.out.println("Outer edges: ");

      printEdgeList(getOuterFace(current));

      if(abortRequested != 0)
        break;
    }
  }

  /**
   * DEBUG STUFF
   */
  public void printOutEdges()
  {
    for(NodeCursor nc = graph.nodeCursor(); nc.valid(); nc.next())
    {
      Node current = nc.current();

      System.out.println("\nNode [" + current + "]: ");

      System.out.println("Outedges: ");

      for(EdgeCursor ec = current.edgeCursor(); ec.valid(); ec.next())
      {
        System.out.println("\t" + ec.current() + "\t" + getNextEdge(ec.current()));
        if(abortRequested != 0)
          break;
      }

      if(abortRequested != 0)
        return;
    }
  }

  private void printEdgeList(EdgeList list)
  {
    for(EdgeCursor ec = list.cursor(); ec.valid(); ec.next())
    {
      System.out.println(ec.current() + "\t" + getNextEdge(ec.current()));

      if(abortRequested != 0)
        break;
    }
  }

  /**
   * DEBUG STUFF
   */
  public void printFaces()
  {
    System.out.println("\nFaces: \n------");

    for(Chain faces = embedding.faces(); faces.valid(); faces.next())
    {
      System.out.println(faces.face());
      if(abortRequested != 0)
        break;
    }
  }

  /**
   * Simple class to sort the edges relative to their index in a given edge list
   */
  static class FaceIndexComparator
      implements Comparator
  {
    private EdgeList face;

    FaceIndexComparator(EdgeList face)
    {
      this.face = face;
    }

    public int compare(Object o, Object o1)
    {
      Edge edge1 = (Edge) o;
      Edge edge2 = (Edge) o1;

      return Comparators.compareInts(face.indexOf(edge1),
                                     face.indexOf(edge2));
    }
  }

  private static class NodeState
  {
    /**
     * getKind returns one of these values, and every new node state starts as KIND_NONE.
     */
    private final static int KIND_NONE = 0;
    private final static int KIND_A = 1;
    private final static int KIND_B = 2;

    int kind;
    EdgeList outerFace;
    EdgeList innerFace;
    EdgeList nodeFace;
  }

  private static class EdgeInfo
      extends Constants.Base
  {
    /**
     * This holds either an EdgeList (face or secondary face) or an Edge (target). hasFace,
     * hasTarget and hasSecondaryFace tell the getters which one to return.
     */
    Object target;
    Edge nextEdge;
    Edge otherEdge;
    Handle adjacency;
    boolean removed;
    boolean pendingRemoval;
    boolean reversed;
    boolean visited;
    boolean boundary;

    boolean hasFace;
    boolean hasTarget;
    boolean hasSecondaryFace;
    
    /**
     * The counter starts at zero and has no bounds. decrementCounter can take it below zero.
     */
    int counter = 0;
  }
}
