package y.layout.router.polyline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import y.graph.ChainList;
import y.graph.Edge;
import y.graph.EdgeCursor;
import y.graph.Graph;
import y.graph.Node;
import y.graph.NodeMap;

/**
 * Assigns positions to the edges of a chain.
 *
 * Edges whose extents come closer than the minimum spacing
 * are kept apart, and the order of the edges in the chain
 * may be changed to obtain a better solution.
 */
class NodeCompactor
{
	// Chain to layout
	private final Chain sequence;
	private Graph graph;
	private NodeMap nodeIndex;
	private Node[] nodes;
	private RoutingContext2 context;
	// Spacing required by each edge of the chain
	private double[] positions;
	// Use strict rules when dealing with grid distances
	private final boolean strict;
	// Adjuster instance, may be null
	private final Grid adjuster;
	// Helper map
	private final IndexMapper mapper;
	// Whether spacing out chain nodes is enabled
	private boolean enabled = true;
	
	private static final double EPSILON = 0.000001;
	private static final double MIN_SPACING = 2.5;
	
	/**
	 * Initializes a new node compactor instance.
	 * @param sequence the chain to layout
	 * @param context the routing context
	 */
	NodeCompactor(Chain sequence, RoutingContext2 context)
	{
		this.sequence = sequence;
		this.context = context;
		this.strict = sequence.isStrict();
		this.adjuster = context.getContext().getGrid();
		this.mapper = new IndexMapper();
	}
	
	/**
	 * Determines whether or not to spread out
	 * neighboring nodes in a chain.
	 */
	public boolean isEnabled()
	{
		return enabled;
	}
	
	/**
	 * Specifies whether or not to spread out
	 * neighboring nodes in a chain.
	 */
	public void setEnabled(boolean b)
	{
		enabled = b;
	}
	
	/**
	 * Greedy local search that reorders the chain's own edge list in place. The first move that
	 * gives a better solution is kept and the search restarts from it. Moves that do not help are
	 * undone, so on return the list holds the order of the returned solution.
	 */
	public Solution improveOrder()
	{
		// Keep a reference to the list of the chain for which we compute
		// an improved node order
		List refList = sequence.getEdgeList();
		
		// Compute a solution...
		Solution best = computeSolution(false);
		
		// ...and try to find improvements
		boolean loop = true;
		while (best.hasSwaps() && loop) {
			// Reset loop flag
			loop = false;
			// Try to use a swap to improve the solution
			Iterator iter = best.swaps.iterator();
			// No hasNext check is needed here, because hasSwaps just found at least one entry with
			// a move.
			SwapMove move = (SwapMove)iter.next();
			// Skip entries without an actual move
			while (move != null && !move.hasMove()) {
				move = iter.hasNext() ? (SwapMove)iter.next() : null;
			}
			while (move != null) {
				int source = 0;
				int target = 0;
				// Create new ordering
				if (move.rightTarget < 0) {
					source = move.index;
					target = move.leftTarget;
				} else if (move.rightSource < move.rightTarget) {
					source = move.rightSource;
					target = move.rightTarget;
				}
				// Move edge to target position
				refList.add(target, (MultiSegmentEdge)refList.remove(source));
				// Try to compute a better solution
				Solution newSolution = computeSolution(false);
				// Keep the new solution if it is better
				if (newSolution.isBetterThan(best)) {
					best = newSolution;
					loop = true;
					// Do not continue iteration. The loop
					// will repeat with the new best solution.
					break;
				}
				// No improvement, revert changes
				refList.add(source, (MultiSegmentEdge)refList.remove(target));
				do {
					move = iter.hasNext() ? (SwapMove)iter.next() : null;
				} while (move != null && !move.hasMove());
			}
		}
		
		// Keep the changed order
		return best;
	}
	
	/**
	 * Computes and returns the best solution currently possible.
	 * @param feasibleOnly whether to fall back to the previously computed
	 * solution when the next one runs into an overflow.
	 */
	private Solution computeSolution(boolean feasibleOnly)
	{
		// The graph and spacings are rebuilt on every call because improveOrder reorders the edge
		// list, and node indices follow the current list order.
		initGraph();
		initPositions();
		
		// Simple case: Use predecessor positions for layout
		Solution bestSolution = buildSolution(null, false, false);
		// A solution that still offers swaps is returned directly
		if (bestSolution.swaps.size() != 0) {
			return bestSolution;
		}
		
		// Build a solution with overflow handling but ignoring anchor points
		Solution worstSolution = buildSolution(null, false, true);
		if (worstSolution.isFeasible()) {
			return feasibleOnly ? bestSolution : worstSolution;
		}
		
		// Solution that also considers anchor points
		Solution anchoredSolution = buildSolution(null, true, true);
		
		// Complicated case: Use snap points for node placement.
		if (adjuster != null && !anchoredSolution.isFeasible()) {
			Solution snappedSolution = buildSolution(adjuster, true, true);
			if (feasibleOnly && snappedSolution.isFeasible()) {
				return anchoredSolution;
			} else {
				return snappedSolution;
			}
		}
		
		if (feasibleOnly && anchoredSolution.isFeasible()) {
			return worstSolution;
		} else {
			return anchoredSolution;
		}
	}
	
