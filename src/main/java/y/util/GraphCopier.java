/*
 * Copies a graph's nodes and edges, or a chosen subset of them, into a new graph or an existing
 * one, through a CopyFactory that creates each copied element. Every public copy method wraps the
 * configured factory in decorator layers and then runs one core pass. That pass calls
 * initializeCopy, creates the selected nodes while pairing each source node with its copy, and
 * creates each edge whose two endpoints were both copied. It then calls finalizeCopy with the node
 * and edge maps. Decorators built on DelegatingCopyFactory hook each creation to carry map values
 * and data-provider values across to the copies.
 */
package y.util;

import java.util.HashMap;
import java.util.Map;
import y.graph.DataAcceptor;
import y.graph.DataProvider;
import y.graph.DefaultCopyFactory;
import y.graph.Edge;
import y.graph.EdgeCursor;
import y.graph.EdgeList;
import y.graph.EdgeMap;
import y.graph.Graph;
import y.graph.Node;
import y.graph.NodeCursor;
import y.graph.NodeList;
import y.graph.NodeMap;

public class GraphCopier
{
    /**
     * Base factory for every copy. It is never null: both constructors and the setter reject null,
     * and the no-argument constructor installs a DefaultCopyFactory.
     */
    private CopyFactory factory;
    /**
     * When set, each copy adds one ElementDataCopier layer per data provider key of the source
     * graph.
     */
    private boolean copyElementData;
    /**
     * When set, each copy adds an EdgeArrayCopier layer, which carries the values of the source's
     * registered node maps.
     */
    private boolean copyEdgeArrays;
    /**
     * When set, each copy adds a PortArrayCopier layer, which carries the values of the source's
     * registered edge maps.
     */
    private boolean copyPortArrays;

    public GraphCopier()
    {
        factory = new DefaultCopyFactory();
    }

    public boolean isCopyEdgeArrays()
    {
        return copyEdgeArrays;
    }

    public void setCopyEdgeArrays(boolean copyEdgeArrays)
    {
        this.copyEdgeArrays = copyEdgeArrays;
    }

    public boolean isCopyPortArrays()
    {
        return copyPortArrays;
    }

    public void setCopyPortArrays(boolean copyPortArrays)
    {
        this.copyPortArrays = copyPortArrays;
    }

    public boolean isCopyElementData()
    {
        return copyElementData;
    }

    public void setCopyElementData(boolean copyElementData)
    {
        this.copyElementData = copyElementData;
    }

    public GraphCopier(CopyFactory factory)
    {
        if(factory == null)
        {
            throw new NullPointerException("copyFactory");
        } else
        {
            this.factory = factory;
            return;
        }
    }

    /**
     * No edge cursor is passed, so all source edges are offered and those with both endpoints
     * copied are recreated. The result lists the new nodes in creation order.
     */
    public NodeList copyInto(Graph sourceGraph, Graph targetGraph)
    {
        return copyNodeSelectionInto(sourceGraph, createNodeCursor(sourceGraph), targetGraph);
    }

    public Graph copyGraph(Graph graph)
    {
        return copyNodeSelection(graph, createNodeCursor(graph));
    }

    /**
     * The target comes from the wrapped factory; each DelegatingCopyFactory layer forwards
     * createGraph down to the base factory.
     */
    public Graph copyNodeSelection(Graph sourceGraph, NodeCursor nodes)
    {
        CopyFactory cf = wrapFactory(factory, sourceGraph);
        Graph r = createTargetGraph(cf, sourceGraph);
        copyGraphCore(cf, sourceGraph, nodes, null, r);
        return r;
    }

    public CopyFactory getCopyFactory()
    {
        return factory;
    }

    public void setCopyFactory(CopyFactory factory)
    {
        if(factory == null)
        {
            throw new NullPointerException();
        } else
        {
            this.factory = factory;
            return;
        }
    }

    protected Graph createTargetGraph(CopyFactory factory, Graph sourceGraph)
    {
        return factory.createGraph();
    }

