/*
 * Finds two edge lists between the nodes s and t taken from edgeList, then splits the edges of
 * graph. computeOrdering files each node's edges into up and down lists using the caller's index
 * array. extendPaths runs for each non-sink position from high to low and stores a list of edges
 * and a cost sum for each edge in nodeLists and nodeWeights. route reads triangleEdge's list as
 * firstPath, hides those edges and searches again for secondPath. It then collects every edge
 * still present into usedEdges and passes the path edges to graph.a.
 */
package app.layout.routing;

import java.util.ArrayList;
import java.util.Comparator;

public class PathRouter {

	private y.d.d graph;
	
	private y.d.j costs;
	
	/**
	 * nodeWeights and nodeLists hold, per edge o(), the result route reads; pathWeights and
	 * pathLists are scratch values that extendPaths resets on every call.
	 */
	private double[] nodeWeights;
	private double[] pathWeights;
	
	/**
	 * Position 0 stays unused; route fills positions 1 to n.
	 */
	private y.d.y_2[] orderedNodes;
	
	private ArrayList[] upEdges;
	private ArrayList[] downEdges;
	
	private DescendingComparator descendingCmp;
	private AscendingComparator ascendingCmp;
	private IndexComparator indexCmp;
	
	private ArrayList firstPath;
	private ArrayList secondPath;
	
	private y.d.a usedEdges;
	
	public PathRouter(y.d.d g, y.d.j cm) {
		graph = g;
		costs = cm;
		final int np = g.o();
		final int ne = g.j();
		// All array sizes are fixed here from the graph's counts, so the graph must not outgrow
		// them before route runs.
		final int n = ne + 1;
		nodeWeights = new double[n];
		pathWeights = new double[n];
		nodeLists = new ArrayList[n];
		pathLists = new ArrayList[n];
		for(int i = 0; i < n; ++i) {
			 nodeLists[i] = new ArrayList(np);
			 pathLists[i] = new ArrayList(np);
		}
		downEdges = new ArrayList[np];
		upEdges = new ArrayList[np];
		for(int i = 0; i < g.o(); ++i) {
			downEdges[i] = new ArrayList(np);
			upEdges[i] = new ArrayList(np);
		}
		usedEdges = new y.d.a();
		orderedNodes = new y.d.y_2[g.new__3()+1];
		descendingCmp = new DescendingComparator();
		ascendingCmp = new AscendingComparator();
		indexCmp = new IndexComparator();
	}
	
	public ArrayList getFirstPath() {
		return firstPath;
	}
	
	public ArrayList getSecondPath() {
		return secondPath;
	}
	
	public y.d.a getUsedEdges() {
		return usedEdges;
	}
	
	private ArrayList[] nodeLists;
	private ArrayList[] pathLists;
	
