/*
 * Decides whether a graph is planar by splitting it into components, skipping small ones and
 * rejecting dense ones by an edge-count bound. The remaining components go through a recursive
 * path-and-chain check. testPlanarity stores the graph in a field that the checking methods read,
 * so it must run first. reduceComponent takes an edge list from PlacementStep.filterEdges,
 * findBridges splits the rest of the graph into chains attached to that path, and isPlanarSubgraph
 * recurses into non-tree chains. updateEmbedding then builds a conflict graph between chains that
 * must be two-colourable. Edges whose j() node changed along the way are passed to graph.int_
 * again before testPlanarity returns.
 */
package app.graph;

class PlanarityTester {
    /**
     * Set by testPlanarity and read and altered by every method here that works on the graph.
     */
    y.d.d graph;

    public boolean testPlanarity(y.d.d graph) {
        int b = Counter.count;
        this.graph = graph;
        y.a.x cleaner = new y.a.x(graph);
        cleaner.else_();
        boolean planar = true;
        // Records each edge's j() node before any method reorients edges, so the loop after the
        // component checks can find edges whose j() changed.
        y.d.j loops = graph.t();
        y.d.z edges = graph.int__3();
        while (true) {
            if (edges.do_()) {
                loops.a(edges.f(), edges.f().j());
                edges.if_();
                if (b != 0) {
                    break;
                }
                if (b == 0) {
                    continue;
                }
            }
            break;
        }
        y.d.a[] components = Counter.splitComponents(graph);
        y.a.x comp = new y.a.x(graph);
        comp.new_();
        int i = 0;
        // Stops at the first non-planar component. Components with fewer than 9 elements are not
        // checked and leave planar true.
        while (i < components.length && planar) {
            y.d.a component = components[i];
            if (component.size() >= 9) {
                y.a.x.if__3(graph, component.c());

                // The comparison has the form of the bound m ≤ 3n − 6 that every simple planar
                // graph with at least three nodes meets. If case__3() exceeds it, planar becomes
                // false without calling checkComponent.
                if(graph.case__3() <= 3 * graph.new__3() - 6 )

                {
                    planar = checkComponent();
                    if (b != 0) {
                        planar = false;
                    }
                } else {
                    planar = false;
                }
                y.a.x.a(graph, component.c());
            }
            i++;
            if (b != 0) {
                break;
            }
        }
        comp.char_();
        y.d.z edges2 = graph.int__3();
        while (edges2.do_()) {
            y.d.h edge = edges2.f();

            if(b != 0) {
                return planar;
            }
            // An edge whose j() differs from the value recorded at the start is passed to
            // graph.int_, the same call orientPath uses when an edge does not start where its walk
            // stands.
            if (loops.for_(edge) != edge.j()) {
                graph.int_(edge);
            }
            edges2.if_();

            if(b != 0) {
                break;
            }
        }

        // Maps taken from graph.t() or graph.f() are handed back through graph.a once they are no
        // longer needed, here and in the other methods.
        graph.a(loops);
        cleaner.char_();
        return planar;
    }

    /**
     * An empty list from reduceComponent means nothing is left to check and counts as planar;
     * otherwise the list drives the recursive check.
     */
    boolean checkComponent() {
        y.d.a planarComp = reduceComponent();
        if (planarComp.isEmpty()) {
            return true;
        }
        return isPlanarSubgraph(planarComp);
    }

    /**
     * Prueft rekursiv, ob der von den Kanten gebildete Teilgraph planar ist.
     */
    boolean isPlanarSubgraph(y.d.a subgraph) {
        int b = Counter.count;
        debugEdges(subgraph);
        debug(">>>isPlanar");
        y.d.ab chains =
                findBridges(subgraph);
        // All chains are added to graph first, so each non-tree chain can be removed on its own
        // while the others stay in place during its recursive check.
        y.d.g chainCursor = chains.a();
        while (chainCursor.do_()) {
            ((Subgraph) chainCursor.for_()).addToGraph(graph);
            chainCursor.if_();
            if (b != 0) {
                break;
            }
        }
        boolean planar = true;
        boolean isTree = false;
        chainCursor = chains.a();
        while (chainCursor.do_()) {
            Subgraph chain = (Subgraph) chainCursor.for_();
            // Tree chains are not recursed into. For any other chain, splitComponent runs on the
            // same subgraph list with that chain taken out, the result is checked recursively, and
            // the chain is put back; the first non-planar result ends the loop.
            isTree = chain.isTree();
            if (!isTree) {
                chain.removeFromGraph(graph);
                debug("---findPath--");
                y.d.a path = splitComponent(subgraph);
                planar = isPlanarSubgraph(path);
                chain.addToGraph(graph);
                if (!planar) {
                    break;
                }
            }
            chainCursor.if_();

            if(b != 0) {
                break;
            }
        }
        // Every chain is removed from graph before the embedding test, whether or not the loop
        // above ended early.
        chainCursor = chains.a();
        while (chainCursor.do_()) {
            ((Subgraph) chainCursor.for_()).removeFromGraph(graph);
            chainCursor.if_();

            if(b != 0) {
                break;
            }
        }
        if (planar) {
            // updateEmbedding returns true on a conflict, hence the negation.
            planar = !updateEmbedding(chains, subgraph);
        }
        debugEdges(subgraph);
        debug("<<<isPlanar " + planar);
        return planar;
    }