    /**
     * Each layer wraps the previous one, so the last wrapper is outermost. With both array flags
     * and one data key, the chain is ElementDataCopier(PortArrayCopier(EdgeArrayCopier(base))).
     * Start hooks then run outermost first, while per-element hooks run innermost first, after the
     * base factory has created the element. A new chain is built on every call, so the per-copy
     * state held by the layers is not shared between copies.
     */
    private CopyFactory wrapFactory(CopyFactory cf, Graph sourceGraph)
    {
        boolean z = Comparators.fastPath;
        if(copyEdgeArrays)
            cf = new EdgeArrayCopier(cf);
        if(copyPortArrays)
            cf = new PortArrayCopier(cf);
        if(copyElementData) {
            Object dataMapKeys[] = sourceGraph.getDataProviderKeys();
            for(int i = 0; i < dataMapKeys.length; i++) {
                Object key = dataMapKeys[i];
                cf = new ElementDataCopier(cf, key);
                if(z)
                    break;
            }

        }
        return cf;
    }

    public NodeList copySelectionInto(Graph sourceGraph, NodeCursor nodes, EdgeCursor edges, Graph targetGraph)
    {
        CopyFactory cf = wrapFactory(factory, sourceGraph);
        return copyGraphCore(cf, sourceGraph, nodes, edges, targetGraph);
    }

    public NodeList copyNodeSelectionInto(Graph sourceGraph, NodeCursor nodes, Graph targetGraph)
    {
        CopyFactory cf = wrapFactory(factory, sourceGraph);
        return copyGraphCore(cf, sourceGraph, nodes, null, targetGraph);
    }

    /**
     * The order matters: beforeCopy runs first so that decorators can set up target maps before
     * any element exists. Nodes come before edges because each edge copy needs both endpoint
     * copies. afterCopy runs last and receives the finished node and edge maps.
     */
    private NodeList copyGraphCore(CopyFactory cf, Graph sourceGraph, NodeCursor nodes, EdgeCursor edges, Graph targetGraph)
    {
        boolean z = Comparators.fastPath;
        beforeCopy(cf, sourceGraph, targetGraph);
        NodeList result = new NodeList();
        Map nodeMap = createNodeMap();
        Map edgeMap = createEdgeMap();
        // When copying a graph into itself, the node cursor is first turned into a list. The walk
        // then covers only the nodes selected beforehand, not the copies being added to the same
        // graph.
        if(sourceGraph == targetGraph)
        {
            NodeList nl = new NodeList(nodes);
            nodes = nl.nodes();
        }
        boolean stoppedEarly = false;
        while(nodes.ok())
        {
            Node n = nodes.node();
            Node n2 = copyNode(cf, targetGraph, n);
            // Keys are source nodes and values are their copies; the edge pass looks up endpoints
            // here.
            nodeMap.put(n, n2);
            result.add(n2);
            nodes.next();
            if(z)
            {
                stoppedEarly = true;
                break;
            }
        }
        // an early stop ignores the given edge cursor
        if(edges == null || stoppedEarly)
            edges = createEdgeCursor(sourceGraph);
        // Same snapshot as for nodes, so edges created during this pass are not walked again.
        if(sourceGraph == targetGraph)
        {
            EdgeList el = new EdgeList(edges);
            edges = el.edges();
        }
        do
        {
            if(!edges.ok())
                break;
            Edge e = edges.edge();
            Node s = e.source();
            Node t = e.target();
            Node cs = (Node)nodeMap.get(s);
            Node ct = (Node)nodeMap.get(t);
            if(z)
                return result;
            // An edge with an unselected endpoint gets a null lookup and is skipped. For a path
            // a-b-c with only a and b selected, a-b is copied and b-c is not.
            if(cs != null && ct != null)
            {
                Edge e2 = copyEdge(cf, targetGraph, cs, ct, e);
                // createEdgeMap may be overridden to return null, in which case no edge pairs are
                // recorded.
                if(edgeMap != null)
                    edgeMap.put(e, e2);
            }
            edges.next();
            if(z)
                break;
        } while(!z);
        afterCopy(cf, sourceGraph, targetGraph, nodeMap, edgeMap);
        return result;
    }

    /**
     * Hook before any element is created; the default hands the graphs to the factory chain.
     */
    protected void beforeCopy(CopyFactory cf, Graph sourceGraph, Graph targetGraph)
    {
        cf.initializeCopy(sourceGraph, targetGraph);
    }

