package app.graph;

// Orders the nodes of a graph using depth-first numbers and low points

class BiconnectedComponents {
    y.d.d graph;
    y.d.i nodeInfo;
    y.d.i visited;
    y.d.i parent;
    y.d.i bridges;
    y.d.i auxMap;
    y.d.j visitedEdges;

    public BiconnectedComponents(y.d.d g) {
	graph = g;
    }


    /* DFS number and lowest reachable DFS number of a node */
    static class DfsInfo {
	int index;
	int lowLink;
    }

    public y.d.x compute() {
	y.d.y_2 n = graph.h();
	y.d.h e = null;
	y.d.z ec = n.char_();

	while (ec.do_()) {
	    e = ec.f();
	    if( ! e.k() ) {
		break;
	    }
	    ec.if_();
	}

	return computeFrom(e);
    }

    public y.d.x computeFrom(y.d.h start) {
    /* Allocate some temp space */
	y.d.x results = new y.d.x();

	visited = graph.f();
	nodeInfo = graph.f();
	parent = graph.f();
// edge towards the lowest reachable node
	bridges = graph.f();
	visitedEdges = graph.t();

/* traverse starting edge first */
	DfsInfo di;

	y.d.h firstE = start;
	y.d.y_2 firstN = firstE.j();
	y.d.y_2 ocNode = firstE.h();

	parent.a(ocNode, firstE);
	parent.a(firstN, firstE);
	y.d.e nc = graph.b();

	while (nc.do_()) {
	    // A fresh DfsInfo has index 0, which assignDfsNumbers reads as not yet discovered, so real
	    // numbers start at 1.
	    nodeInfo.a(nc.c(),new DfsInfo());
	    nc.if_();
	}

	// The far end of the start edge gets number 1 first, so the search from firstN (numbered 2)
	// never descends into it, and back edges to it give low point 1.
	di = (DfsInfo) nodeInfo.for_(ocNode);
	di.index = 1;
	di.lowLink = 1;
  
	assignDfsNumbers(firstN, (DfsInfo)nodeInfo.for_(firstN), 2);

	visited.a(firstN, true);
	visited.a(ocNode, true);
	visitedEdges.a(firstE, true);

	y.d.x bifurcations = new y.d.x();
	bifurcations.if__4(ocNode);
	bifurcations.if__4(firstN);

	// Temp storage
	y.d.x cycleEdges = new y.d.x();

	// Process the nodes in list order
	for (y.d.l bn = bifurcations.else_(); bn != null; ) {
	    y.d.y_2 b = (y.d.y_2) bn.a();
	    results.int_(b);

	    // Remaining edges...
	    y.d.z ec = b.char_();

	    for (; ec.do_(); ec.if_()) {
		y.d.h e = ec.f();
	if (visitedEdges.if_(e)) {
		    continue;
		}
		// Marked here so the edge is skipped when its other endpoint is processed.
		visitedEdges.a(e, true);
		y.d.y_2 target = e.for_(b);
		if (b == target) {
		    continue; // self-loop ignore
		}
		cycleEdges.clear();
		if (parent.for_(target) == e) {
		    collectPath(target, cycleEdges, bridges);
		} else {
		    // DFS numbers of target and b
		    int bLow = ((DfsInfo)nodeInfo.for_(target)).index,
			tLow = ((DfsInfo)nodeInfo.for_(b )).index;
		    // tLow holds b's number and bLow the target's, so this walks only when target was
		    // numbered after b.
		    if (tLow < bLow) {
			// walk up the DFS tree from target
			collectPath(target, cycleEdges, parent);
		    }
		}

		// Insert the collected nodes before the current node
		for (y.d.l cn = cycleEdges.else_(); cn != null; cn = cn.do_()) {
		    Object cycleNode = cn.a();
		    bifurcations.a(cycleNode, bn);
		}
	    }

	    // Move to the next node
	    bn = bn.do_();
	}

	// Release the temporary maps
	graph.a(visited);
	graph.a(nodeInfo);
	graph.a(parent);
	graph.a(bridges);
	graph.a(visitedEdges);

	if(y.d.ab.do_) { Counter.value++; }

	return results;
    }

    /* assign each node its DFS number and low point, returns the next free number */
    private int assignDfsNumbers (y.d.y_2 n, DfsInfo nCount, int depth) {
	nCount.index = depth;
	nCount.lowLink = depth;
	depth++;
    
	y.d.z ec = n.char_();
	for (; ec.do_(); ec.if_()) {
	    y.d.h e = ec.f();
	    y.d.y_2 target = e.for_(n);

	    // Skip self-loops
	    if (target == n) { continue; }

	    DfsInfo toCount = (DfsInfo)nodeInfo.for_(target);
    
	    /* if target not yet discovered */
	    if (toCount.index == 0) {
		parent.a(target, e); // store parent tree

		// Recursion depth equals the depth of the DFS tree.
		depth = assignDfsNumbers(target, toCount, depth);

		// take over the child's low point if it is lower
		if (toCount.lowLink < nCount.lowLink) {
		    nCount.lowLink = toCount.lowLink;
		    // remember the edge leading towards the lower node
		    bridges.a(n, e);
		}      
	    }
      
	    else if (toCount.index < nCount.lowLink) {
		nCount.lowLink = toCount.index;
		// remember the edge leading towards the lower node
		bridges.a(n, e);
	    }
    
	}

	return depth;
    }

    /* follows the given edges from a node until a visited node is reached, collecting the nodes */
    private void collectPath(y.d.y_2 from, y.d.x cycle, y.d.i targetEdges) {
	y.d.y_2 target = from;
	y.d.h e;
	
	// The first visited node ends the walk and is not added; marking each added node and edge
	// stops later walks and the edge loop there.
	while (!visited.if_(target)) {
	    e = (y.d.h) targetEdges.for_(target);
	    cycle.if__4(target);
	    visited.a(target, true);
	    visitedEdges.a(e, true);
	    target = e.for_(target);
	}
    }
}