	private Solution buildSolution(Grid adjuster, boolean anchorsActive, boolean overflowActive)
	{
		// Keep track of assigned positions
		double[] pos = new double[sequence.size()];
		// Forward flags of the assigned candidates
		boolean[] leftward = new boolean[sequence.size()];
		Candidate[] candidates = new Candidate[sequence.size()];
		// Sum of the candidate weights
		int candidateCount = 0;
		boolean overflow = false;
		ChainList swaps = new ChainList();
		// Must run in index order: each candidate reads the positions already assigned to lower
		// indices.
		for (int i = 0; i < sequence.size(); i++) {
			Candidate c = computeCandidate(i, pos, adjuster, anchorsActive, overflowActive, mapper);
			// Compute new position and remember it
			pos[i] = c.getValue();
			leftward[i] = c.isForward();
			// Store candidate for later use
			candidates[i] = c;
			
			// Keep track of solution grade
			candidateCount += c.getWeight();
			
			// Keep track of overflow status
			if (c.isOverflow()) {
				overflow = true;
			}
			
			// Check if a swap has to be introduced in order
			// to improve the current solution
			if (shouldAddSwap(c, adjuster, anchorsActive, overflowActive)) {
				swaps.add(buildSwap(i, pos, leftward, adjuster, anchorsActive, overflowActive, c.getWeight()));
			}
		}
		
		// 0 means no overflow handling, 1 overflow handling only, 2 anchors with a grid, and 3
		// anchors without a grid. isBetterThan compares this value before the cost.
		int status = !overflowActive ? 0 : !anchorsActive ? 1 : adjuster != null ? 2 : 3;
		// Create new solution
		return new Solution(candidates, status, candidateCount, overflow, swaps);
	}
	
	/**
	 * Determines whether or not a swap should be included
	 * for the current node.
	 */
	private boolean shouldAddSwap(Candidate c, Grid adjuster, boolean anchorsActive, boolean overflowActive)
	{
		if (c.isOverflow()) {
			return true;
		}
		// Overflows always get a swap. Otherwise there is no swap for bounded candidates, nor for
		// minimal ones that cannot move on a grid. A candidate that reached RIGHT needs anchors to
		// be active, and one that reached LEFT needs overflow handling to be active.
		return !c.isBounded() && (!c.isMinimal() || adjuster != null && !c.isFixed()) && (!c.isFromRight() || anchorsActive) && (!c.isFromLeft() || overflowActive);
	}
	
	private SwapMove buildSwap(int index, double[] pos, boolean[] leftward, Grid adjuster, boolean anchorsActive, boolean overflowActive, int weight)
	{
		// Find the first predecessor that is placed at or beyond
		// the end of the range of the edge.
		Interval ivl = sequence.getEdge(index).getRange();
		int leftIdx = index;
		for (int i = 0; i < index; i++) {
			if (pos[i] >= ivl.getMax()) {
				leftIdx = i;
				break;
			}
		}
		// Find the position at which moving the edge increases its weight
		int rightIdx = 0;
		int limit;
		// If no position raises the weight, both rightIdx and limit end at 0.
		for (limit = leftIdx; limit >= 1; limit--) {
			Candidate c = computeCandidate(limit, pos, adjuster, anchorsActive, overflowActive, new SwapPermutation(index, limit));
			int cCount = c.getWeight();
			if (cCount > weight) {
				rightIdx = limit;
				if (!c.isForward()) {
					// Continue to the left up to the next forward candidate
					for (int k = limit - 1; k >= 0; k--) {
						rightIdx = k;
						if (leftward[k]) {
							break;
						}
					}
				}
				break;
			}
		}
		// Find the first target to the left that improves the total weight
		int leftTarget;
		for (leftTarget = rightIdx; leftTarget <= limit; leftTarget++) {
			// Each countCandidates call re-evaluates up to index + 1 candidates, so building one
			// swap is quadratic in the chain length.
			int swapped = countCandidates(pos, leftTarget, index, adjuster, anchorsActive, overflowActive, new SwapPermutation(index, leftTarget));
			int current = countCandidates(pos, leftTarget, index, adjuster, anchorsActive, overflowActive, mapper);
			if (swapped > current) {
				break;
			}
		}
		// -1 marks "no move" for hasMove.
		if (leftTarget > limit) {
			leftTarget = -1;
		}
		// Find the first target to the right that improves the total weight
		int current = countCandidates(pos, rightIdx, index, adjuster, anchorsActive, overflowActive, mapper);
		int rightTarget;
		for (rightTarget = rightIdx + 1; rightTarget <= index; rightTarget++) {
			int swapped = countCandidates(pos, rightIdx, index, adjuster, anchorsActive, overflowActive, new SwapPermutation(rightIdx, rightTarget));
			if (swapped > current) {
				break;
			}
		}
		if (rightTarget > index) {
			rightTarget = -1;
		}
		return new SwapMove(index, leftTarget, rightIdx, rightTarget);
	}
	
	/**
	 * Computes the current sum of candidate weights.
	 * The higher this number, the better the solution.
	 * @param positions the (partial) solution positions
	 * @param minIdx the first index position to process
	 * @param maxIdx the last index position to process
	 * @param anchorsActive whether or not to consider anchor points
	 * @param overflowActive whether or not advanced overflow handling should be considered
	 * @return the sum of candidate weights used to compute improvements
	 */
	private int countCandidates(double[] positions, int minIdx, int maxIdx, Grid adjuster, boolean anchorsActive, boolean overflowActive, IndexMapper invMapper)
	{
		int grade = 0;
		// Make a copy of the solution. Do not affect the original solution
		// when computing change costs.
		double[] solution = new double[positions.length];
		// Only the prefix before minIdx is copied. Positions from minIdx on are recomputed under
		// the given permutation.
		for (int i = 0; i < minIdx; i++) {
			solution[i] = positions[i];
		}
		// Compute new solution
		for (int i = minIdx; i <= maxIdx; i++) {
			Candidate c = computeCandidate(i, solution, adjuster, anchorsActive, overflowActive, invMapper);
			solution[i] = c.getValue();
			grade += c.getWeight();
		}
		return grade;
	}
	
