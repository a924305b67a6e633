package y.a;

import y.b.f;
import y.b.n;
import y.e.a.b;

public class e
{
	/**
	 * Marks every edge false in <code>sepMap</code>, then true where the value
	 * computed by {@link l} for its source is lower than for its target.
	 */
	public static void a(y.b.h graph, y.b.g sepMap){
		// Indexed by the d() value of edge endpoints, so it is sized by graph.b().
		final int[] bal = new int[graph.b()];
		l.b(graph, bal);

		y.b.e ec = graph.l();
		while (ec.d()) {
			y.b.d edge = ec.a();
			// Edges whose endpoint values are equal or decreasing stay false; source 2 and target
			// 5 gives true.
			sepMap.a(edge, false);
			if(bal[edge.c().d()] < bal[edge.d().d()]) {
				sepMap.a(edge, true);
			}
			ec.e();
		}
	}
	
	/**
	 * Resets all edges in <code>callback</code> to false, then repeatedly takes the node
	 * with the smallest remaining capacity from a priority queue and marks the edges
	 * on its smaller side true.
	 */
	public static void a(y.b.h graph, final y.b.g callback, final y.b.c weights){
		y.b.e ec = graph.l();
		while (ec.d()) {
			callback.a(ec.a(), false);
			ec.e();
		}
		
		// Indexed by edge.b(), one flag per edge, so each edge is handled once, by whichever
		// endpoint is popped first.
		final boolean[] vis = new boolean[graph.d()];
		
		final double[] outCaps 	= new double[graph.b()];
		final double[] inCaps 	= new double[graph.b()];
		
		// get the node capacities and fill the priority queue
		final b q = new b(graph);
		
		for (y.b.o nc = graph.k(); nc.d(); nc.e()) {
			double nodeOutCap = 0.0;
			double nodeInCap = 0.0;
			final n v = nc.c();
			for (y.b.d edge = v.f(); edge != null; edge = edge.g()) {
				nodeOutCap += weights.c(edge);
			}
			for (y.b.d edge = v.g(); edge != null; edge = edge.h()) {
				nodeInCap += weights.c(edge);
			}
			// The key is the smaller side: out 3 and in 5 gives 3.
			q.a(v, Math.min(nodeOutCap, nodeInCap));
			outCaps[v.d()] = nodeOutCap;
			inCaps[v.d()] = nodeInCap;
		}
		
		while (!q.b())
		{
			// pop the min cap node from the priority queue
			final n v = q.a();
			int vIdx = v.d();
			// On a tie the outgoing edges are the ones marked true.
			if(inCaps[vIdx] >= outCaps[vIdx]) 
			{
				y.b.d edge = v.f();
				while(edge != null)
				{
					int eIdx = edge.b();
					if(!vis[eIdx]) 
					{
						final n target		= edge.d();
						final int  nIdx		= target.d();
						// Taking the edge out of the neighbour's capacity and updating its key
						// keeps the queue in step with the edges still unhandled.
						inCaps[nIdx] -= weights.c(edge);
						callback.a(edge, true);
						q.d(target, Math.min(inCaps[nIdx], outCaps[nIdx]));
						vis[eIdx] = true;
					}
					edge = edge.g();
				}
				edge = v.g();
				while(edge != null)
				{
					int eIdx = edge.b();
					if(!vis[eIdx]) 
					{
						final n source		= edge.c();
						final int  nIdx		= source.d();
						outCaps[nIdx] -= weights.c(edge);
						q.d(source, Math.min(inCaps[nIdx], outCaps[nIdx]));
						vis[eIdx] = true;
					}
					edge = edge.h();
				}
			}
			else{
				y.b.d edge = v.f();
				while(edge != null)
				{
					int eIdx = edge.b();
					if(!vis[eIdx])
					{
						final n target		= edge.d();
						final int  nIdx		= target.d();
						inCaps[nIdx] -= weights.c(edge);
						q.d(target, Math.min(inCaps[nIdx], outCaps[nIdx]));
						vis[eIdx] = true;
					}
					edge = edge.g();
				}
				
				edge = v.g();
				while(edge != null)
				{
					int eIdx = edge.b();
					if(!vis[eIdx])
					{
						final n source		= edge.c();
						final int  nIdx		= source.d();
						outCaps[nIdx] -= weights.c(edge);
						callback.a(edge, true);
						q.d(source, Math.min(inCaps[nIdx], outCaps[nIdx]));
						vis[eIdx] = true;
					}
					edge = edge.h();
				}
			}
		}
	}
	
	/**
	 * Runs a {@link g} traversal and collects edges on the current path; when the
	 * traversal hits a node in the state <code>d</code>, the list is cut down to the
	 * edges from that node on and the search stops collecting.
	 */
	public static f a(y.b.h graph, boolean reverse) {
		final f result = new f();
		
		// a_5 becomes true at the first node in state d; after that neither callback adds to
		// result.
		g visitor = new g(){
			boolean a_5 = false;
			
			@Override
			protected void a(y.b.d edge, n node, boolean treeEdge) {
				if(!a_5){
					if(b.a(node) == d){
						a_5 = true;
						a();
						int size = result.size();
						y.b.e ec = result.a();
						ec.h();
						// walk back to the last edge that touches the node
						while(ec.d()){
							if(ec.a().c() == node || ec.a().d() == node){
								break;
							}
							ec.f();
							size--;
						}
						// If edge.e() holds, only this edge is kept in the result.
						if(edge.e()){
							result.clear();
						}
						else{
							while(--size > 0){
								result.g();
							}
						}
						result.b(edge);
						return;
					}
					if(treeEdge){
						result.b(edge);
					}
				}
			}
			
			@Override
			protected void a(y.b.d edge, n node)
			{
				if(!a_5){
					result.c(result.l());
				}
			}
		};
		// Set before a(graph) so the direction applies to this run.
		visitor.a(reverse);
		visitor.a(graph);
		return result;
	}
}