    protected void afterCopy(CopyFactory cf, Graph sourceGraph, Graph targetGraph, Map nodeMap, Map edgeMap)
    {
        cf.finalizeCopy(sourceGraph, targetGraph, nodeMap, edgeMap);
    }

    /**
     * May return null to skip recording source-to-copy edge pairs.
     */
    protected Map createEdgeMap()
    {
        return new HashMap();
    }

    protected Edge copyEdge(CopyFactory cf, Graph targetGraph, Node cs, Node ct, Edge e)
    {
        return cf.createEdge(targetGraph, cs, ct, e);
    }

    /**
     * Used when no edge cursor is given.
     */
    protected EdgeCursor createEdgeCursor(Graph sourceGraph)
    {
        return sourceGraph.edges();
    }

    protected Map createNodeMap()
    {
        return new HashMap();
    }

    protected NodeCursor createNodeCursor(Graph sourceGraph)
    {
        return sourceGraph.nodes();
    }

    protected Node copyNode(CopyFactory cf, Graph targetGraph, Node n)
    {
        return cf.createNode(targetGraph, n);
    }


    /**
     * For every edge map registered on the source when the copy starts, creates a matching edge
     * map on the target. Each copied edge then gets the source edge's value, passed through
     * transformPortData. The two arrays are index-aligned.
     */
    public static class PortArrayCopier extends DelegatingCopyFactory
    {

        public PortArrayCopier(CopyFactory delegatingFactory)
        {
            super(delegatingFactory);
        }

        private EdgeMap[] sourcePorts;
        private EdgeMap targetPorts[];
        
        /**
         * The source's registered maps are read once here, so maps registered after this point are
         * not copied. onEdgeCopied relies on both arrays having been set here.
         */
        protected void onCopyStart(Graph sourceGraph, Graph targetGraph)
        {
            boolean z = Comparators.fastPath;
            super.onCopyStart(sourceGraph, targetGraph);
            sourcePorts = sourceGraph.getRegisteredEdgeMaps();
            targetPorts = new EdgeMap[sourcePorts.length];
            for(int i = 0; i < sourcePorts.length; i++)
            {
                targetPorts[i] = targetGraph.createEdgeMap();
                if(z)
                    break;
            }

        }

        protected void onEdgeCopied(Edge sourceEdge, Edge targetEdge)
        {
            boolean z = Comparators.fastPath;
            super.onEdgeCopied(sourceEdge, targetEdge);
            for(int i = 0; i < sourcePorts.length; i++)
            {
                EdgeMap sm = sourcePorts[i];
                targetPorts[i].set(targetEdge, transformPortData(sourceEdge, targetEdge, sm.get(sourceEdge)));
                if(z)
                    break;
            }

        }

        /**
         * Identity by default; subclasses can override it to convert values per edge.
         */
        protected Object transformPortData(Edge sourceEdge, Edge targetEdge, Object data)
        {
            return data;
        }
    }


    /**
     * Same scheme as PortArrayCopier, applied to the node maps registered on the source and to
     * each copied node.
     */
    public static class EdgeArrayCopier extends DelegatingCopyFactory
    {

        public EdgeArrayCopier(CopyFactory delegatingFactory)
        {
            super(delegatingFactory);
        }

        private NodeMap sourceNodeMaps[];
        private NodeMap targetNodeMaps[];
        
        protected void onNodeCopied(Node sourceNode, Node targetNode)
        {
            boolean z = Comparators.fastPath;
            super.onNodeCopied(sourceNode, targetNode);
            for(int i = 0; i < sourceNodeMaps.length; i++)
            {
                NodeMap sm = sourceNodeMaps[i];
                targetNodeMaps[i].set(targetNode, transformNodeData(sourceNode, targetNode, sm.get(sourceNode)));
                if(z)
                    break;
            }

        }

        /**
         * Identity by default; subclasses can override it to convert values per node.
         */
        protected Object transformNodeData(Node sourceNode, Node targetNode, Object data)
        {
            return data;
        }