	/**
	 * Computes a new positional candidate for the specified node.
	 * @param index the index of the node to permute
	 * @param positions the (partial) solution positions
	 * @param adjuster the adjuster instance, may be <code>null</code>
	 * @param anchorsActive whether or not to consider anchor points
	 * @param overflowActive whether or not advanced overflow handling should be enabled
	 * @param invMapper permutation used to evaluate swaps
	 * @return the computed candidate
	 */
	private Candidate computeCandidate(int index, double[] positions, Grid adjuster, boolean anchorsActive, boolean overflowActive, IndexMapper invMapper)
	{
		// Map index
		int edgeIdx = invMapper.mapIndex(index);
		MultiSegmentEdge edge = sequence.getEdge(edgeIdx);
		boolean isGridNode = isFixedNode(edge);
		// Keep track of candidate type
		byte flags = isGridNode ? Candidate.FLAG_FIXED : 0;
		// The spacing is the edge's own weight when anchors are considered, MIN_SPACING (2.5) when
		// only overflow handling is on, and 0 otherwise.
		double width = anchorsActive ? this.positions[edgeIdx] : overflowActive ? MIN_SPACING : 0;
		// Allowed range of the edge
		double rangeMin = edge.getRange().getMin();
		double rangeMax = edge.getRange().getMax();
		// Position of the predecessor in the chain
		double prevPos = (index > 0) ? (positions[index-1]) : -Double.MAX_VALUE;
		
		// The predecessor already lies beyond our range
		if (prevPos > rangeMax) {
			// A grid node that is exceeded by less than EPSILON is pulled back to rangeMax instead
			// of being reported as an overflow. Example: rangeMax 10 with prevPos 10.0000005 gives
			// 10.
			if (isGridNode && prevPos < rangeMax+EPSILON) {
				return new Candidate(rangeMax, (byte)(flags|Candidate.FLAG_LEFT), false);
			}
			return new Candidate(prevPos, (byte)(flags|Candidate.FLAG_OVERFLOW), false);
		}
		
		flags |= Candidate.FLAG_LEFT;
		
		if (!overflowActive) {
			if (rangeMin > prevPos) {
				return new Candidate(rangeMin, flags, true);
			} else {
				// Keep order
				return new Candidate(prevPos, flags, false);
			}
		}
		
		double tempMin = Math.max(prevPos, rangeMin);
		
		// Largest position of the overlapping predecessors
		double maxNeighborPos = -Double.MAX_VALUE;
		// Largest position of the overlapping predecessors plus their spacing
		double maxNeighborSpan = -Double.MAX_VALUE;
		List siadj = invMapper.predecessors(index);
		if (!siadj.isEmpty()) {
			for (Iterator iter = siadj.iterator(); iter.hasNext();) {
				int j = ((Integer)iter.next()).intValue();
				double xM = positions[invMapper.mapInverse(j)];
				if (xM > maxNeighborPos) {
					maxNeighborPos = xM;
				}
				// A pair is kept apart by the larger of the two spacings.
				double span = xM + Math.max((anchorsActive ? this.positions[j] : overflowActive ? MIN_SPACING : 0), width);
				if (span > maxNeighborSpan) {
					maxNeighborSpan = span;
				}
			}
		}
		// With no overlapping predecessors, maxNeighborPos + MIN_SPACING stays near
		// -Double.MAX_VALUE, so prevPos decides. Example: a neighbor at 4 with prevPos 3 gives
		// 6.5.
		double neighborMin = Math.max(prevPos, maxNeighborPos + MIN_SPACING);
		if (neighborMin > rangeMax) {
			return new Candidate(tempMin, flags, false);
		}
		
		flags |= Candidate.FLAG_RIGHT;
		
		if (!anchorsActive) {
			if (rangeMin > neighborMin) {
				return new Candidate(rangeMin, flags, true);
			} else {
				return new Candidate(neighborMin, flags, false);
			}
		}
		
		double minPos = Math.max(neighborMin, tempMin);
		double anchorMin = Math.max(prevPos, maxNeighborSpan);
		// Forward means the range starts past every constraint, so the edge is placed at rangeMin.
		boolean forward = rangeMin > anchorMin;
		if (anchorMin > rangeMax) {
			return new Candidate(minPos, flags, false);
		}
		
		flags |= Candidate.FLAG_MINIMAL;
		
		if (adjuster != null && !isGridNode) {
			double low = Math.max(anchorMin, minPos);
			// Snaps upward only, into [low, infinity), so the result never violates the lower
			// constraints.
			double snapped = adjuster.snapTo(low, new Interval(low, Double.MAX_VALUE), strict);
			if (snapped > rangeMax) {
				return new Candidate(low, flags, forward);
			}
			return new Candidate(snapped, (byte)(flags|Candidate.FLAG_BOUNDED), forward);
		}
		if (forward) {
			return new Candidate(rangeMin, flags, true);
		}
		return new Candidate(anchorMin, flags, false);
	}
		