	public void route(y.d.x edgeList, int[] index) {
		final int n = edgeList.size();
		y.d.a delEdges = new y.d.a();

		// orderedNodes is filled starting at position 1
		int i = 0;
		y.d.e nc = edgeList.f();
		while (nc.do_()) {
			orderedNodes[++i] = nc.c();
			nc.if_();
		}
		usedEdges.clear();

		y.d.y_2 s = edgeList.e();
		y.d.y_2 t = edgeList.d();

		boolean pathCreated = false;
		y.d.h triangleEdge = s.a(t);
		if (triangleEdge == null) {
			triangleEdge = t.a(s);
		}
		if (triangleEdge == null) {
			triangleEdge = graph.a(s, t);
			pathCreated = true;
		}

		for(i = 0; i < graph.j(); ++i) {
			nodeLists[i].clear();
			nodeWeights[i] = 0.d;
		}
		computeOrdering(index);
		// Runs from position n-1 down to 1, so orderedNodes[n] is never extended; for n = 4,
		// positions 3, 2 and 1 are visited, skipping those with no down edges.
		for(i = n-1; i > 0; --i) {
			y.d.y_2 node = orderedNodes[i];
			boolean nodeIsSink = downEdges[node.e()].isEmpty();
			if (nodeIsSink) {
				continue;
			}
			extendPaths(node,orderedNodes,nodeLists,nodeWeights,index);
		}
		// triangleEdge is dropped from firstPath whenever it is present, but from secondPath only
		// when route created it.
		firstPath = new ArrayList(nodeLists[triangleEdge.o()]);
		int idx = firstPath.indexOf(triangleEdge);
		if(idx >= 0) {
			firstPath.remove(idx);
		}
		// the edges of the first path are hidden before the second path is searched
		for(i = 0; i < firstPath.size(); ++i) {
			y.d.h e = (y.d.h)firstPath.get(i);
			delEdges.add(e);
			graph.case__2(e);
		}
		for(i = 0; i < graph.j(); ++i) {
			nodeLists[i].clear();
			nodeWeights[i] = 0.d;
		}
		computeOrdering(index);
		for(i = n-1; i > 0; --i) {
			y.d.y_2 node = orderedNodes[i];
			boolean nodeIsSink = downEdges[node.e()].isEmpty();;
			if (nodeIsSink) {
				continue;
			}
			extendPaths(node,orderedNodes,nodeLists,nodeWeights,index);
		}
		secondPath = new ArrayList(nodeLists[triangleEdge.o()]);
		if(pathCreated) {
			int i5 = secondPath.indexOf(triangleEdge);
			if(i5 >= 0) {
				secondPath.remove(i5);
			}
		}
		for(i = 0; i < secondPath.size(); ++i) {
			y.d.h e = (y.d.h)secondPath.get(i);
			delEdges.add(e);
			graph.case__2(e);
		}

		// A created triangleEdge goes to graph.byte__3 first; after that, everything still present
		// is moved to usedEdges and hidden as well, and only delEdges is handed to graph.a.
		if (pathCreated) {
			graph.byte__3(triangleEdge);
		}
		y.d.z ec1 = graph.int__3();
		while (ec1.do_()) {
			y.d.h edge = ec1.f();
			usedEdges.add(edge);
			graph.case__2(edge);
			ec1.if_();
		}
		ec1 = delEdges.c();
		while (ec1.do_()) {
			graph.a(ec1.f());
			ec1.if_();
		}
	}
	
	private void extendPaths(y.d.y_2 target, y.d.y_2[] sequence, ArrayList[] pl, double[] pw, int[] index) {
		// With downEdges in ascendingCmp order, the last entry has the largest neighbour index,
		// which bounds the window; target must have down edges, which route checks.
		y.d.h downedge = (y.d.h) downEdges[target.e()].get(downEdges[target.e()].size() - 1);
		int maxIdx = index[downedge.for_(target).e()];
		y.d.z ec;
		int sourceIdx = index[target.e()];
		ArrayList pred = new ArrayList();
		double weight = 0.d;

		y.d.x paths = new y.d.x();
		ec = graph.int__3();
		while (ec.do_()) {
			int i = ec.f().o();
			pathLists[i].clear();
			pathWeights[i] = 0.d;
			ec.if_();
		}
		// collect all nodes whose index lies between the target and its last down neighbour
		for(int i = sourceIdx; i <= maxIdx; ++i) {
			y.d.y_2 node = sequence[i];
			ec = node.char_();
			while(ec.do_()) {
				y.d.h edge = ec.f(); 
				y.d.y_2 next = edge.for_(node);
				int idx = index[next.e()];
				if (idx <= maxIdx && idx >= sourceIdx) { 
					if (paths.for__2(next) == null) {
						paths.add(next);
					}
				}
				ec.if_();
			}
		}
		indexCmp.setIndices(index);
		paths.a(indexCmp);
		y.d.e nodeCursor = paths.f();
		while (nodeCursor.do_()) {
			y.d.y_2 node = nodeCursor.c();
			ArrayList upList = null;
			double upWeight = 0.d;
			ArrayList upLi1 = upEdges[node.e()];
			int upIdx = 0;
			// Relying on descendingCmp order, the scan stops at the first up edge whose neighbour
			// index is not above sourceIdx; it keeps the heaviest pathWeights entry, and pred
			// takes that list only if it beats the running weight.
			for (; upIdx < upLi1.size() && index[((y.d.h)
				upLi1.get(upIdx)).for_(node).e()] > sourceIdx; upIdx++) {
				int j = ((y.d.h)upLi1.get(upIdx)).o();
				if (upWeight < pathWeights[j]) {
					upList = pathLists[j];
					upWeight = pathWeights[j];
				}
			}
			
			if (upWeight > weight) {
				pred = upList;
				weight = upWeight;
			}
			// An up edge back to the target closes a path: the edge is appended to pred, a copy
			// goes to pl[k], and its cost is added; weight 0 plus cost 3 gives pw[k] = 3.
			if (upIdx < upLi1.size() &&
				index[((y.d.h)upLi1.get(upIdx)).for_(node).e()] == sourceIdx) {
				int k = ((y.d.h)upLi1.get(upIdx)).o();
				pred.add(upLi1.get(upIdx));
				ArrayList lk = pl[k];
				lk.clear();
				lk.addAll(pred);
				weight += costs.a((y.d.h)upLi1.get(upIdx));
				pw[k] = weight;
			}
			ArrayList downLi1 = downEdges[node.e()];
			for (int i = 0;i < downLi1.size() &&
				index[((y.d.h)downLi1.get(i)).for_(node).e()] <= maxIdx; ++i) {
				// Down edges inside the window get pred followed by pl[j], with weight plus pw[j],
				// for every node except paths.e().
				if (node != paths.e()) {
					y.d.h e = (y.d.h)downLi1.get(i);
					int j = e.o();
					ArrayList pj = new ArrayList(pred);
					pj.addAll(pl[j]);
					pathLists[j] = pj;
					pathWeights[j] = weight + pw[j];
				}
			}
			nodeCursor.if_();
		}
	}