        protected void onCopyStart(Graph sourceGraph, Graph targetGraph)
        {
            boolean z = Comparators.fastPath;
            super.onCopyStart(sourceGraph, targetGraph);
            sourceNodeMaps = sourceGraph.getRegisteredNodeMaps();
            targetNodeMaps = new NodeMap[sourceNodeMaps.length];
            for(int i = 0; i < sourceNodeMaps.length; i++)
            {
                targetNodeMaps[i] = targetGraph.createNodeMap();
                if(z)
                    break;
            }

        }
    }


    /**
     * Decorator that forwards every call to an inner factory and adds hooks. Start and end nest:
     * onCopyStart runs before the inner layer's initializeCopy, and onCopyEnd runs after the inner
     * layer's finalizeCopy. The per-element hooks fire only after the inner layer has created the
     * element.
     */
    public static abstract class DelegatingCopyFactory
        implements CopyFactory
    {

        private final CopyFactory delegate;

        protected DelegatingCopyFactory(CopyFactory delegatingFactory)
        {
            if(delegatingFactory == null)
            {
                throw new NullPointerException("delegatingFactory");
            } else
            {
                delegate = delegatingFactory;
                return;
            }
        }

        public void initializeCopy(Graph sourceGraph, Graph targetGraph)
        {
            onCopyStart(sourceGraph, targetGraph);
            delegate.initializeCopy(sourceGraph, targetGraph);
        }

        public void finalizeCopy(Graph sourceGraph, Graph targetGraph, Map nodeMap, Map edgeMap)
        {
            delegate.finalizeCopy(sourceGraph, targetGraph, nodeMap, edgeMap);
            onCopyEnd(sourceGraph, targetGraph, nodeMap, edgeMap);
        }

        public Node createNode(Graph targetGraph, Node sourceNode)
        {
            Node tv = delegate.createNode(targetGraph, sourceNode);
            // An element created with no source element is returned without running the hook, so
            // no data is copied for it.
            if(sourceNode != null)
                onNodeCopied(sourceNode, tv);
            return tv;
        }

        public Graph createGraph()
        {
            return delegate.createGraph();
        }

        protected void onCopyStart(Graph graph, Graph graph2)
        {
        }

        protected void onCopyEnd(Graph sourceGraph, Graph targetGraph, Map nodeMap, Map edgeMap)
        {
        }

        protected void onNodeCopied(Node sourceNode, Node targetNode)
        {
        }

        protected void onEdgeCopied(Edge sourceEdge, Edge targetEdge)
        {
        }

        public Edge createEdge(Graph targetGraph, Node source, Node target, Edge sourceEdge)
        {
            Edge te = delegate.createEdge(targetGraph, source, target, sourceEdge);
            if(sourceEdge != null)
                onEdgeCopied(sourceEdge, te);
            return te;
        }
    }


    /**
     * Binds a copier to one data provider key. At copy start it writes into the target's existing
     * provider under that key, which must be a DataAcceptor or the cast throws a
     * ClassCastException. If there is no such provider, it creates a new map and registers it
     * under the key.
     */
    public static abstract class DataCopier extends DelegatingCopyFactory
    {

        protected final Object dataKey;
        private DataAcceptor dataMap;

        protected DataCopier(CopyFactory factory, Object dataKey)
        {
            super(factory);
            this.dataKey = dataKey;
        }

        protected void onCopyStart(Graph sourceGraph, Graph targetGraph)
        {
            super.onCopyStart(sourceGraph, targetGraph);
            if(targetGraph.getDataProvider(dataKey) != null)
            {
                dataMap = (DataAcceptor)targetGraph.getDataProvider(dataKey);
                if(!Comparators.fastPath)
                    return;
            }
            dataMap = createDataMap(targetGraph);
            targetGraph.addDataProvider(dataKey, dataMap);
        }

        protected abstract DataAcceptor createDataMap(Graph graph);

        /**
         * Creates the map on first use if onCopyStart has not set one. A map created here is not
         * added to the target graph.
         */
        protected DataAcceptor getDataMap(Graph targetGraph)
        {
            if(dataMap == null)
                dataMap = createDataMap(targetGraph);
            return dataMap;
        }
    }


    /**
     * Copies one key's node values into a node map on the target, storing null values as well.
     */
    public static class NodeDataCopier extends DataCopier
    {