	private void initGraph()
	{
		this.graph = new Graph();
		
		this.nodeIndex = graph.createNodeMap();
		this.graph.addDataProvider("index", this.nodeIndex);
		
		this.nodes = new Node[sequence.size()];
		for (int i = 0; i < sequence.size(); i++) {
			final Node node = graph.createNode();
			this.nodes[i] = node;
			this.nodeIndex.setInt(node, i);
		}
		
		Interval[] intervals = new Interval[this.sequence.size()];
		
		// Connect the nodes of edges that come too close to each other
		for (int i = 0; i < sequence.size(); i++) {
			MultiSegmentEdge edge = sequence.getEdge(i);
			Interval aIV = edge.getSpan();
			
			intervals[i] = aIV;
			
			Node createdNode = nodes[i];
			
			// Graph edges always run from the lower to the higher index, and findOptimalSpot
			// depends on this. Spans closer than MIN_SPACING are connected, except pairs that are
			// both fixed.
			for (int j = 0; j < i; j++) {
				double distValue = aIV.distanceToRange(intervals[j]);
				if (distValue < MIN_SPACING) {
					// Skip pairs of fixed edges
					if (edge.isFixed() && sequence.getEdge(j).isFixed()) {
						continue;
					}
					Node other = nodes[j];
					graph.createEdge(other, createdNode);
				}
			}
		}
	}
	
	/**
	 * Assigns final positions to the edges of this chain,
	 * one at a time, and narrows the ranges of the remaining
	 * edges accordingly.
	 */
	public void adjustPositions()
	{
		// Maximum position for each node
		double[] maxi;
		// Minimum position for each node
		double[] mini;
		// Range deltas
		double[] deltas;
		
		// Edges are placed one at a time, taken from the queue by their remaining slack. Each
		// placement narrows the bounds of the other edges, and the narrowing only ever tightens
		// them.
		Solution bestSolution = computeSolution(true);
		
		mini = extractValues(bestSolution);
		maxi = computeMaxPositions(bestSolution);
		
		// Clamp intervals if necessary
		deltas = new double[this.sequence.size()];
		for (int i = 0; i < deltas.length; i++) {
			double d = maxi[i] - mini[i];
			if (d < 0) {
				// A slack that is negative by less than EPSILON is rounding noise and is treated
				// as zero.
				if (-d < EPSILON) {
					// Avoid round-off errors
					maxi[i] = mini[i];
					d = 0;
				} else {
					// Overflow solution: Clamp to original range
					Interval ivl = sequence.getEdge(i).getRange();
					mini[i] = ivl.getMin();
					maxi[i] = ivl.getMax();
					d = maxi[i] - mini[i];
				}
			}
			deltas[i] = Math.max(0, d);
		}
		
		// Instantiate priority heap
		IndexedHeap.HeapEntry[] data = new IndexedHeap.HeapEntry[this.sequence.size()];
		final IndexedHeap queue = createQueue(deltas, data);
		
		// Keep assigning edge positions until there are none left
		while (!queue.isEmpty()) {
			IndexedHeap.HeapEntry entry = queue.peek();
			double newPos;
			
			// Remove the node from the queue
			queue.remove(entry);
			int index = ((Integer)entry.getKey()).intValue();
			// Clearing the entry stops the update calls below from touching an edge that is
			// already placed.
			data[index] = null;
			
			newPos = findOptimalSpot(index, mini, maxi, deltas);
			
			MultiSegmentEdge edge = sequence.getEdge(index);
			newPos = clampPosition(index, newPos, mini, maxi, bestSolution);
			Interval bestIV = edge.getRange();
			// If the clamped result still falls outside the range by more than EPSILON, the centre
			// of the range is used instead.
			if (bestIV.getMin() > newPos+EPSILON || bestIV.getMax()+EPSILON < newPos) {
				newPos = bestIV.getCenter();
			}
			sequence.setPosition(edge, newPos);
			maxi[index] = mini[index] = newPos;
			// Position is fixed
			deltas[index] = 0;
			
			// The copy of the maxima has to be taken after maxi[index] is set to newPos, because
			// propagateUpper reads maxi[index] as the seed for index - 1.
			double[] mini2 = new double[this.sequence.size()];
			// Copy the maxima of all nodes
			for (int i = 0; i < mini2.length; i++) {
				mini2[i] = maxi[i];
			}
			// Propagate to all preceding nodes
			if (index > 0) {
				propagateUpper(mini2, index-1, bestSolution);
				for (int j = 0; j < index; j++) {
					if (mini2[j] < maxi[j]) {
						maxi[j] = mini2[j];
						deltas[j] = maxi[j] - mini[j];
						if (data[j] != null) {
							queue.update(data[j], new Integer(j));
						}
					}
				}
			}
			
			double[] maxi2 = new double[this.sequence.size()];
			// Copy the minima of all nodes
			for (int i = 0; i < maxi2.length; i++) {
				maxi2[i] = mini[i];
			}
			// The last edge has no successors to propagate to.
			if (index >= sequence.size()-1) {
				continue;
			}
			// Propagate to all following nodes
			propagateLower(maxi2, index+1, bestSolution);
			for (int j = index+1; j < sequence.size(); j++) {
				if (maxi2[j] > mini[j]) {
					mini[j] = maxi2[j];
					deltas[j] = maxi[j] - mini[j];
					if (data[j] != null) {
						queue.update(data[j], new Integer(j));
					}
				}
			}
		}
	}
	