    /**
     * Builds a conflict graph with one node per chain that clashes with another chain and an edge
     * per clashing pair. It reports a conflict exactly when that graph is not bipartite, that is,
     * when the chains cannot be split into two sides of the path.
     */
    boolean updateEmbedding(y.d.ab chains, y.d.a subgraph) {

        int b = Counter.count;

        y.d.d embedding = new y.d.d();
        // index starts as the set of path nodes and is then overwritten per chain with integer
        // positions. chainMap is filled by each chain's collectIncidentEdges and looked up per
        // incident edge to find the chain owning it.
        y.d.i index = collectNodes(subgraph);
        y.d.j chainMap =
                graph.t();
        y.d.l cell = chains.else_();
        while (cell != null) {
            Subgraph chain = (Subgraph) cell.a();
            chain.collectIncidentEdges(index, chainMap);
            cell = cell.do_();
            if (b != 0) {
                break;
            }
        }
        cell = chains.else_();
        while (cell != null) {
            Subgraph chain = (Subgraph) cell.a();
            int layerIndex = -1;
            // Pfadknoten an der Kette erhalten gerade, die uebrigen ungerade Indizes
            y.d.z edges = subgraph.c();
            while (edges.do_()) {
                y.d.y_2 node = edges.f().j();
                boolean nodeFound = false;
                y.d.z incidence = node.char_();

                while (incidence.do_()) {
                    Subgraph owner = (Subgraph) chainMap.for_(incidence.f());

                    if (owner == chain) {
                        nodeFound = true;
                        break;
                    }
                    incidence.if_();

                    if (b != 0) {
                        break;
                    }

                }
                if (nodeFound) {

                    // Example: path nodes p0..p4 with the chain touching p1 and p3 get -1, 0, 1,
                    // 2, 3. Nodes before the first touch get -1, touched nodes the even values 0
                    // and 2, and nodes after a touch the next odd value.
                    layerIndex++;
                    index.a(node, 2 * layerIndex);

                    if (b != 0) {
                        index.a(node, 2 * layerIndex + 1);
                    }
                } else {
                    index.a(node, 2 * layerIndex + 1);
                }
                edges.if_();
            }

            y.d.l subordinateChain = cell.do_();
            while (subordinateChain != null) {

                Subgraph subordinate = (Subgraph) subordinateChain.a();
                // Endpoints with a negative index are counted in the last odd slot 2*layerIndex+1.
                // Any index strictly between 0 and 2*layerIndex marks the subordinate as reaching
                // inside the chain's span.
                int minIndex = 4 * layerIndex + 1;
                int maxIndex = -3;
                boolean crossing = false;
                y.d.z subEdges = subordinate.edgeCursor();

                while (subEdges.do_()) {
                    y.d.h edge = subEdges.f();
                    Object dummyToCheck = index.for_(edge.j());

                    if (dummyToCheck != null) {
                        int j = index.a(edge.j());
                        if (j < 0) {
                            j = 2 * layerIndex + 1;
                        } else if (j > 0 && j < 2 * layerIndex) {
                            crossing = true;
                        }
                        maxIndex = Math.max(maxIndex, j);
                        minIndex = Math.min(minIndex, j);
                    }
                    Object dummyToCheck2 = index.for_(edge.h());

                    if (dummyToCheck2 != null) {
                        int m = index.a(edge.h());
                        if (m < 0) {
                            m = 2 * layerIndex + 1;
                        } else if (m > 0 && m < 2 * layerIndex) {
                            crossing = true;
                        }
                        maxIndex = Math.max(maxIndex, m);
                        minIndex = Math.min(minIndex, m);
                    }
                    subEdges.if_();
                    if (b != 0) {
                        break;
                    }
                }
                boolean conflict = false;
                // neuerIndex counts how many slots the subordinate spans. With the chain touching
                // at 0 and 2 (layerIndex 1), endpoints at 1 and 1 give (2/2)-(1/2)=1, so no
                // conflict; endpoints at 1 and 3 give 2-0=2, a conflict because minIndex is not 0.
                // A span above 1 is tolerated only when it starts at 0, reaches 2*layerIndex and
                // touches nothing in between.
                int neuerIndex = (((maxIndex + 1) / 2) - (minIndex / 2));
                if (neuerIndex > 1) {
                    if (minIndex == 0 && maxIndex >= 2 * layerIndex) {
                        if (crossing) {
                            conflict = true;
                            if(b != 0) {
                                conflict = true;
                            }
                        }
                    } else {
                        conflict = true;
                    }
                }
                if (conflict) {
                    // Roots are created in embedding only on a chain's first conflict and kept on
                    // the Subgraph through setRoot, so each chain maps to one conflict-graph node.
                    y.d.y_2 root1 = chain.getRoot();
                    if (root1 == null) {
                        root1 = embedding.try__2();
                        chain.setRoot(root1);
                    }
                    y.d.y_2 root2 = subordinate.getRoot();
                    if (root2 == null) {
                        root2 = embedding.try__2();
                        subordinate.setRoot(root2);
                    }
                    embedding.a(root1, root2);

                }
                subordinateChain = subordinateChain.do_();
                if (b != 0) {
                    break;
                }
            }
            cell = cell.do_();
            if (b != 0) {
                break;
            }
        }
        graph.a(index);
        graph.a(chainMap);
        // A two-colourable conflict graph means no conflict, so the result is the negation of the
        // bipartite test.
        boolean bipartite = BipartiteChecker.isBipartite(embedding);
        release(embedding);
        return !bipartite;
    }