        public NodeDataCopier(CopyFactory factory, Object dataKey)
        {
            super(factory, dataKey);
        }

        protected DataAcceptor createDataMap(Graph targetGraph)
        {
            return targetGraph.createNodeMap();
        }

        protected void onNodeCopied(Node sourceNode, Node targetNode)
        {
            super.onNodeCopied(sourceNode, targetNode);
            DataProvider m = sourceNode.getGraph().getDataProvider(dataKey);
            if(m != null)
            {
                Object v = m.get(sourceNode);
                v = transformNodeData(dataKey, sourceNode, targetNode, v);
                getDataMap(targetNode.getGraph()).set(targetNode, v);
            }
        }

        protected Object transformNodeData(Object dataKey, Node sourceNode, Node targetNode, Object object)
        {
            return object;
        }
    }


    /**
     * Keeps one map for both nodes and edges under the key. A value that is null after
     * transformation is not stored, so the copy gets no entry.
     */
    public static class ElementDataCopier extends DataCopier
    {

        public ElementDataCopier(CopyFactory factory, Object dataKey)
        {
            super(factory, dataKey);
        }

        protected DataAcceptor createDataMap(Graph targetGraph)
        {
            return GraphFactory.createMap();
        }

        protected void onNodeCopied(Node sourceNode, Node targetNode)
        {
            super.onNodeCopied(sourceNode, targetNode);
            DataProvider m = sourceNode.getGraph().getDataProvider(dataKey);
            if(m != null)
            {
                Object v = m.get(sourceNode);
                v = transformNodeData(dataKey, sourceNode, targetNode, v);
                if(v != null)
                    getDataMap(targetNode.getGraph()).set(targetNode, v);
            }
        }

        protected Object transformNodeData(Object dataKey, Node sourceNode, Node targetNode, Object value)
        {
            return value;
        }

        protected void onEdgeCopied(Edge sourceEdge, Edge targetEdge)
        {
            super.onEdgeCopied(sourceEdge, targetEdge);
            DataProvider m = sourceEdge.getGraph().getDataProvider(dataKey);
            if(m != null)
            {
                Object v = m.get(sourceEdge);
                v = transformEdgeData(dataKey, sourceEdge, targetEdge, v);
                if(v != null)
                    getDataMap(targetEdge.getGraph()).set(targetEdge, v);
            }
        }

        protected Object transformEdgeData(Object dataKey, Edge sourceEdge, Edge targetEdge, Object value)
        {
            return value;
        }
    }


    /**
     * Copies one key's edge values into an edge map on the target, storing null values as well.
     */
    public static class EdgeDataCopier extends DataCopier
    {

        public EdgeDataCopier(CopyFactory factory, Object dataKey)
        {
            super(factory, dataKey);
        }

        protected DataAcceptor createDataMap(Graph targetGraph)
        {
            return targetGraph.createEdgeMap();
        }

        protected void onEdgeCopied(Edge sourceEdge, Edge targetEdge)
        {
            super.onEdgeCopied(sourceEdge, targetEdge);
            DataProvider m = sourceEdge.getGraph().getDataProvider(dataKey);
            if(m != null)
            {
                Object v = m.get(sourceEdge);
                v = transformEdgeData(dataKey, sourceEdge, targetEdge, v);
                getDataMap(targetEdge.getGraph()).set(targetEdge, v);
            }
        }

        protected Object transformEdgeData(Object dataKey, Edge sourceEdge, Edge targetEdge, Object object)
        {
            return object;
        }
    }


    /**
     * Call order used by GraphCopier: initializeCopy, then createNode for each selected node, then
     * createEdge for each kept edge, then finalizeCopy with the source-to-copy node and edge maps.
     * createGraph is used only when the copy goes into a new graph.
     */
    public static interface CopyFactory
    {

        public abstract Node createNode(Graph graph, Node node);

        public abstract Edge createEdge(Graph graph, Node node, Node node1, Edge edge);

        public abstract Graph createGraph();

        public abstract void initializeCopy(Graph graph, Graph graph1);

        public abstract void finalizeCopy(Graph graph, Graph graph1, Map map, Map map1);
    }

}