	private void initPositions()
	{
		this.positions = new double[this.sequence.size()];
		for (int i = 0; i < positions.length; i++) {
			MultiSegmentEdge e = sequence.getEdge(i);
			positions[i] = e.getWeight();
		}
	}
	
	private static boolean isFixedNode(MultiSegmentEdge edge)
	{
		return edge.isFixed() || edge.isSelected();
	}
	
	private double[] extractValues(Solution s)
	{
		double[] pos = new double[this.sequence.size()];
		for (int i = 0; i < pos.length; i++) {
			pos[i] = s.candidates[i].getValue();
		}
		return pos;
	}
	
	private double[] computeMaxPositions(Solution s)
	{
		double[] maxi = new double[this.sequence.size()];
		propagateUpper(maxi, maxi.length-1, s);
		return maxi;
	}
	
	/**
	 * Propagates max position upper bounds to all predecessor
	 * nodes of each index.
	 * @param maxi destination array
	 * @param maxIdx maximum index
	 */
	private void propagateUpper(double[] maxi, int maxIdx, Solution s)
	{
		// Create max intervals
		for (int i = maxIdx; i >= 0; i--) {
			Candidate candidate = s.candidates[i];
			if (candidate.isFixed()) {
				maxi[i] = sequence.getEdge(i).getRange().getMax();
			} else {
				double nIM = Double.MAX_VALUE;
				if (i < sequence.size() - 1) {
					// Fixed candidates keep their full range. Others are limited by their
					// successors and the range end, and bounded ones are snapped downward. BOUNDED
					// is only ever set when a grid exists, so adjuster is non-null here.
					nIM = minSuccessorSpan(i, maxi[i+1], maxi, s);
				}
				nIM = Math.min(nIM, sequence.getEdge(i).getRange().getMax());
				if (candidate.isBounded()) {
					nIM = adjuster.snapTo(nIM, new Interval(-Double.MAX_VALUE, nIM), strict);
				}
				maxi[i] = nIM;
			}
		}
	}
	
	/**
	 * Propagates min position lower bounds to all successor
	 * nodes of each index.
	 * @param mini destination array
	 * @param minIdx minimum index
	 */
	private void propagateLower(double[] mini, int minIdx, Solution s)
	{
		// Create min intervals
		for (int i = minIdx; i < sequence.size(); i++) {
			Candidate candidate = s.candidates[i];
			if (candidate.isFixed()) {
				mini[i] = sequence.getEdge(i).getRange().getMin();
			} else {
				double nIv = -Double.MAX_VALUE;
				if (i > 0) {
					nIv = maxPredecessorSpan(i, mini[i-1], mini, s);
				}
				nIv = Math.max(nIv, sequence.getEdge(i).getRange().getMin());
				if (candidate.isBounded()) {
					nIv = adjuster.snapTo(nIv, new Interval(nIv, Double.MAX_VALUE), strict);
				}
				mini[i] = nIv;
			}
		}
	}
	
	private double maxPredecessorSpan(int index, final double sVI, final double[] minOnly, Solution s)
	{
		if (!s.candidates[index].isMinimal()) {
			return sVI;
		}
		
		// Applies only to minimal candidates. Example: a predecessor minimum of 4 with spacings 3
		// and 5 gives a lower bound of 9.
		double minDist = positions[index];
		double val = sVI;
		List predNeighbors = mapper.predecessors(index);
		for (Iterator iter = predNeighbors.iterator(); iter.hasNext();) {
			int p = ((Integer)iter.next()).intValue();
			val = Math.max(val, minOnly[p] + Math.max(minDist, positions[p]));
		}
		return val;
	}
	
	private double minSuccessorSpan(int index, final double sIV, final double[] maxOnly, Solution s)
	{
		double minDist = positions[index];
		double val = sIV;
		List succNeighbors = mapper.successors(index);
		for (Iterator iter = succNeighbors.iterator(); iter.hasNext();) {
			int i = ((Integer)iter.next()).intValue();
			// Non-minimal successors impose no spacing constraint.
			if (!s.candidates[i].isMinimal()) {
				continue;
			}
			val = Math.min(val, maxOnly[i] - Math.max(minDist, positions[i]));
		}
		return val;
	}
	
	/**
	 * Instantiates a priority queue that stores edge indices,
	 * ordered by the given values.
	 * @param minMaxLocations values that determine the order of the queue
	 * @param entries receives the heap entries
	 */
	private IndexedHeap createQueue(final double[] minMaxLocations, final IndexedHeap.HeapEntry[] entries)
	{
		// The comparator reads the slack array live. After changing a slack value, call update so
		// the heap order stays consistent.
		final IndexedHeap queue = new IndexedHeap(sequence.size(), new Comparator() {
			public int compare(Object a, Object b)
			{
				int i1 = ((Integer) a).intValue();
				int i2 = ((Integer) b).intValue();
				if (minMaxLocations[i1] < minMaxLocations[i2]) {
					return -1;
				} else if (minMaxLocations[i1] > minMaxLocations[i2]) {
					return 1;
				}
				return 0;
			}
		});
		for (int i = 0; i < sequence.size(); i++) {
			entries[i] = queue.insert(new Integer(i), sequence.getEdge(i));
		}
		return queue;
	}
	