    /**
     * Splits everything outside the path given by subgraph into chains. Every edge joining two
     * path nodes becomes a one-edge chain, then each group of non-path nodes reached by
     * breadth-first search becomes one chain with all edges met on the way. Path nodes act as
     * attachment points and are never expanded.
     */
    y.d.ab findBridges(y.d.a subgraph) {

        int b = Counter.count;

        y.d.ab result = new y.d.ab();
        y.d.i main = graph.f();
        y.a.x cleaner = new y.a.x(graph);
        y.d.z edges;
        edges = subgraph.c();
        while (edges.do_()) {

            y.d.h edge = edges.f();
            // main marks the j() node of every path edge; these are the nodes chains attach to.
            main.a(edge.j(), true);
            cleaner.do_(edge);
            edges.if_();

            if (b != 0) {
                break;
            }
        }
        // Kanten zwischen zwei Pfadknoten bilden jeweils eine eigene Kette
        edges = graph.int__3();
        while (edges.do_()) {
            y.d.h edge = edges.f();

            if (main.if_(edge.j()) && main.if_(edge.h())) {
                Subgraph chain = new Subgraph();
                chain.addEdge(edge);
                cleaner.do_(edge);
                result.if__4(chain);
            }
            edges.if_();

            if (b != 0) {
                break;
            }
        }
        // Die uebrigen Knoten werden per Breitensuche zu Ketten zusammengefasst
        y.d.i sub = graph.f();
        y.d.e nodes = graph.b();
        while (nodes.do_()) {
            y.d.y_2 node = nodes.c();
            if (!main.if_(node) && !sub.if_(node)) {
                sub.a(node, true);
                // A non-path node with no edges still yields a chain holding only that node.
                y.d.x q = new y.d.x();
                q.int_(node);
                Subgraph w = new Subgraph();
                while (!q.isEmpty()) {
                    y.d.y_2 v = q.g();
                    w.addNode(v);
                    y.d.z nodeEdges = v.char_();
                    while (nodeEdges.do_()) {
                        y.d.h edge = nodeEdges.f();
                        y.d.y_2 u = edge.for_(v);
                        w.addEdge(edge);
                        cleaner.do_(edge);
                        if (!main.if_(u) && !sub.if_(u)) {
                            sub.a(u, true);
                            q.int_(u);
                        }
                        nodeEdges.if_();
                        if (b != 0) {
                            break;
                        }
                    }
                }
                result.if__4(w);
            }
            nodes.if_();

            if (b != 0) {
                break;
            }
        }
        cleaner.char_();
        graph.a(sub);
        graph.a(main);

        return result;
    }

    /**
     * Marks with true the j() node of every edge in subgraph. updateEmbedding reuses the returned
     * map to hold integer positions.
     */
    y.d.i collectNodes(y.d.a subgraph) {
        int b = Counter.count;

        y.d.i result = graph.f();
        y.d.z edges;
        edges = subgraph.c();
        while (edges.do_()) {
            y.d.h edge = edges.f();
            result.a(edge.j(), true);
            edges.if_();

            if (b != 0) {
                break;
            }
        }
        return result;
    }


