package app.graph;

import y.model.ChainList;
import y.model.Graph;
import y.model.Node;
import y.model.NodeCursor;
import y.model.NodeList;
import y.model.NodeMap;
import y.util.GraphCleaner;
import y.util.GraphFactory;
import y.util.queue.IntPriorityQueue;

public class ChainDecomposition {
    /**
     * Disables the instantiation of this class.
     */
    private ChainDecomposition() {
    }
    
    /**
     * Splits the graph into node lists, each built by {@link #buildChain(Graph)}
     * on what is left after taking the earlier lists and their edges out of the graph.
     * @param graph the graph to be decomposed
     * @return an array of chains
     */
    public static NodeList[] splitIntoChains(final Graph graph) {
    	final ChainList chainList = new ChainList();
    	final GraphCleaner cleaner = new GraphCleaner(graph);
    	// Each round removes at least one node, because buildChain on a non-empty graph always
    	// takes the heap minimum, so the loop ends.
    	while (!graph.isEmpty()) {
            final NodeList chain = buildChain(graph);
            chainList.add(chain);
            // edge cleanup
            for (NodeCursor nc = chain.nodes(); nc.ok(); nc.next()) {
                cleaner.detachNode(nc.node().edges());
            }
            // node cleanup
            cleaner.removeNodeSet(chain);
        }
        // The loop leaves the graph empty, and every removal went through this cleaner.
        cleaner.restore();
        final NodeList[] chains = new NodeList[chainList.size()];
        return (NodeList[]) chainList.toArray(chains);
    }
    
    /**
     * Greedily collects nodes of smallest remaining degree; the neighbours
     * of each collected node are taken out of the heap.
     */
    public static NodeList buildChain(final Graph graph) {
        // init routine
    	final NodeList chain = new NodeList();
        // Priorities start as full degrees and are lowered as neighbours are taken out.
        final IntPriorityQueue heap = new IntPriorityQueue(graph);
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node node = nc.node();
            heap.add(node, node.degree());
        }
        // chain routine
    	final NodeMap node2IsChainNode = GraphFactory.createBoolNodeMap(new boolean[graph.nodeIndexBound()]);
    	while (!heap.isEmpty()) {
            final Node node = heap.removeMin();
            chain.add(node);
            node2IsChainNode.setBool(node, true);
            NodeCursor ec = node.neighbors();
            boolean stop = ec.ok();
            while (stop) {
                Node neighbour = ec.node();
                stop = node2IsChainNode.getBool(neighbour);
                if (!stop) {
                    // update also the degrees of the neighbours
                    NodeCursor ec2 = neighbour.neighbors();
                    while (ec2.ok()) {
                        Node neighbourNeighbour = ec2.node();
                        stop = node2IsChainNode.getBool(neighbourNeighbour);
                        if (!stop) {
                            // decrement degree by one for neighbour
                            heap.changePriority(neighbourNeighbour, heap.getPriority(neighbourNeighbour) - 1);
                        }
                        ec2.next();
                    }
                }
                ec.next();
                stop = ec.ok();
            }
            // Taking out all neighbours keeps any two nodes of one chain non-adjacent.
            ec = node.neighbors();
            stop = ec.ok();
            while (stop) {
                Node neighbour = ec.node();
                stop = node2IsChainNode.getBool(neighbour);
                if (!stop) {
                    heap.remove(neighbour);
                    node2IsChainNode.setBool(neighbour, true);
                }
                ec.next();
                stop = ec.ok();
            }
        }
        return chain;
    }
}