	/**
	 * Computes a position for the specified node between the nearest
	 * neighbors whose positions are already fixed. The free space is
	 * distributed according to the longest chains of overlapping edges.
	 */
	private double findOptimalSpot(int index, double[] mini, double[] maxi, double[] deltas)
	{
		// Seed value
		double left = mini[index], right = maxi[index];
		
		// Find the nearest fixed nodes on both sides
		int left1 = index, right1 = index;
		int i;
		// Scans outward to the nearest edge with no slack left. If none exists, the outermost
		// bound is used and that side counts as remote.
		for (i = index - 1; i >= 0; i--) {
			left = mini[i];
			left1 = i;
			if (deltas[i] <= EPSILON) {
				break;
			}
		}
		boolean leftRemote = i == -1;
		for (i = index + 1; i < sequence.size(); i++) {
			right = maxi[i];
			right1 = i;
			if (deltas[i] <= EPSILON) {
				break;
			}
		}
		boolean rightRemote = i == sequence.size();
		
		final int LEN = sequence.size();
		// Length of the longest chain of overlapping edges up to each node
		int[] latWeight = new int[LEN];
		// latWeight[k] is the longest chain of overlapping edges ending at or before k within
		// [left1, right1]. The carry from k - 1 keeps it non-decreasing.
		for (int k = left1; k <= right1; k++) {
			Node n = nodes[k];
			EdgeCursor ec = n.inEdges();
			while (ec.ok()) {
				Edge e = (Edge) ec.current();
				int sIdx = nodeIndex.getInt(e.source());
				if (sIdx >= left1) {
					latWeight[k] = Math.max(latWeight[k], latWeight[sIdx] + 1);
				}
				ec.next();
			}
			if (k > 0) {
				latWeight[k] = Math.max(latWeight[k], latWeight[k-1]);
			}
		}
		double dd;
		if (enabled) {
			// A remote side gets an extra half share, which keeps edges off the outer bounds.
			// Example: left 0, right 10, dd = 4, ds = 1 gives 2.5.
			dd = latWeight[right1] + (leftRemote ? 0.5 : 0) + (rightRemote ? 0.5 : 0);
		} else {
			dd = latWeight[right1];
		}
		double ds = latWeight[index];
		if (enabled) {
			ds += leftRemote ? 0.5 : 0;
		}
		// With no overlaps in the window, the edge is centred.
		if (dd == 0) {
			return left + (right-left)/2;
		}
		return left + (right-left)/dd*ds;
	}
	
	/**
	 * Clamps the specified position to conform to local and remote criteria.
	 * Uses the contents of minima and maxima to ensure that neighboring
	 * positions are not overlapped.
	 * @param index node number
	 * @param nPos initial node position
	 * @param minima minima positions to compute offset
	 * @param maxima maxima positions to compute offset
	 * @return the adjusted position
	 */
	private double clampPosition(int index, double nPos, final double[] minima, final double[] maxima, Solution s)
	{
		Candidate cnd = s.candidates[index];
		Interval posIV = new Interval(minima[index], maxima[index]);
		if (cnd.isBounded()) {
			return adjuster.snapTo(nPos, posIV, strict);
		}
		nPos = posIV.clamp(nPos);
		double minPos = maxPredecessorSpan(index, nPos, minima, s);
		double maxPos = minSuccessorSpan(index, nPos, maxima, s);
		// If the neighbors leave an empty range, their limits are ignored and the clamp to the
		// edge's own range stands.
		if (maxPos >= minPos) {
			// Restrict the node to the range left by its neighbors
			posIV = new Interval(minPos, maxPos);
			nPos = posIV.clamp(nPos);
		}
		if (adjuster != null && !cnd.isFixed()) {
			int ec = adjuster.stepsToFit(posIV, strict, 2);
			// A negative step count leaves the position unsnapped.
			if (ec >= 0) {
				nPos = adjuster.snapTo(nPos, posIV, strict, ec);
			}
		}
		return nPos;
	}
	
	
	/**
	 * Moves the forward edges of the given chain towards the end of their
	 * range and the backward edges towards the start of their range while
	 * keeping them apart from overlapping neighbors.
	 * @param order the chain to compact
	 * @param trc the routing context
	 */
	public static void compactLayout(Chain order, RoutingContext2 trc)
	{
		boolean strict = order.isStrict();
		Grid adjuster = trc.getContext().getGrid();
		int count = order.size();
		
		// =========== STEP 1 ==================
		for (int i = count-1; i >= 0; i--) {
			MultiSegmentEdge op = order.getEdge(i);
			if (op.getDirection() == 1) {
				// ===== FORWARD =======
				double highestPos = op.getRange().getMax();
				double minDistance = nodeWidth(op, trc);
				for (int j = i+1; j < count; j++) {
					MultiSegmentEdge np = order.getEdge(j);
					double distance = Math.max(minDistance, nodeWidth(np, trc));
					if (op.getSpan().distanceToRange(np.getSpan()) == 0) {
						// Stay before the overlapping successor
						highestPos = Math.min(highestPos, order.getPosition(np) - distance);
					}
				}
				double currentPos = order.getPosition(op);
				if (adjuster != null && !isFixedNode(op)) {
					// When the span cannot hold a grid point, the edge stays put instead of being
					// placed off the grid.
					if (adjuster.fits(new Interval(currentPos, highestPos), strict)) {
						highestPos = adjuster.snapTo(highestPos, new Interval(currentPos, highestPos), strict);
					} else {
						// Keep the current position, it is not
						// possible to snap this node properly.
						highestPos = currentPos;
					}
				}
				// Forward edges only ever move toward the end of their range.
				if (highestPos > currentPos) {
					order.setPosition(op, highestPos);
				}
			}
		}
		// =========== STEP 2 ==================
		for (int i = 0; i < count; i++) {
			MultiSegmentEdge op = order.getEdge(i);
			if (op.getDirection() == -1) {
				// ===== BACKWARD =======
				double lowestPos = op.getRange().getMin();
				double minDistance = nodeWidth(op, trc);
				for (int j = i-1; j >= 0; j--) {
					MultiSegmentEdge np = order.getEdge(j);
					double distance = Math.max(minDistance, nodeWidth(np, trc));
					if (op.getSpan().distanceToRange(np.getSpan()) < distance) {
						// Stay behind the close predecessor
						lowestPos = Math.max(lowestPos, order.getPosition(np) + distance);
					}
				}
				double currentPos = order.getPosition(op);
				if (adjuster != null && !isFixedNode(op)) {
					if (adjuster.fits(new Interval(currentPos, lowestPos), strict)) {
						lowestPos = adjuster.snapTo(lowestPos, new Interval(currentPos, lowestPos), strict);
					} else {
						// Keep the current position, it is not
						// possible to snap this node properly.
						lowestPos = currentPos;
					}
				}
				// Backward edges only ever move toward the start of their range.
				if (lowestPos < currentPos) {
					order.setPosition(op, lowestPos);
				}
			}
		}
	}
	
