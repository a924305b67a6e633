package app.flow.solver;

import app.flow.model.NodeVisitor;
import app.flow.model.TreeElement;
import app.flow.model.TreeModel;
import app.flow.model.TreeTraversal;
import app.graph.Flags;
import y.base.EdgeCursor;

/**
 * Collects the forward or backward edges of the inner tree nodes, or checks their consistency.
 */

public class FlowSolver
	{
		private y.base.Graph graph;
		private TreeModel model;
		private PortIndex state;
		private y.base.EdgeList result;
		private int mode;
		
		private static final int MODE_FORWARD = 0;
		private static final int MODE_BACKWARD = 1;
		
		/**
		 * Each static front end builds a fresh solver, so the port index and result list are never
		 * shared between calls.
		 */
		public FlowSolver(y.base.Graph g, TreeModel m)
			{
				graph = g;
				model = m;
				state = new PortIndex(graph, model);
				result = new y.base.EdgeList();
			}
			
		/**
		 * Releases the port index
		 */
		 
		public void execute()
			{
				// Must run after a solve or check, as the front ends do, so the port index is
				// flushed once the edges are collected.
				state.flush();
			}
			
			
		/**
		 * Accessor to get the current flow lines.
		 */
		 
		public y.base.EdgeList getResult()
			{
				return result;
			}	
			
		/**
		 * Front-End solution method
		 * 
		 * Build up the flow solver, and use it to solve for the forward direction
		 */
		 
		public static y.base.EdgeList solveForward(y.base.Graph g, TreeModel m)
			{
				// set up
				FlowSolver f = new FlowSolver(g, m);

				// solve for the forward direction
				f.runForward();

				// flush the components
				f.execute();

				// return the result
				return f.getResult();
			}
			
		/**
		 * Front-End solution method
		 * 
		 * Build up the flow solver, and use it to solve for the backward direction
		 */
		 
		public static y.base.EdgeList solveBackward(y.base.Graph g, TreeModel m)
			{
				// set up
				FlowSolver f = new FlowSolver(g, m);

				// solve for the backward direction
				f.runBackward();

				// flush the components
				f.execute();

				// return the result
				return f.getResult();
			}
		
		public static boolean isFeasible(y.base.Graph g, TreeModel m)
			{
				// set up
				FlowSolver f = new FlowSolver(g, m);
				
				// The verdict is read before execute, which only flushes the port index.
				boolean result = f.checkFeasibility();
				
				f.execute();
				
				// return the result
				return result;
			}
			
		
		private void runBackward()
			{
				mode = MODE_BACKWARD;
				runMode();
			}
			
		private void runForward()
			{
				mode = MODE_FORWARD;
				runMode();
			}
			
		/**
		 * Clearing result first means a second run replaces rather than extends the output.
		 * Parallel merging and normalization must precede the traversal, and restoreEdges undoes
		 * them afterwards.
		 */
		private void runMode()
			{
				// reset the output
				result.clear();
				
				// prepare the port index
				state.mergeParallel();
				state.normalizeEdges();
				
				// run the algorithm
				solveWithCollector();
				
				// restore the edges
				state.restoreEdges();
 			}
 			
 			
 		/**
 		 * Implementation of the algorithm, based on a single collector instance
 		 * and traversal methods
 		 */
 		 
 		private void solveWithCollector()
 			{
 				// One collector serves every visited node; its fields are overwritten on each
 				// visit.
 				NodeVisitor returnIt = new PathCollector();
 				
 				// reserve port storage
 				state.collectAll();
 				
 				// run through each edge in the model graph
 				TreeTraversal.visitDepthFirstFromEdge(returnIt, state);
 				
 				// de-reserve port storage
 				state.flushAll();
 			}

 		/**
 		 * Same preparation and teardown order as runMode, but result is left untouched.
 		 */
 		private boolean checkFeasibility()
 			{
 				// get ready
 				state.mergeParallel();
 				state.normalizeEdges();
 				
 				state.collectAll();
 				
 				NodeVisitor feasibility = new FeasibilityChecker();
 				TreeTraversal.visitDepthFirstFromEdge(feasibility, state);
 				
 				state.flushAll();
 				
 				// cleanup and leave
 				state.restoreEdges();
 				
 				// The cast holds because feasibility was created as a FeasibilityChecker above.
 				return ((FeasibilityChecker) feasibility).feasible;
 			}
 			
		/** 
		 * Path collector visitor
		 */
		 
		private class PathCollector implements NodeVisitor
			{
				FlowNode tn;
				y.base.EdgeList r; // result
				
				/**
				 * Leaves are skipped, and the graph is attached only for the duration of one inner
				 * node's visit.
				 */
				public void visit(TreeElement n)
					{
						tn = (FlowNode) n;
						
						// skip leaves
						if (tn.isLeaf()) return;
						
						// attach the graph
						tn.attachGraph(graph);
						
						// obtain the directional edges
						if (mode == MODE_FORWARD)
							r = Flags.forwardEdges(graph);
						else if (mode == MODE_BACKWARD)
							r = Flags.backwardEdges(graph);
						else
							throw new RuntimeException("Bad connection mode!");
							
						// collect them in our result list
						for (EdgeCursor ec = r.cursor(); ec.valid(); ec.next())
							{
								// Edges from all inner nodes accumulate in result, and each node
								// also receives its own.
								result.add(ec.current());
								tn.addEdge(ec.current());
							}
							
						// detach the graph
						tn.detachGraph(graph);
					}
			}
			
			
		/**
		 * Feasibility checker
		 */
		 
		private class FeasibilityChecker implements NodeVisitor
			{
				FlowNode tn;
				/**
				 * Starts true and is only ever set to false, so one inconsistent inner node makes
				 * the whole check fail. The traversal still visits the rest.
				 */
				boolean feasible = true;
				
				public void visit(TreeElement n)
					{
						tn = (FlowNode) n;
						
						// skip leaves
						if (tn.isLeaf()) return;
						
						// attach the graph
						tn.attachGraph(graph);
						
						// check consistency of the directional edges
						if (!Flags.isConsistent(graph))
							feasible = false;
							
						// detach the graph
						tn.detachGraph(graph);
					}
			}
					
	}

// end of file