	/**
	 * An edge is a down edge when its neighbour's index is larger and an up edge when it is equal
	 * or smaller. Each list is then passed with its comparator to y.a.w.a, and the early-stopping
	 * scans in extendPaths depend on the resulting order.
	 */
	private void computeOrdering(int[] index) {
		descendingCmp.setIndices(index);
		ascendingCmp.setIndices(index);
		y.d.e nc = graph.b();
		while (nc.do_()) {
			y.d.y_2 node = nc.c();
			int nodeDegree = node.e();
			ArrayList upList = upEdges[nodeDegree];
			upList.clear();
			ArrayList downList = downEdges[nodeDegree];
			downList.clear();
			y.d.z ec = node.char_();
			while (ec.do_()) {
				y.d.h edge = ec.f();
				int i = index[node.e()];
				int j = index[edge.for_(node).e()];
				if (i < j) {
					downList.add(edge);
				} else {
					upList.add(edge);
				}
				ec.if_();
			}
			
			descendingCmp.setAnchor(node);
			y.a.w.a(upList, descendingCmp);
			
			ascendingCmp.setAnchor(node);
			y.a.w.a(downList, ascendingCmp);
			
			nc.if_();
		}
	}
	
	public void reset() {
	}

	/**
	 * Compares edges by the index of e.for_(anchor), larger values first, so ia 2 and ib 5 give 1;
	 * setIndices and setAnchor must be called before use.
	 */
	static class DescendingComparator implements Comparator {
		private int[] indices;
		private y.d.y_2 anchor;
		
		public void setAnchor(y.d.y_2 anchor) {
			this.anchor = anchor;
		}
		
		public void setIndices(int[] indices) {
			this.indices = indices;
		}
		
		public int compare(Object o1, Object o2) {
			y.d.h da = (y.d.h)o1;
			y.d.h db = (y.d.h)o2;
			int ia = indices[da.for_(anchor).e()];
			int ib = indices[db.for_(anchor).e()];
			if (ia < ib) {
				return 1;
			} else if (ia > ib) {
				return -1;
			}
			return 0;
		}
	}
	
	/**
	 * Mirror of DescendingComparator with smaller neighbour index first, so ia 2 and ib 5 give -1.
	 */
	static class AscendingComparator implements Comparator {
		private int[] indices;
		private y.d.y_2 anchor;
		
		public void setAnchor(y.d.y_2 anchor) {
			this.anchor = anchor;
		}
		
		public void setIndices(int[] indices) {
			this.indices = indices;
		}
		
		public int compare(Object o1, Object o2) {
			y.d.h da = (y.d.h)o1;
			y.d.h db = (y.d.h)o2;
			int ia = indices[da.for_(anchor).e()];
			int ib = indices[db.for_(anchor).e()];
			if (ia < ib) {
				return -1;
			} else if (ia > ib) {
				return 1;
			}
			return 0;
		}
	}

	/**
	 * Compares nodes by index[n.e()] through y.a.w.a; setIndices must be called first.
	 */
	static class IndexComparator implements Comparator {
		private int[] indices;

		public void setIndices(int[] indices) {
			this.indices = indices;
		}

		public int compare(Object o1, Object o2) {
			y.d.y_2 na = (y.d.y_2) o1;
			y.d.y_2 nb = (y.d.y_2) o2;
			return y.a.w.a(indices[na.e()], indices[nb.e()]);
		}
	}
}