	/**
	 * Returns the width of the specified multi-segment edge.
	 * For edges of a group, the maximum width of the group members is used.
	 */
	private static double nodeWidth(MultiSegmentEdge ttype, RoutingContext2 trc)
	{
		NodeDataProvider provider = trc.getContext();
		return ttype.getNode() != null ? provider.getNodeLayout(ttype.getNode()).getWidth() :
			chainWidth(ttype.getGroup(), trc);
	}
	
	/**
	 * Returns the maximum width of the members of the specified group
	 * and its nested groups.
	 */
	private static double chainWidth(CandidateGroup chain, RoutingContext2 trc)
	{
		if (chain == null) {
			return 0;
		}
		double width = 0;
		NodeDataProvider provider = trc.getContext();
		ArrayList queue = new ArrayList();
		queue.add(chain);
		// Breadth-first walk over nested groups. A member that refers back to the group being
		// scanned is not queued again.
		while (!queue.isEmpty()) {
			// Dequeue chain group
			CandidateGroup cc = (CandidateGroup) queue.remove(0);
			for (Iterator iter = cc.getCandidates().iterator(); iter.hasNext();) {
				MultiSegmentEdge op = (MultiSegmentEdge) iter.next();
				if (op.getNode() != null) {
					double bw = provider.getNodeLayout(op.getNode()).getWidth();
					width = Math.max(width, bw);
				} else if (op.getGroup() != null && op.getGroup() != cc) {
					queue.add(op.getGroup());
				}
			}
		}
		return width;
	}
	
	static class Solution
	{
		final Candidate[] candidates;
		// Solution status, from 0 to 3
		int status;
		int cost;
		// Set if any candidate of the solution overflows
		boolean feasible;
		// Stores the possible swaps
		final ChainList swaps;
		
		Solution(Candidate[] candidates, int status, int cost, boolean feasible, ChainList swaps)
		{
			this.candidates = candidates;
			this.status = status;
			this.cost = cost;
			this.feasible = feasible;
			this.swaps = swaps;
		}
		
		/**
		 * Returns whether this solution is better than the given one.
		 */
		public boolean isBetterThan(Solution otherSol)
		{
			// A solution is better than another iff
			// its status is higher
			if (status > otherSol.status) {
				return true;
			} else if (status < otherSol.status) {
				return false;
			}
			// Otherwise a higher cost is better
			if (cost > otherSol.cost) {
				return true;
			} else if (cost < otherSol.cost) {
				return false;
			}
			// Otherwise fewer swaps are better
			return this.swaps.size() < otherSol.swaps.size();
		}
		