    /**
     * Liefert die zu pruefenden Kanten der aktuellen Komponente,
     * eine leere Liste, wenn nichts zu pruefen ist.
     */
    public y.d.a reduceComponent() {
        // Zero chains yield an empty list, which checkComponent treats as planar. A single chain
        // is replaced by a path from splitComponent; otherwise the oriented list is returned as
        // is.
        y.d.a planarComp =
                PlacementStep.filterEdges(graph, false);
        if (planarComp.isEmpty()) {
            return planarComp;
        }
        orientEdges(planarComp);
        y.d.ab chains = findBridges(planarComp);
        if (chains.size() == 0) {
            return new y.d.a();
        }
        if (chains.size() == 1) {
            return splitComponent(planarComp);
        }
        return planarComp;
    }

    /**
     * Chooses where the walk starts: if the first edge's h() touches the second edge, it starts at
     * the first edge's j(), otherwise at its h(). Example: (a,b) then (b,c) starts at a, while
     * (a,b) then (c,a) starts at b. A single edge starts at its own j(), and an empty list is left
     * alone.
     */
    void orientEdges(y.d.a partialGraph) {

        int b = Counter.count;
        if (partialGraph.size() > 1) {
            y.d.h edge1 = (y.d.h) partialGraph.if__5(0);
            y.d.h edge2 = (y.d.h) partialGraph.if__5(1);
            if (edge1.h() == edge2.h() || edge1.h() == edge2.j()) {
                orientPath(partialGraph, edge1.j());
                if (b == 0) {
                    return;
                }
            }
            orientPath(partialGraph, edge1.h());
            if (b == 0) {
                return;
            }
        }
        if (partialGraph.size() == 1) {
            orientPath(partialGraph, partialGraph.b().j());
        }
    }

    /**
     * Walks the list in order and passes to graph.int_ each edge that does not start where the
     * walk stands: the first edge unless its j() is node, and each later edge unless its j()
     * equals the previous edge's h(). The list must be non-empty, since f() is read before any
     * do_() check.
     */
    void orientPath(y.d.a path, y.d.y_2 node) {

        int b = Counter.count;

        y.d.z edges = path.c();
        y.d.h edge = edges.f();
        if (edge.j() != node) {
            graph.int_(edge);
        }
        edges.if_();
        while (edges.do_()) {
            y.d.h nextEdge = edges.f();
            if (nextEdge.j() != edge.h()) {
                graph.int_(nextEdge);
            }
            edge = nextEdge;
            edges.if_();

            if (b != 0) {
                break;
            }
        }
    }

    /**
     * Needs at least two edges whose j() node has void_() above 2; otherwise start or end stays
     * null and the method fails on it.
     */
    y.d.a splitComponent(y.d.a comp) {

        int b = Counter.count;
        // Die ersten beiden Kanten, deren Quellknoten Grad > 2 hat, begrenzen den Pfad
        y.d.l start = null;
        y.d.l end = null;
        y.d.l h = comp.else_();
        while (h != null) {
            if (((y.d.h) h.a()).j().void_() > 2) {
                if (start == null) {
                    start = h;
                } else if (end == null) {
                    end = h;
                }
            }
            h = h.do_();

            if (b != 0) {
                break;
            }
        }
        y.d.y_2 startNode =
                ((y.d.h) start.a()).j();
        y.d.y_2 endNode = ((y.d.h) end.a()).j();
        // Before GraphPaths.getPath searches from startNode to endNode, edges for which
        // graph.do__4 holds are handed to the cleaner, and so is the j() node of every edge except
        // the start and end edges.
        y.a.x cleaner = new y.a.x(graph);
        y.d.z edges;
        edges = comp.c();
        while (edges.do_()) {
            y.d.h edge = edges.f();

            if (graph.do__4(edge)) {
                cleaner.do_(edge);
            }
            if (start.a() != edge && end.a() != edge) {
                cleaner.if__2(edge.j());
            }
            edges.if_();

            if (b != 0) {
                break;
            }
        }
        // The found path is oriented from startNode. Then the cells before start, walked with
        // if_(), are added with if__4, and the end cell and all after it with int_; the start edge
        // itself is not re-added.
        y.d.a result = GraphPaths.getPath(graph, startNode, endNode, false);
        orientPath(result, startNode);
        h = start.if_();
        while (h != null) {
            result.if__4(h.a());
            h = h.if_();

            if (b != 0) {
                break;
            }
        }
        while (end != null) {
            result.int_(end.a());
            end = end.do_();

            if (b != 0) {
                break;
            }
        }
        cleaner.char_();

        return result;
    }

    /**
     * Empty, so the tracing calls in isPlanarSubgraph have no effect.
     */
    void debug(String string) {
    }

    /**
     * Empty as well, so the edge dumps before and after each recursive check do nothing.
     */
    void debugEdges(y.d.a list) {
    }

    /**
     * Empty, so updateEmbedding leaves its conflict graph to the garbage collector.
     */
    void release(y.d.d graph) {
    }
}