		/**
		 * Returns whether any of the stored swaps is an actual move.
		 */
		public boolean hasSwaps()
		{
			for (Iterator iter = swaps.iterator(); iter.hasNext();) {
				if (((SwapMove) iter.next()).hasMove()) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Returns whether an overflow occurred in the calculated solution.
		 */
		public boolean isFeasible()
		{
			return feasible;
		}
	}
	
	static class SwapMove
	{
		int index;
		int leftTarget;
		int rightSource;
		int rightTarget;
		
		SwapMove(int index, int leftTarget, int rightSource, int rightTarget)
		{
			this.index = index;
			this.leftTarget = leftTarget;
			this.rightSource = rightSource;
			this.rightTarget = rightTarget;
		}
		
		/**
		 * Determines whether or not an actual swap was found.
		 */
		boolean hasMove()
		{
			return leftTarget != -1 || rightTarget != -1;
		}
	}
	
	static class Candidate
	{
		private final double value;
		private final byte flags;
		private final int weight;
		private final boolean forward;
		
		Candidate(double value, byte flags, boolean forward)
		{
			this.value = value;
			this.flags = flags;
			// The flags are added in stages (LEFT, then RIGHT, then MINIMAL, then BOUNDED), so the
			// highest stage a candidate reached sets its weight. Example: LEFT|RIGHT|MINIMAL
			// scores 15 and LEFT alone scores 0. One overflow at -1000 outweighs up to 62 bounded
			// candidates (62 * 16 = 992).
			this.weight = isOverflow() ? -1000 : isBounded() ? 16 : isMinimal() ? 15 : isFromRight() ? 10 : 0;
			this.forward = forward;
		}
		
		static final byte FLAG_FIXED = 1;
		static final byte FLAG_LEFT = 2;
		static final byte FLAG_RIGHT = 4;
		static final byte FLAG_MINIMAL = 8;
		static final byte FLAG_BOUNDED = 16;
		static final byte FLAG_OVERFLOW = 32;
		
		public boolean isOverflow()
		{
			return (flags & FLAG_OVERFLOW) != 0;
		}
		
		public boolean isFixed()
		{
			return (flags & FLAG_FIXED) != 0;
		}
		
		public boolean isFromLeft()
		{
			return (flags & FLAG_LEFT) != 0;
		}
		
		public boolean isFromRight()
		{
			return (flags & FLAG_RIGHT) != 0;
		}
		
		public boolean isMinimal()
		{
			return (flags & FLAG_MINIMAL) != 0;
		}
		
		public boolean isBounded()
		{
			return (flags & FLAG_BOUNDED) != 0;
		}
		
		public int getWeight()
		{
			return weight;
		}
		
		public boolean isForward()
		{
			return this.forward;
		}
		
		public double getValue()
		{
			return value;
		}
	}
	
	/**
	 * Helper class that maps sequence indices to node indices.
	 * This implementation leaves all index values unmodified.
	 */
	class IndexMapper
	{
		/**
		 * Computes the effective index of the node represented by
		 * the specified index value.
		 * @param index the sequence index
		 */
		public int mapIndex(int index)
		{
			return index;
		}
		
		/**
		 * Returns the sequence index of the specified node index.
		 * This method is the inverse function of
		 * {@link #mapIndex(int)}.
		 */
		public int mapInverse(int index)
		{
			return index;
		}
		
		/**
		 * Returns the list of predecessor nodes.
		 * @param index index of the seed node
		 * @return a list of discovered upper neighbors
		 */
		public List predecessors(int index)
		{
			return neighbors(index, true);
		}
		
		/**
		 * Returns the list of successor nodes.
		 * @param index index of the seed node
		 * @return a list of discovered lower neighbors
		 */
		public List successors(int index)
		{
			return neighbors(index, false);
		}
		
		/**
		 * Returns either all predecessors or all successors of
		 * the sequence element specified by the provided index.
		 */
		private List neighbors(int index, boolean upperNeighbors)
		{
			List lowNodes = null;
			// Find the node here
			int nodeIdx = mapIndex(index);
			Node node = nodes[nodeIdx];
			for (EdgeCursor ec = node.edges(); ec.ok(); ec.next()) {
				Edge e = (Edge) ec.current();
				Node n = e.source() != node ? e.source() : e.target();
				int nIdx = nodeIndex.getInt(n);
				int nIdx2 = mapInverse(nIdx);
				// Comparison uses the permuted sequence index, but the list holds unmapped node
				// indices. Callers map them back with mapInverse where needed.
				if (upperNeighbors && nIdx2 < index || !upperNeighbors && nIdx2 > index) {
					if (lowNodes == null) {
						lowNodes = new ChainList();
					}
					lowNodes.add(new Integer(nIdx));
				}
			}
			if (lowNodes == null) {
				// The returned lists are read-only and must only be iterated.
				return Collections.EMPTY_LIST;
			}
			return Collections.unmodifiableList(lowNodes);
		}
	}
	
	/**
	 * Permutation that simulates moving one chain node to
	 * another position in order to evaluate a swap.
	 */
	class SwapPermutation extends IndexMapper
	{
		// Result of mapIndex for each position
		private final int[] backward;
		// Result of mapInverse for each position
		private final int[] forward;
		
		/**
		 * Initializes a new permutation that moves the node at the
		 * first index to the second index.
		 * @param first node index 1
		 * @param second node index 2
		 */
		SwapPermutation(int first, int second)
		{
			boolean mirror = first > second;
			backward = new int[sequence.size()];
			forward = new int[sequence.size()];
			for (int i = 0; i < sequence.size(); i++) {
				// Worked example for first=1, second=3: mapIndex gives 1->2, 2->3, 3->1, so edge 1
				// sits at position 3 and edges 2 and 3 shift down by one. mapInverse gives 1->3,
				// 2->1, 3->2. Indices outside [1,3] are unchanged.
				if (i < first && i < second || i > first && i > second) {
					backward[i] = i;
					forward[i] = i;
				} else if (i != first && i != second) {
					backward[i] = mirror ? i - 1 : i + 1;
					forward[i] = mirror ? i + 1 : i - 1;
				}
			}
			// For first=3, second=1 (mirror) mapIndex gives 1->3, 2->1, 3->2, so edge 3 moves to
			// position 1 and the others shift up by one.
			backward[first] = mirror ? first - 1 : first + 1;
			forward[first] = second;
			backward[second] = first;
			forward[second] = mirror ? second + 1 : second - 1;
		}
		
		public int mapIndex(int index)
		{
			return backward[index];
		}
		
		public int mapInverse(int index)
		{
			return forward[index];
		}
	}
}
