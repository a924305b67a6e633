package graph.label.placement;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;
import java.util.SortedSet;

import y.util.ae;
import y.b.j;
import y.b.m;
import y.b.w;
import layout.sequence.am;
import layout.sequence.as;
import layout.sequence.bh;
import layout.grouping.k;
import layout.sequence.i_2;
import y.d.ab;
import y.d.i;
import y.d.x;
import y.d.y_2;
import y.d.z;

/**
 *  Moves bundles of nodes, edges and edge labels to nearby free positions.
 *  The search runs on a grid around the current location of a bundle and
 *  prefers positions on given candidate segments.
 */
class EdgeRouter {
	/**
	 * The square root of Integer.MAX_VALUE, rounded down.
	 */
	private static final int sqrtMax = (int) Math.floor(Math.sqrt(Integer.MAX_VALUE));

	/**
	 * Cell count below which the least overlapping position is accepted; also the
	 * divisor of the adaptive grid size.
	 */
	private static final int denseThreshold = 150;
	
	/**
	 * Limit on the number of vertical and of horizontal candidate segments.
	 */
	private static final int segmentLimit = 100;

	/**
	 * graph
	 */
	private bh graph;

	/**
	 * router config
	 */
	private double gridSize = 10;
	private int maxLength = Integer.MAX_VALUE;
	private int spacing = 10;
	private int padding = 15;
	private int searchRange = 200;
	private boolean strict = false;
	private k sliceCache;
	private ab bundles;
	private boolean allowBends = true;
	private boolean horizFirst = false;
	private boolean complete = false;
	private long timeoutMs = 1000;
	private long startTime;
	private boolean useSpread = true;
	private boolean deferred = false;
	private boolean adaptiveGrid = true;
	private boolean enabled = true;

	/**
	 * Returns whether obstacle grids are used as marked. If not set, the gaps
	 * enclosed by marked cells are filled. Default: true.
	 */
	public boolean getEnabled() {
		return this.enabled;
	}
	
	/**
	 * Sets whether obstacle grids are used as marked. If not set, the gaps
	 * enclosed by marked cells are filled.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * Returns whether the grid cell size is derived from the size of
	 * each bundle. Default: true.
	 */
	public boolean getAdaptiveGrid() {
		return this.adaptiveGrid;
	}

	/**
	 * Sets whether the grid cell size is derived from the size of
	 * each bundle. Default: true.
	 */
	public void setAdaptiveGrid(boolean adaptiveGrid) {
		this.adaptiveGrid = adaptiveGrid;
	}
	
	/**
	 * Returns the deferred flag. Default: false.
	 */
	public boolean getDeferred() {
		return deferred;
	}

	/**
	 * Sets the deferred flag. Default: false.
	 */
	public void setDeferred(boolean deferred) {
		this.deferred = deferred;
	}

	/**
	 * Returns the range in coordinate units within which additional
	 * candidate segments are considered. Default: 200
	 */
	public int getSearchRange() {
		return searchRange;
	}

	/**
	 * Sets the range in coordinate units within which additional
	 * candidate segments are considered. Default: 200
	 */
	public void setSearchRange(int range) {
		searchRange = range;
	}	
	/**
	 * Returns whether bundles are aligned with their candidate segments and
	 * kept inside the placement region. Default: true
	 */
	public boolean getUseSpread() {
		return useSpread;
	}
	
	/**
	 * Sets whether bundles are aligned with their candidate segments and
	 * kept inside the placement region. Default: true
	 */
	public void setUseSpread(boolean useSpread) {
		this.useSpread = useSpread;
	}

	/**
	 * Returns whether label items are ignored as obstacles. Default: true
	 */
	public boolean getAllowBends() {
		return allowBends;
	}
	
	/**
	 * Sets whether label items are ignored as obstacles. Default: true
	 */	
	public void setAllowBends(boolean allowBends) {
		this.allowBends = allowBends;
	}
	
	/**
	 * Returns the maximum time allotted to routing.
	 */
	public long getTimeoutMs() {
		return timeoutMs;
	}
	
	/**
	 * Sets the maximum time allotted to routing.
	 * Note: bundles not reached before the time-out are left in place.
	 */
	public void setTimeoutMs(long timeoutMs) {
		this.timeoutMs = timeoutMs;
	}
	
	/**
	 * Returns whether node items are ignored as obstacles.
	 */
	public boolean getHorizFirst() {
		return horizFirst;
	}
	
	/**
	 * Sets whether node items are ignored as obstacles.
	 */
	public void setHorizFirst(boolean horizFirst) {
		this.horizFirst = horizFirst;
	}

	/**
	 * Returns whether edge items are ignored as obstacles.
	 */
	public boolean getComplete() {
		return complete;
	}

	/**
	 * Returns the padding added around the nodes of a moved bundle.
	 */
	public int getPadding() {
		return this.padding;
	}
	
	/**
	 * Sets the padding added around the nodes of a moved bundle.
	 */
	public void setPadding(int padding) {
		this.padding = padding;
	}
	
	/**
	 * Sets whether edge items are ignored as obstacles.
	 */
	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	/**
	 * Returns the spacing between the search distances tried for a bundle.
	 */
	public int getSpacing() {
		return this.spacing;
	}
	
	/**
	 * Sets the spacing between the search distances tried for a bundle.
	 */
	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}
	
	/**
	 * Returns whether bundles are only moved to positions without overlaps,
	 * instead of falling back to the least overlapping position.
	 */
	public boolean isStrict() {
		return strict;
	}

	/**
	 * Sets whether bundles are only moved to positions without overlaps,
	 * instead of falling back to the least overlapping position.
	 */
	public void setStrict(boolean strict) {
		this.strict = strict;
	}
	
	/**
	 * Returns the maximum search range. If this property is set to
	 * Integer#MAX_VALUE the search range is unlimited.
	 */
	public int getMaxLength() {
		return maxLength;
	}
	
	/**
	 * Sets the maximum search range. If this property is set to
	 * Integer#MAX_VALUE the search range is unlimited.
	 */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
	
	/**
	 * Gets the cell size of the grid structure used to place the edge
	 * bundles.
	 */	
	public double getGridSize() {
		return gridSize;
	}
	
	/**
	 * Sets the cell size of the grid structure used to place the edge
	 * bundles.
	 */	
	public void setGridSize(double gridSize) {
		this.gridSize = gridSize;
	}

	/**
	 * Returns length of the search beam relative to the grid size.
	 */
	private int maxLengthFor(PlacementRegion region) {
		// Integer.MAX_VALUE passes through as unlimited. Otherwise maxLength is converted to cells
		// (200 with gridSize 10 gives 20) and then capped by the region clearance.
		int max = maxLength == Integer.MAX_VALUE ? maxLength : (int) Math.floor(maxLength / gridSize);
		if (region != null) {
			max = Math.min(max, region.getClearance());
		}
		return max;
	}

	/**
	 * Sum of the largest horizontal and the largest vertical grid distance from the
	 * given cell to the end points of the segments.
	 */
	private static int segmentDistance(ab[] chains, int x, int y) {
		// empty list - no vertical or horizontal segments
		if (chains[0].isEmpty() && chains[1].isEmpty()) {
			// Integer.MAX_VALUE leaves the caller's Math.min at the limit unchanged.
			return Integer.MAX_VALUE;
		}
		
		double distanceX = 0;
		double distanceY = 0;
		for (int i = 0; i < chains.length; ++i) {
			for (y.d.g cur = chains[i].a(); cur.do_(); cur.if_()) {
				PrioritizedSegment segment = (PrioritizedSegment) cur.for_();
				m from = segment.byte_();
				m to = segment.int_();
				// Distances are in grid cells, since collectCandidates converts the segments with
				// toSegment. Example: cell (5, 5) and a single segment from (2, 8) to (2, 12) give
				// 3 + 7 = 10.
				distanceX = Math.max(Math.max(distanceX, Math.abs(x - from.a)), Math.abs(x - to.a));
				distanceY = Math.max(Math.max(distanceY, Math.abs(y - from.for_)), Math.abs(y - to.for_));
			}
		}
		
		return (int) (distanceX + distanceY); 	
	}
	
	/**
	 * Moves the given nodes together with their edges and edge labels. The nodes
	 * accepted by the node filter form the obstacles.
	 */
	@SuppressWarnings("unchecked") public void route(bh graph, y.d.k nodeFilter, y.d.k edgeFilter, x edges, PlacementRegion region, SortedSet candidates, boolean horizontal) {
		startTime = System.currentTimeMillis();
		
		this.graph = graph;

		// sliceCache exists only while route runs, and only when graph.if__2 returns non-null for
		// y.c.c.c.a. It is released at the end.
		if (graph.if__2(y.c.c.c.a) != null) {
			sliceCache = new k(graph);
		}
		
		// assemble edge bundles

		bundles = new ab();
		// The edge bundle is added first and is the only movable one. The node bundle added below
		// is fixed and serves only as obstacles.
		bundles.add(new EdgeBundle(edges, edges, false, edgeFilter));
		
		// and filter nodes

		boolean complete = false;
		x nodes = new x();

		for (y.d.e ncur = graph.b(); ncur.do_(); ncur.if_()) {
			y_2 node = ncur.c();
			if (nodeFilter.if_(node)) {
				nodes.add(node);
			}
		} 
		// assemble node bundle (contains obstacles only)
		
		bundles.add(new EdgeBundle(nodes, nodes, true, edgeFilter));
		// This local shadows the field of the same name and takes its value here.
		complete = getComplete();

		// attempt routes unless labels, edges and nodes are all ignored as obstacles
		
		if (!complete || !getAllowBends() || !getHorizFirst()) {
			for (y.d.g cur = bundles.a(); cur.do_(); cur.if_()) {
				// Checked before each bundle; bundles not reached keep their position.
				if (!isWithinTime()) {
					break;
				}
				EdgeBundle bundle = (EdgeBundle) cur.for_();
				if (!bundle.isFixed()) { 
					// movable bundle
					if (candidates != null && !candidates.isEmpty()) {
						// If no candidate position is found, the nearest-free-position search of
						// tryRoute is used instead.
						Candidate candidate = routeBundle(bundle, region, candidates, horizontal);
						if (candidate != null) {
							if (useSpread) {
								shiftBundle(bundle, candidate);
							}
						}
						else {
							tryRoute(bundle, region);
						}
					}
					else {
						tryRoute(bundle, region);
					}
				
					// Runs after every attempt, whether or not a position was found.
					if (useSpread && !strict) { 
						// move the bundle back into the region
						avoidObstacles(bundle, region);						
					}
				}
			}
		}
		
		// clean up

		if (sliceCache != null) {
			sliceCache.if__3();
			sliceCache = null;
		}
	}

	/**
	 * Aligns the center of the bundle with the source segments of the candidate.
	 */
	private void shiftBundle(EdgeBundle bundle, Candidate candidate) {
		y.b.k bound = bundle.getBounds();
		m org = new m(bound.d + 0.5 * bound.c, bound.f + 0.5 * bound.b);
		
		for (y.d.g cur = candidate.members.a(); cur.do_(); cur.if_()) {
			y.b.g segment = ((PrioritizedSegment) cur.for_()).getSource();
			// A vertical source segment aligns the bundle center in x and a horizontal one aligns
			// it in y; a crossing candidate with two members aligns both axes. getSource gives the
			// segment in real coordinates, as recorded by toSegment.
			if (segment.byte_().a() == segment.int_().a()) {
				bundle.translate(segment.byte_().a() - org.a(), 0);
			}
			else {
				bundle.translate(0, segment.byte_().if_() - org.if_());
			}
		}
	}
	
	/**
	 * Moves the given bundle back into the bounds of the region if it
	 * is not contained in them.
	 */
	private void avoidObstacles(EdgeBundle bundle, PlacementRegion region) {
		// A blocked region, or one without bounds, leaves the bundle where it is.
		if (region != null && region.bounds != null && !region.blocked) {
			y.b.k regionBounds = region.bounds;
			m regionOrg = new m(regionBounds.d + 0.5 * regionBounds.c, regionBounds.f + 0.5 * regionBounds.b);
						
			y.b.k bundleBounds = bundle.getBounds();
			m bundleOrg = new m(bundleBounds.d + 0.5 * bundleBounds.c, bundleBounds.f + 0.5 * bundleBounds.b);

			if (!regionBounds.do__2(bundleBounds)) {
				// horizontal correction
				if (regionBounds.c() < bundleBounds.c()) {
					bundle.translate(regionOrg.a - bundleOrg.a, 0);
				}
				else if (regionBounds.d > bundleBounds.d) {
					bundle.translate(regionBounds.d - bundleBounds.d, 0);
				}
				else if (regionBounds.d + regionBounds.c < bundleBounds.d + bundleBounds.c) {
					bundle.translate(regionBounds.d + regionBounds.c - bundleBounds.d - bundleBounds.c, 0);
				}

				// vertical correction
				if (regionBounds.d() < bundleBounds.d()) {
					bundle.translate(0, regionOrg.for_ - bundleOrg.for_);
				}
				else if (regionBounds.f > bundleBounds.f) {
					bundle.translate(0, regionBounds.f - bundleBounds.f);
				}
				else if (regionBounds.f + regionBounds.b < bundleBounds.f + bundleBounds.b) {
					bundle.translate(0, regionBounds.f + regionBounds.b - bundleBounds.f - bundleBounds.b);
				}
			}
		}
	}
	
	/**
	 * Returns the items of the other bundles that act as obstacles. If a region is
	 * given, only items meeting its bounds are returned.
	 */
	private ab collectRoutes(PlacementRegion region, EdgeBundle except) {
		ab items = new ab();
		y.b.k area = region == null ? null : region.bounds;
		
		for (y.d.g cur = bundles.a(); cur.do_(); cur.if_()) {
			EdgeBundle bundle = (EdgeBundle) cur.for_();
			if (bundle != except) {
				for (y.d.g icur = bundle.getItems().a(); icur.do_(); icur.if_()) {
					RouteItem item = (RouteItem) icur.for_();
					// The first matching test decides. Label and port items count only when
					// getAllowBends is false, edge items only when getComplete is false, and node
					// items only when getHorizFirst is false.
					if (!getAllowBends() && item.isSpecial()) {
						if (area == null || item.intersects(area)) {
							items.add(item);
						}
					}
					else if (!getComplete() && item.kind == RouteItem.KIND_EDGE) {
						if (area == null || item.intersects(area)) {
							items.add(item);
						}
					}
					else if (!getHorizFirst() && item.kind == RouteItem.KIND_NODE && (area == null || item.intersects(area))) {
						items.add(item);
					}
				}
			}
		}
		return items;
	}
	
	/**
	 * Returns the items of the given bundle that make up its own grid.
	 */
	private ab collectInitialItems(EdgeBundle except) {
		ab items = new ab();
		
		for (y.d.g cur = except.getItems().a(); cur.do_(); cur.if_()) {
			RouteItem item = (RouteItem) cur.for_();
			// Same selection rule as in collectRoutes, without the region filter.
			if (!getAllowBends() && item.isSpecial()) {
				items.add(item);
			}
			else if (!getComplete() && item.kind == RouteItem.KIND_EDGE) {
				items.add(item);
			}
			else if (!getHorizFirst() && item.kind == RouteItem.KIND_NODE) {
				items.add(item);
			}
		}
		return items;
	}
	
	/**
	 * Moves the bundle to a free position on one of the candidate segments.
	 * Returns the chosen candidate, or null.
	 */
	@SuppressWarnings("unchecked") private Candidate routeBundle(EdgeBundle bundle, PlacementRegion region, SortedSet candidates, boolean horizontal) {
		y.b.k bounds = bundle.getBounds();
		double oldGrid = gridSize;
		
		// derive the grid size from the padded size of the bundle
		
		if (adaptiveGrid) {
			// Chooses the cell size so that the padded bundle covers about denseThreshold cells.
			// Example: padding 15 and extents 70 and 120 give 100 * 150 / 150 = 100, a cell size
			// of 10 and about 10 by 15 = 150 cells. The cast keeps the size integral.
			gridSize = (int) Math.ceil(Math.sqrt((2 * padding + bounds.d()) * (2 * padding + bounds.c()) / denseThreshold));
		}
		
		// increase grid size to keep the grid indices in range
		
		gridSize = Math.max(gridSize, estimateSpacing(bundle));
		
		// give up if the region reports no room (non-strict mode only)
		
		if (region != null) {
			region.computeFreeSpace(bounds, gridSize);
			if (!strict && !region.blocked && region.isBlocked()) {
				if (adaptiveGrid) {
					// gridSize is a field read by every helper, so the adaptive value is restored
					// before each return. getGridSize then reports the configured size again.
					gridSize = oldGrid;
				}
				return null;
			}
		}
		
		// find existing items that are deemed as obstacles
	
		m org = new m(bounds.d + 0.5 * bounds.c, bounds.f + 0.5 * bounds.b);
		// Obstacles come from all other bundles regardless of the region, unlike in tryRoute.
		Grid layout = buildGrid(collectRoutes(null, bundle), 0);
		// The bundle's own grid is padded by padding, plus one cell when candidates are used with
		// useSpread. route calls this only with a non-empty candidate set.
		Grid label = buildGrid(collectInitialItems(bundle), padding + (!candidates.isEmpty() && useSpread ? gridSize : 0.0));

		// This is the start cell of the bundle center. Floor keeps negative coordinates in the
		// right cell: -5 with gridSize 10 gives -1, not 0.
		int sx = (int) Math.floor(org.a / gridSize);
		int sy = (int) Math.floor(org.for_ / gridSize);
		// Ring spacing in cells, at least 1. Example: spacing 10 with gridSize 4 gives ceil(2.5) =
		// 3 cells; with gridSize 20 it gives 1.
		int step = (int) Math.max(1, Math.ceil(spacing / gridSize));
		int limit = maxLengthFor(region);
		
		// obtain a list of candidate items
		
		int threshold = limit;
		ab[] cans = collectCandidates(limit, candidates, sx, sy);
		
		// cap limit to the closest candidate
		
		threshold = Math.min(threshold, segmentDistance(cans, sx, sy));
		
		// candidates at the intersections of segments
		
		ab horizontalCandidates = mergeSegments(cans[1]);

		// The least overlapping fallback is allowed only outside strict mode and with no blocked
		// region. It also requires a grid under denseThreshold cells, unless the grid is adaptive.
		Candidate candidate = label.findCandidate(layout, sx, sy, step, threshold, !strict && (region == null || !region.blocked) && (label.width * label.height < denseThreshold || adaptiveGrid), region, cans[0], horizontalCandidates, horizontal);
		if (candidate != null) {
			// The offset is in cells of the adaptive grid size, so this translation must happen
			// before gridSize is restored below.
			bundle.translate(label.getOffsetX() * gridSize, label.getOffsetY() * gridSize);
		}
		
		if (adaptiveGrid) {
			gridSize = oldGrid;
		}
		
		return candidate;
	}

	/**
	 * Returns a lower bound for the grid size derived from the extent of all
	 * bundles, so that the grid indices stay within int range.
	 */
	private int estimateSpacing(EdgeBundle bundle) {
		double minX = Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		
		for (y.d.g cur = bundles.a(); cur.do_(); cur.if_()) {
			EdgeBundle cand = (EdgeBundle) cur.for_();
			if (cand != bundle) {
				y.b.k bounds = cand.getBounds();
				minX = Math.min(minX, bounds.d);
				minY = Math.min(minY, bounds.f);
				maxX = Math.max(maxX, bounds.d + bounds.c);
				maxY = Math.max(maxY, bounds.f + bounds.b);
			}
		}

		y.b.k bounds = bundle.getBounds();
		// With no other bundle, the minimums and maximums keep their starting values and the
		// differences become negative infinity. The final cast then yields Integer.MIN_VALUE, so
		// the caller's Math.max keeps its grid size.
		double w = (maxX - minX + bounds.c) / sqrtMax;
		double h = (maxY - minY + bounds.b) / sqrtMax;
		double u = Math.max(w, h);
		
		// Grid indices stay in int range only while each axis spans fewer than sqrtMax cells, so
		// the cell size must be at least the total extent divided by sqrtMax. Five times the
		// larger quotient is added as margin. Example: extents of 463400 and 92680 give w = 10, h
		// = 2, u = 10 and a result of 60, so at most about 7724 cells per axis.
		return (int) Math.floor(Math.max(u * 5 + w, u * 5 + h));		
	}	
	
	/**
	 * Converts the first 99 vertical and the first 99 horizontal segments to grid
	 * coordinates. The first list holds those within the given range of (sx, sy),
	 * the second those within the search range.
	 */
	private ab[] collectCandidates(int max, SortedSet candidates, int sx, int sy) {
		ab[] lists = new ab[2];
		lists[0] = new ab(); // segments within the given range
		lists[1] = new ab(); // segments within the search range
		
		int countV = 0;
		int countH = 0;
		
		for (Object element : candidates) {
			y.b.g seg = (y.b.g) element;
			boolean accepted;

			if (seg.byte_().a() == seg.int_().a()) {
				// The counter is incremented before the test, so only the first 99 vertical and 99
				// horizontal segments in the set's iteration order are kept.
				accepted = ++countV < segmentLimit;
			}
			else if (seg.byte_().if_() == seg.int_().if_()) {
				accepted = ++countH < segmentLimit;
			}
			else {
				// Only axis-parallel segments are accepted; a single diagonal segment aborts the
				// whole call.
				throw new RuntimeException("found non horizontal/vertical line segment!");
			}
			
			if (!accepted) {
				continue;
			}
			
			// segment in grid coordinates
			
			PrioritizedSegment pseg = toSegment(seg, gridSize);
			double minX = Math.min(pseg.byte_().a, pseg.int_().a);
			double maxX = Math.max(pseg.byte_().a, pseg.int_().a);
			double minY = Math.min(pseg.byte_().for_, pseg.int_().for_);
			double maxY = Math.max(pseg.byte_().for_, pseg.int_().for_);
			
			// standard search
				
			if (max < Integer.MAX_VALUE) {
				// True when the segment's bounding box lies wholly outside the square of
				// half-width max around the start cell. Only segments meeting that square are
				// kept.
				boolean inBeam = sx - max > maxX || sx + max < minX || sy - max > maxY || sy + max < minY;
				if (!inBeam) {
					lists[0].add(pseg);
				}
			}
			else {
				lists[0].add(pseg);
			}
			
			// additional candidates
			
			double searchRange = Math.floor(this.searchRange / gridSize);
			boolean inBeam = sx - searchRange > maxX || sx + searchRange < minX || sy - searchRange > maxY || sy + searchRange < minY;
			if (!inBeam) {
				lists[1].add(pseg);
			}
		}
		
		return lists;
	}
	
	/**
	 * Returns candidates at the intersection points of the given segments.
	 */
	private ab mergeSegments(ab src) {
		SegmentMerger merger = new SegmentMerger();
		y.b.d.a(src, merger);
		return merger.getResult();
	}
	
	/**
	 * Moves the bundle to the nearest free position. Returns false if no position
	 * was found or if the start position is free.
	 */
	private boolean tryRoute(EdgeBundle bundle, PlacementRegion region) {
		double oldGrid = gridSize;
		
		// derive the grid size from the padded size of the bundle

		y.b.k bounds = bundle.getBounds();
		if (adaptiveGrid) {
			gridSize = (int) Math.ceil(Math.sqrt((2 * padding + bounds.d()) * (2 * padding + bounds.c()) / denseThreshold));
		}
		
		// increase grid size to keep the grid indices in range
		gridSize = Math.max(gridSize, estimateSpacing(bundle));
		
		// give up if the region reports no room (non-strict mode only)
		if (region != null) {
			region.computeFreeSpace(bounds, gridSize);
			if (!strict && !region.blocked && region.isBlocked()) {
				if (adaptiveGrid) {
					gridSize = oldGrid;
				}
				return false;
			}
		}

		m org = new m(bounds.d + 0.5 * bounds.c, bounds.f + 0.5 * bounds.b);
		// Unlike routeBundle, obstacles are limited to items meeting the region bounds.
		Grid layout = buildGrid(collectRoutes(region, bundle), 0);
		Grid label = buildGrid(collectInitialItems(bundle), padding);

		int sx = (int) Math.floor(org.a / gridSize);
		int sy = (int) Math.floor(org.for_ / gridSize);
		int step = (int) Math.max(1, Math.ceil(spacing / gridSize));

		// try to place the bundle
		
		boolean placed = label.placeInRange(layout, sx, sy, step, maxLengthFor(region), region, !strict && (region == null || !region.blocked) && (label.width * label.height < denseThreshold || adaptiveGrid));
		if (placed) {
			bundle.translate(label.getOffsetX() * gridSize, label.getOffsetY() * gridSize);
		}
		else if (region != null && (strict || region.blocked)) { 
			// retry against the items of all other bundles with the region disabled
			layout = buildGrid(collectRoutes(null, bundle), 0);
			// The retry uses the obstacles of all other bundles, no clearance limit and no overlap
			// fallback. The region is switched off only around this call and enabled again for
			// later bundles. The label grid is still centered from the first attempt, so its
			// centering shift is zero and the offset stays consistent.
			region.setEnabled(false);
			placed = label.placeInRange(layout, sx, sy, step, maxLengthFor(null), region, false);
			region.setEnabled(true);
			if (placed) {
				bundle.translate(label.getOffsetX() * gridSize, label.getOffsetY() * gridSize);
			}
		}
		
		if (adaptiveGrid) {
			gridSize = oldGrid;
		}
		
		return placed;
	}

	/**
	 * Returns whether the time allotted to routing has not yet run out.
	 */
	private boolean isWithinTime() {
		return System.currentTimeMillis() - startTime < timeoutMs;
	}
	
	private static final int MODE_NONE = 0;
	private static final int MODE_SINGLE = 1;
	private static final int LIMIT_ROUTES = 100;

	/**
	 * Converts a segment of real coordinates to a segment of grid coordinates. The 
	 * resulting segment is integral coordinates only.
	 */
	static PrioritizedSegment toSegment(y.b.g segment, double gridSize) {
		// Segments without their own priority get 100.
		int priority = segment instanceof PrioritizedSegment ? ((PrioritizedSegment) segment).getPriority() : 100;
		m from = segment.byte_();
		m to = segment.int_();
		// Floor, not truncation: with gridSize 10 the point (25, -5) maps to (2, -1).
		m f = new m((int) Math.floor(from.a / gridSize), (int) Math.floor(from.for_ / gridSize));
		m t = new m((int) Math.floor(to.a / gridSize), (int) Math.floor(to.for_ / gridSize));
		return new PrioritizedSegment(f, t, priority, segment);
	}
	
	/**
	 * Builds a grid with the cells covered by the given items marked. Node items
	 * get the given padding.
	 */
	private Grid buildGrid(ab items, double pad) {
		// find surrounding rectangle		
		int minx = Integer.MAX_VALUE;
		// With no items these bounds stay at the int extremes. After the two-cell frame, width and
		// height wrap around to 5, giving an empty 5 by 5 grid at Integer.MAX_VALUE - 2.
		int miny = Integer.MAX_VALUE;
		int maxx = Integer.MIN_VALUE;
		int maxy = Integer.MIN_VALUE;
		Rectangle2D.Double bounds = new Rectangle2D.Double();
		for (y.d.g cursor = items.a(); cursor.do_(); cursor.if_()) {
			RouteItem item = (RouteItem) cursor.for_(); 
			if (item.kind == RouteItem.KIND_EDGE) {
				for (y.b.f segs = graph.g((y.d.h) item.owner).for_(); segs.do_(); segs.if_()) {
					y.b.g segment = segs.char_();
					minx = Math.min(minx, (int) Math.floor(segment.byte_().a / gridSize));
					maxx = Math.max(maxx, (int) Math.floor(segment.byte_().a / gridSize));
					miny = Math.min(miny, (int) Math.floor(segment.byte_().for_ / gridSize));
					maxy = Math.max(maxy, (int) Math.floor(segment.byte_().for_ / gridSize));
					minx = Math.min(minx, (int) Math.floor(segment.int_().a / gridSize));
					maxx = Math.max(maxx, (int) Math.floor(segment.int_().a / gridSize));
					miny = Math.min(miny, (int) Math.floor(segment.int_().for_ / gridSize));
					maxy = Math.max(maxy, (int) Math.floor(segment.int_().for_ / gridSize));
				}
			}
			else if (pad > 0 && item.kind == RouteItem.KIND_NODE) {
				y.b.k rect = item.a();
				bounds.setFrame(rect.f() - pad, rect.g() - pad, rect.c() + 2 * pad, rect.d() + 2 * pad);
				minx = Math.min((int) Math.floor(bounds.x / gridSize), minx);
				miny = Math.min((int) Math.floor(bounds.y / gridSize), miny);
				maxx = Math.max((int) Math.floor((bounds.x + bounds.width) / gridSize), maxx);
				maxy = Math.max((int) Math.floor((bounds.y + bounds.height) / gridSize), maxy);
			}
			else {
				y.b.k rect = item.a();
				bounds.setFrame(rect.f(), rect.g(), rect.c(), rect.d());
				minx = Math.min((int) Math.floor(bounds.x / gridSize), minx);
				miny = Math.min((int) Math.floor(bounds.y / gridSize), miny);
				maxx = Math.max((int) Math.floor((bounds.x + bounds.width) / gridSize), maxx);
				maxy = Math.max((int) Math.floor((bounds.y + bounds.height) / gridSize), maxy);
			}
		}
		
		// add a little bit of padding to form a frame
		minx -= 2; miny -= 2; maxx += 2; maxy += 2;
		
		// reserve grid space
		Grid grid = new Grid(minx, miny, maxx - minx, maxy - miny);		
		
		// build union of obstacles

		for (y.d.g cursor = items.a(); cursor.do_(); cursor.if_()) {
			RouteItem item = (RouteItem) cursor.for_(); 
			byte kind = item.kind;
			
			if (kind == RouteItem.KIND_EDGE) {
				for (y.b.f segs = graph.g((y.d.h) item.owner).for_(); segs.do_(); segs.if_()) {
					y.b.g segment = segs.char_();
					markSegment(grid, segment.byte_().a, segment.byte_().for_, segment.int_().a, segment.int_().for_, gridSize);
				}
			}
			else if (pad > 0 && kind == RouteItem.KIND_NODE) {
				y.b.k rect = item.a();
				bounds.setFrame(rect.f() - pad, rect.g() - pad, rect.c() + 2 * pad, rect.d() + 2 * pad);
				// Node rectangles are marked from the floor of their minimum to the floor of their
				// maximum inclusive, hence the exclusive end + 1. The two-cell frame around the
				// bounds keeps that end below originX + width, as setRowRange requires. Example:
				// pad 15 and gridSize 10 turn node x 100 to 140 into 85 to 155 and mark columns 8
				// to 15.
				grid.markRange((int) Math.floor(bounds.x / gridSize), (int) Math.floor(bounds.y / gridSize), 1 + (int) Math.floor((bounds.x + bounds.width) / gridSize), 1 + (int) Math.floor((bounds.y + bounds.height) / gridSize));
			}
			else {
				y.b.k rect = item.a();
				bounds.setFrame(rect.f(), rect.g(), rect.c(), rect.d());
				grid.markRange((int) Math.floor(bounds.x / gridSize), (int) Math.floor(bounds.y / gridSize), 1 + (int) Math.floor((bounds.x + bounds.width) / gridSize), 1 + (int) Math.floor((bounds.y + bounds.height) / gridSize));
			}
		}
		
		if (!enabled) { 
			grid.buildRuns();
		}

		return grid;
	}
	
	/**
	 * Marks the grid cells crossed by the segment from (x1, y1) to (x2, y2).
	 */
	static void markSegment(Grid grid, double x1, double y1, double x2, double y2, double gridSize) {
		double dx = x2 - x1;
		double dy = y2 - y1;

		// epsilon tolerance is scaled by the grid size
		double dxEps = 0.1;
		// Each decimal digit of 1 + rint(gridSize) divides the tolerance by ten, and the result is
		// capped at 1e-5 below. Example: gridSize 10 gives i = 11, two digits and 0.001, capped to
		// 1e-5. Only a grid size of about 9999 or more, giving five digits, yields a smaller
		// tolerance.
		if (gridSize > 1) {
			for (int i = 1 + (int) Math.rint(gridSize); i > 0; i /= 10) {
				dxEps /= 10;
			}
		}
		dxEps = Math.min(dxEps, 1e-5);
		
		int cellX1 = (int) Math.floor(x1 / gridSize);
		int cellY1 = (int) Math.floor(y1 / gridSize);
		int cellX2 = (int) Math.floor(x2 / gridSize);
		int cellY2 = (int) Math.floor(y2 / gridSize);
		int wcell = cellX2 - cellX1;
		int hcell = cellY2 - cellY1;
		
		// simplest case: segment within one grid column or
		// vertical within the tolerance range

		if (wcell == 0 || Math.abs(dx) < dxEps) {
			grid.markRange(cellX1, Math.min(cellY1, cellY2), cellX1 + 1, Math.max(cellY1, cellY2) + 1);
			return;
		}

		double dyEps = 0.1;
		if (gridSize > 1) {
			for (int i = 1 + (int) Math.rint(gridSize); i > 0; i /= 10) {
				dyEps /= 10;
			}
		}
		dyEps = Math.min(dyEps, 1e-5);

		// simplest case: segment within one grid row or
		// horizontal within the tolerance range

		if (hcell == 0 || Math.abs(dy) < dyEps) {
			grid.markRange(Math.min(cellX1, cellX2), cellY1, Math.max(cellX1, cellX2) + 1, cellY1 + 1);
			return;
		}
		
		// coarse retracing of the segment from start to end
		if (Math.abs(dx) > Math.abs(dy)) {
			// Both branches walk from the endpoint with the smaller cell index. The last cell, and
			// the endpoint's own cell when it differs, are marked after the loop.
			if (cellX1 > cellX2) {
				double slope = dy / dx;
				double from = y2;
				double to = (Math.floor(x2 / gridSize) + 1 - cellX2) * slope + y2;
				double delta = gridSize * slope;
				int cellY;
				int n;
				for (int cellX = cellX2; cellX < cellX1; cellX++, from = to, to += delta) {
					cellY = (int) Math.floor(from / gridSize);
					n = (int) Math.floor(to / gridSize);
					// setCell throws IndexOutOfBoundsException for cells outside the grid, so
					// every cell touched by the retracing must lie within the grid.
					grid.setCell(cellX, cellY, true);
					if (cellY != n && cellX < cellX1) {
						grid.setCell(cellX, n, true);
					}
				}
				cellY = (int) Math.floor(from / gridSize);
				grid.setCell(cellX1, cellY, true);
				if (cellY != cellY1) {
					grid.setCell(cellX1, cellY1, true);
				}
			}
			else {
				double slope = dy / dx;
				double from = y1;
				double to = (Math.floor(x1 / gridSize) + 1 - cellX1) * slope + y1;
				double delta = gridSize * slope;
				int cellY;
				int n;
				for (int cellX = cellX1; cellX < cellX2; cellX++, from = to, to += delta) {
					cellY = (int) Math.floor(from / gridSize);
					n = (int) Math.floor(to / gridSize);
					grid.setCell(cellX, cellY, true);
					if (cellY != n) {
						grid.setCell(cellX, n, true);
					}
				}
				cellY = (int) Math.floor(from / gridSize);
				grid.setCell(cellX2, cellY, true);
				if (cellY != cellY2) {
					grid.setCell(cellX2, cellY2, true);
				}
			}
		}
		else { // |dx| <= |dy|
			if (cellY1 > cellY2) {
				double slope = dx / dy;
				double from = x2;
				double to = (Math.floor(y2 / gridSize) + 1 - cellY2) * slope + x2;
				double delta = gridSize * slope;
				int cellX;
				int n;
				for (int cellY = cellY2; cellY < cellY1; cellY++, from = to, to += delta) {
					cellX = (int) Math.floor(from / gridSize);
					n = (int) Math.floor(to / gridSize);
					grid.setCell(cellX, cellY, true);
					if (cellX != n) {
						grid.setCell(n, cellY, true);
					}
				}
				cellX = (int) Math.floor(from / gridSize);
				grid.setCell(cellX, cellY1, true);
				if (cellX != cellX1) {
					grid.setCell(cellX1, cellY1, true);
				}
			}
			else {
				double slope = dx / dy;
				double from = x1;
				double to = (Math.floor(y1 / gridSize) + 1 - cellY1) * slope + x1;
				double delta = gridSize * slope;
				int cellX;
				int n;
				for (int cellY = cellY1; cellY < cellY2; cellY++, from = to, to += delta) {
					cellX = (int) Math.floor(from / gridSize);
					n = (int) Math.floor(to / gridSize);
					grid.setCell(cellX, cellY, true);
					if (cellX != n) {
						grid.setCell(n, cellY, true);
					}
				}
				cellX = (int) Math.floor(from / gridSize);
				grid.setCell(cellX, cellY2, true);
				if (cellX != cellX2) {
					grid.setCell(cellX2, cellY2, true);
				}
			}
		}		
	}
	
	/**
	 * Bit grid of occupied cells, placed at an origin in grid coordinates.
	 */
	final class Grid {
		int width;
		int height;
		int originX;
		int originY;
		/**
		 * offsetX and offsetY sum every shift kept since construction, in cells. Callers multiply
		 * them by gridSize to move the bundle.
		 */
		int offsetX;
		int offsetY;
		
		private RangeBitSet cells;
		
		// temporary attributes
		private int bestCost;
		private int bestDx;
		private int bestDy;
		
		Grid(int x, int y, int w, int h) {
			width = w;
			height = h;
			originX = x;
			offsetX = 0;
			originY = y;
			offsetY = 0;
			// Cells are stored row-major with index (y - originY) * width + (x - originX). w * h
			// must fit in an int, which the lower bound from estimateSpacing serves.
			cells = new RangeBitSet(w * h);
		}
		
		int getOffsetX() {
			return offsetX;
		}
		
		int getOffsetY() {
			return offsetY;
		}
		
		void markRange(int x0, int y0, int x1, int y1) {
			for (int y = y0; y < y1; ++y) {
				setRowRange(x0, x1, y, true);
			}
		}
		
		/**
		 * Fills the cells of each row that lie in columns having set cells
		 * above and below that row.
		 */
		void buildRuns() {
			// rows and rows2 hold the leftmost and rightmost set column of each row; cols and
			// cols2 hold the topmost and bottommost set row of each column. A row without set
			// cells keeps width and -1, so the scan below skips it.
			int[] rows = new int[height];
			int[] rows2 = new int[height];
			int[] cols = new int[width];
			int[] cols2 = new int[width];
			
			for (int y = 0; y < rows.length; ++y) {
				rows[y] = width;
				rows2[y] = -1;
			}
			
			for (int x = 0; x < cols.length; ++x) {
				cols[x] = height;
				cols2[x] = -1;
			}

			for (int i = cells.nextSetBit(0); i >= 0 ; i = cells.nextSetBit(i + 1)) {
				int x = i % width;
				int y = i / width;
				rows[y] = Math.min(rows[y], x);
				cols[x] = Math.min(cols[x], y);
				rows2[y] = Math.max(rows2[y], x);
				cols2[x] = Math.max(cols2[x], y);
			}

			int rowOffset = 0;
			for (int y = 0; y < height; ++y) {
				for (int x1 = rows[y]; x1 < rows2[y]; ++x1) {
					// A column encloses row y when its first set row is at or above y and its last
					// set row is at or below y. The run starting at x1 extends right while the
					// following columns enclose y as well.
					if (cols[x1] <= y && cols2[x1] >= y) {
						int x3 = x1 + 1;
						while (cols[x3] <= y) {
							if (cols2[x3] < y) {
								break;
							}
							x3++;
						}
						cells.set(rowOffset + x1, rowOffset + x3);
					}
				}
				rowOffset += width;
			}
		}		
		
	    /**
	     * Finds a good position in the given scan-beam along the given route beams.
	     */
		Candidate findCandidate(Grid layout, int x, int y, int step, int threshold, boolean horizontal, PlacementRegion region, ab verticalSegments, ab pseg, boolean horizontalOnly) {
			// These are reset for each search so that tryCell records the least overlap of this
			// search only.
			bestCost = Integer.MAX_VALUE;
			bestDx = 0;
			bestDy = 0;
			
			// center the grid on (x, y)
			shift(x - (originX + width / 2), y - (originY + height / 2));
			
			int slx = originX + width / 2;
			int sly = originY + height / 2;
			Candidate candidate = null;
			// Rings of radius 0, step, 2 * step and so on, in cells, are searched up to but
			// excluding threshold. The time-out is checked before each ring.
			for (int i = 0; i < threshold; i += step) {
				if (!isWithinTime()) {
					break;
				}
				
				candidate = searchAlong(layout, i, region, verticalSegments, horizontal, horizontalOnly);
								
				if (candidate != null) {
					
					// found a candidate, try to find a better candidate near the
					// found candidate
					
					// a)	compute the Euclidean distance of the current candidate
					//		to its anchor point first
					double what = Math.sqrt((slx - candidate.x) * (slx - candidate.x) + (sly - candidate.y) * (sly - candidate.y));
					
					// b)	sort the merged candidates and try to place the bundle
					//		on them until one does work
					if (pseg != null && !pseg.isEmpty()) {
						// move the grid back to its start position
						int dx = slx - candidate.x;
						int dy = sly - candidate.y;						
						// searchAlong left the grid shifted onto the found candidate. This undoes
						// that shift so the offsets of candidate2 can be taken from the start
						// cell; the shift is reapplied after the loop when none of them can be
						// placed.
						originX += dx;
						originY += dy;
						offsetX += dx;
						offsetY += dy;
						Comparator comparator = new CandidateComparator(slx, sly);
						pseg.a(comparator);
						
						for (y.d.g cursor = pseg.a(); cursor.do_(); cursor.if_()) {
							Candidate candidate2 = (Candidate) cursor.for_();
							
							// check if the candidate is reachable and of certain interest
							
							if (comparator.compare(candidate2, candidate) < 0) {
								// A better-sorted candidate is tried only if it lies closer to the
								// start than the larger of searchRange in cells and the found
								// candidate's distance, or within 15 units of the found candidate.
								// Example: searchRange 200 and gridSize 10 give 20 cells and 1.5
								// cells.
								if (m.a(slx, sly, candidate2.x, candidate2.y) < Math.max(searchRange / gridSize, what) || m.a(candidate.x, candidate.y, candidate2.x, candidate2.y) < 15.0 / gridSize) {
									if (tryCell(layout, candidate2.x - slx, candidate2.y - sly, region, horizontal)) {
										return candidate2;
									}
								}
							}
						}
						
						originX -= dx;
						originY -= dy;
						offsetX -= dx;
						offsetY -= dy;
					}
					// a candidate at the start position counts as no result
					if (i != 0) {
						return candidate;
					}
					// A null result makes route fall back to tryRoute for this bundle.
					return null;
				}
			}
			
			if (horizontal) {
				originX += bestDx;
				originY += bestDy;
				offsetX += bestDx;
				offsetY += bestDy;
				return candidate;
			}		
			
			return null;
		}
		
		/**
	     * Finds the nearest free position within the given distance. A position found
	     * at the start counts as no result.
	     */
		boolean placeInRange(Grid layout, int x, int y, int step, int threshold, PlacementRegion region, boolean horizontal) {
			bestCost = Integer.MAX_VALUE;
			bestDx = 0;
			bestDy = 0;
			
			// center the grid on (x, y)
			shift(x - (originX + width / 2), y - (originY + height / 2));
			
			for (int i = 0; i < threshold; i += step) {
				if (!isWithinTime()) {
					break;
				}
				
				if (canPlaceSpaced(layout, 0, 0, i, region, horizontal)) {
					// A free start position returns false, so the caller leaves the bundle
					// unmoved. Otherwise offsetX and offsetY hold the accepted shift.
					return i != 0;
				}
			}
			// With the fallback flag set and no free position found, the least overlapping shift
			// recorded by tryCell is applied and reported as placed.
			if (horizontal) {
				originX += bestDx;
				originY += bestDy;
				offsetX += bestDx;
				offsetY += bestDy;
				return true;
			}
			else {
				return false;
			}
		}

		/**
		 * Finds the nearest free position on the given segments at the given
		 * distance from the grid center.
		 */
		Candidate searchAlong(Grid layout, int range, PlacementRegion region, ab segments, boolean takeFirst, boolean horizontalOnly) {
			int slx = originX + width / 2;
			int sly = originY + height / 2;
			// At range 0 only the grid center is tried, against each segment in list order, and
			// the first match wins.
			if (range == 0) {
				for (y.d.g cur = segments.a(); cur.do_(); cur.if_()) {
					PrioritizedSegment seg = (PrioritizedSegment) cur.for_();
					if (!horizontalOnly || seg.isHorizontal()) {
						m org = new m(slx, sly);
						if (seg.if__3(org)) {
							if (tryCell(layout, 0, 0, region, takeFirst)) {
								Candidate candidate = new Candidate(org, seg.getPriority(), seg);
								return candidate;
							}
						}
					}
				}
				return null;
			}
			else {
				j sweep = new j(new m(slx, sly), range);
				ab points = new ab();
				for (y.d.g cur = segments.a(); cur.do_(); cur.if_()) {
					PrioritizedSegment seg = (PrioritizedSegment) cur.for_();
					if (!horizontalOnly || seg.isHorizontal()) {
						m[] dest = null;
						// The sweep meets vertical segments at their x and horizontal ones at
						// their y.
						if (seg.byte_().a() == seg.int_().a()) {
							dest = sweep.a(seg.byte_().a());
						}
						else {
							dest = sweep.if__2(seg.byte_().if_());
						}
						if (dest != null) {
							for (int i = 0; i < dest.length; ++i) {
								boolean found = seg.if__3(dest[i]);
								if (found) {
									int score = seg.getPriority();
									Candidate candidate = new Candidate(dest[i], score, seg);
									points.add(candidate);
								}
							}
						}
					}
				}

				// sort points according to their priority
				
				points.a(new CandidateComparator());
				for (y.d.g cursor = points.a(); cursor.do_(); cursor.if_()) {
					Candidate candidate = (Candidate) cursor.for_();
					boolean found = tryCell(layout, candidate.x - slx, candidate.y - sly, region, takeFirst);
					if (found) {
						return candidate;
					}
				}
				
				return null;
			}
		}

		/**
	     * Tries the cells on a circle of the given radius around (x, y).
	     */
		boolean canPlaceSpaced(Grid layout, int x, int y, int limit, PlacementRegion region, boolean takeFirst) {
			// Radius 0 tests only the start position.
			if (limit == 0) {
				return tryCell(layout, x, y, region, takeFirst);
			}

			// midpoint circle algorithm

			int dx = limit;
			int dy = 0;
			int radius2 = limit * limit;
			int error = radius2;

			while (dx >= dy) {
				// Each step tries the eight symmetric points of the current octant point, starting
				// at (limit, 0). The first free one wins, so ties on a ring follow this order.
				if (tryCell(layout, x + dx, y + dy, region, takeFirst)) {
					return true;
				}
				if (tryCell(layout, x + dx, y - dy, region, takeFirst)) {
					return true;
				}
				if (tryCell(layout, x - dx, y + dy, region, takeFirst)) {
					return true;
				}
				if (tryCell(layout, x - dx, y - dy, region, takeFirst)) {
					return true;
				}
				if (tryCell(layout, x + dy, y + dx, region, takeFirst)) {
					return true;
				}
				if (tryCell(layout, x + dy, y - dx, region, takeFirst)) {
					return true;
				}
				if (tryCell(layout, x - dy, y + dx, region, takeFirst)) {
					return true;
				}
				if (tryCell(layout, x - dy, y - dx, region, takeFirst)) {
					return true;
				}
				if (error < radius2) { 
					error += 1 + 2 * dy;
					dy++;
				}
				else { 
					error += 2 - 2 * dx + 2 * dy;
					dx--;
					dy++;
				}
			}

			return false;
		}

		/**
		 * Tests whether the grid may be shifted by (x, y). Without takeFirst only
		 * positions without overlaps are accepted; otherwise the least
		 * overlapping shift is recorded.
		 */
		private final boolean tryCell(Grid layout, int x, int y, PlacementRegion region, boolean takeFirst) {
			// cut off placement areas outside the region
			if (region != null) {
				// The region test uses the center of the grid after the trial shift, in grid
				// cells.
				m org = new m(x + originX + width * 0.5, y + originY + height * 0.5);
				if (!region.isPointFree(org)) {
					return false;
				}
			}
			
			if (!takeFirst) {
				return tryShift(layout, x, y);
			}
			
			// The shift is applied before counting so that countOverlap sees the shifted grid, and
			// it is kept only at zero cost. The strict comparison keeps the first shift of equal
			// cost, which belongs to the nearest ring tried.
			originX += x;
			originY += y;
			
			int cost = countOverlap(layout);
			if (cost < bestCost) {
				bestCost = cost;
				bestDx = x;
				bestDy = y;
			}

			if (cost == 0) {
				offsetX += x;
				offsetY += y;
				return true;
			}
			else {
				originX -= x;
				originY -= y;
				return false;
			}
		}

		/**
		 * Shifts the origin of the raster and tests if there are any
		 * overlapping elements. Keeps the new offset if the test passes.
		 */
		private final boolean tryShift(Grid compound, int x, int y) {
			originX += x;
			originY += y;
			if (!overlaps(compound)) {
				offsetX += x;
				offsetY += y;
				return true;
			}
			originX -= x;
			originY -= y;
			return false;
		}

		/**
		 * Counts the number of intersections between two rasters.
		 */
		private int countOverlap(Grid compound) {
			// Only the shared rectangle is scanned; disjoint grids give 0.
			int x1 = Math.max(originX, compound.originX);
			int x2 = Math.min(originX + width, compound.originX + compound.width);
			int y1 = Math.max(originY, compound.originY);
			int y2 = Math.min(originY + height, compound.originY + compound.height);      
			
			int cost = 0;
			
			for (int x = x1; x < x2; ++x) {     	
				for (int y = y1; y < y2; ++y) {
					if (hasCell(x, y) && compound.hasCell(x, y)) {
						++cost;
					}
				}         
			}
			return cost;
		}
				
		/**
		 * Checks if the given cell is marked as occupied.
		 */
	    public boolean hasCell(int x, int y) {
	    	// Cells outside the grid read as free, which lets countOverlap and overlaps compare
	    	// grids of different extents. setCell and setRowRange throw for such cells instead.
	    	if (x < originX || x >= originX + width || y < originY || y >= originY + height) {
				return false;
			}
	        int offset = (y - originY) * width + (x - originX);     
	        return cells.get(offset);
	    }
	    
	    /**
	     * Marks a cell as occupied or not occupied.
	     */
	    public void setCell(int x, int y, boolean set) {
	    	if (x < originX || x >= originX + width || y < originY || y >= originY + height) {
	    		throw new IndexOutOfBoundsException();
			}
	        int offset = (y - originY) * width + (x - originX);   
	        if (set) {
	            cells.set(offset);
	        }
	        else {
	            cells.clear(offset);
	        }
	    }

	    /**
	     * Marks a cell range as occupied or as not occupied.
	     */
	    public void setRowRange(int x0, int x1, int y, boolean set) {
	    	// The end x1 is exclusive but must still be less than originX + width, so a range can
	    	// never include the last column.
	    	if (x0 < originX || x1 >= originX + width || y < originY || y >= originY + height) {
	    		throw new IndexOutOfBoundsException();
			}
	        int offset0 = (y - originY) * width + (x0 - originX);   
	        int offset1 = (y - originY) * width + (x1 - originX);
	        if (set) {
	            cells.set(offset0, offset1);
	        }
	        else {
	            cells.clear(offset0, offset1);
	        }
	    }
	    
	    /**
	     * Shifts the origin and the offset of this grid.
	     */
	    public void shift(int x, int y) {
	        originX += x;
	        originY += y;
	        offsetX += x;
	        offsetY += y;
	    }

		/**
		 * Adds the set cells of the given grid, enlarging this grid if needed.
		 */
	    public void merge(Grid zone) {
	    	// ensure this grid covers the other one
	    	if (zone.originX < originX || zone.originX >= originX + width || zone.originY < originY || zone.originY >= originY + height || zone.originX + zone.width > originX + width || zone.originY + zone.height > originY + height) {
	    		resize(Math.min(zone.originX, originX), Math.min(zone.originY, originY), Math.max(zone.originX + zone.width, originX + width), Math.max(zone.originY + zone.height, originY + height));
			}
	        
	        // copy set bits

	        for (int i = zone.cells.nextSetBit(0); i >= 0 ; i = zone.cells.nextSetBit(i + 1)) {
	        	int x = i % zone.width + zone.originX;
	        	int y = i / zone.width + zone.originY;
	        	// Converts the other grid's local index to absolute cell coordinates and then to
	        	// this grid's local index. The resize above keeps that index in range.
	        	int index = x - originX + (y - originY) * width;
	        	cells.set(index);
	        }	        
	    }
	    
	    /**
	     * Resizes the grid to the given bounds, keeping the set cells.
	     */
	    void resize(int x1, int y1, int x2, int y2) {
	    	int nw = x2 - x1;
			RangeBitSet nc = new RangeBitSet(nw * (y2 - y1));
			for (int i = cells.nextSetBit(0); i >= 0; i = cells.nextSetBit(i + 1)) {
				int x = i % width;
				int y = i / width;
				// Set cells keep their absolute position: the local position is shifted by the
				// difference between the old and new origins. x2 and y2 are exclusive.
				x += originX - x1;
				y += originY - y1;
				nc.set(x + y * nw);			
			}
			cells = nc;
			originX = x1;
			originY = y1;
			width = nw;
			height = y2 - y1;
	    }
	    
	    /**
	     * Returns true if there are intersections between two rasters.
	     */
	    public boolean overlaps(Grid compound) {
	    	if (compound.originX >= originX + width || compound.originY >= originY + height || compound.originX + compound.width <= originX || compound.originY + compound.height <= originY) {
				return false;
			}

	        int x1 = Math.max(originX, compound.originX);
	        int x2 = Math.min(originX + width, compound.originX + compound.width);
	        int y1 = Math.max(originY, compound.originY);
	        int y2 = Math.max(originY + height, compound.originY + compound.height);

	        if (x1 < x2 && y1 < y2) {
		        // Walks the set cells of both grids inside the shared rectangle in row-major
		        // order. The grid lying behind is always advanced to the other's cell, and a
		        // common cell means overlap.
		        int off1 = nextFreeCell(x1, y1, x1, y1, x2, y2);     
		        int off2 = compound.nextFreeCell(x1, y1, x1, y1, x2, y2);     

		        while (off1 >= 0 && off2 >= 0) {
		        	int cx1 = off1 % width + originX;
		        	int cx2 = off2 % compound.width + compound.originX;
		        	int cy1 = off1 / width + originY;
		        	int cy2 = off2 / compound.width + compound.originY;
		        	
		        	if (cy1 == cy2) {
		        		if (cx1 == cx2) {
		        			return true;
		        		}
		            	else if (cx1 < cx2) {
		            		off1 = nextFreeCell(cx2, cy2, x1, y1, x2, y2);
		            	}
		            	else 
		            		off2 = compound.nextFreeCell(cx1, cy1, x1, y1, x2, y2);
		        	}
		        	else if (cy1 < cy2) {
		        		off1 = nextFreeCell(cx2, cy2, x1, y1, x2, y2);
		        	}
		        	else 
		        		off2 = compound.nextFreeCell(cx1, cy1, x1, y1, x2, y2);
		        }
	        }
	        return false;
	    }

	    /**
	     * Returns the index of the next set cell at or after (x, y) within the given
	     * bounds, or -1 if no such cell exists.
	     */
	    public final int nextFreeCell(int x, int y, int minx, int miny, int maxx, int maxy) {
	        int offset  = x - originX + (y - originY) * width;
	    	boolean inRange = offset >= 0 && (offset % width) >= minx - originX && (offset % width) < maxx - originX && (offset / width) >= miny - originY && (offset / width) < maxy - originY;

	        while (true) {
	        	// Example: width 10 with column bounds 2 to 5 relative to the origin. From index
	        	// 17 (column 7) the offset jumps to 20, the start of the next row. A set cell
	        	// found at 20 lies left of the bounds, so the offset moves to 22 before searching
	        	// again.
	        	if (!inRange) {
	        		if ((offset % width) < (minx - originX)) {
	        			// move right to the start of the range
	        			offset += (minx - originX) - (offset % width);
	        		}
	        		else {										
	        			offset += width - (offset % width);		// jump to next line
					}
	        	}
	        	
	        	offset = cells.nextSetBit(offset);
	        	
	            if (offset < 0) {
	            	return -1;  // no more set cell later on
				}
	            
	            inRange = (offset % width) >= (minx - originX) && (offset % width) < (maxx - originX) && (offset / width) >= (miny - originY) && (offset / width) < (maxy - originY);
	            
	            if (inRange) {
					return offset;
				}
	        }
	    }

	    public String toString() {
	    	StringBuffer buffer = new StringBuffer(width * height + height + 1);
	    	
	    	for (int i = 0, y = 0; y < height; ++y) {
	    		for (int x = 0; x < width; ++x, ++i) {
	    			boolean found = cells.get(i);
	    			if (found) {
		    			buffer.append('#');
	    			}
	    			else {
		    			buffer.append('.');
		    		}
	    		}
	    		buffer.append('\n');
	    	}
	    	
	    	return "x: " + originX + " y: " + originY + "\n" + buffer.toString(); 
	    }
	}
	
	/**
	 * Node, edge or label of a bundle. Provides the bounds of the element
	 * and moves nodes and edges.
	 */
    class RouteItem implements y.b.c {
    	static final byte KIND_NODE = 0;
    	static final byte KIND_EDGE = 1;
    	static final byte KIND_PORT = 2;
    	static final byte KIND_LABEL = 3;
    	
    	Object owner;
		Object source;
		byte kind;
		
		RouteItem(Object owner, Object source, byte kind) {
			this.owner = owner;
			this.source = source;
			this.kind = kind;
		}
	
		public boolean isSpecial() {
			return kind == KIND_PORT || kind == KIND_LABEL;
		}
		
		/**
		 * Moves this item by given delta in x and y direction.
		 */
		public void move(double dx, double dy) {		
			// The path points are copied with the delta applied and set back in one call.
			if (kind == KIND_EDGE) {
				w bend = graph.e((y.d.h) owner);
				ab points = new ab();
				for (y.b.y_2 cur = bend.else_(); cur.do_(); cur.if_()) {
					m point = cur.else_();
					points.add(new m(point.a + dx, point.for_ + dy));
				}
				graph.a((y.d.h) owner, points);
			}
			else if (kind == KIND_NODE) {
				m org = graph.e((y_2) owner);
				graph.a((y_2) owner, new m(org.a + dx, org.for_ + dy));
			}
			
			// label items are not moved here
		}

		/**
		 * Returns the bounds of this item.
		 */
		public y.b.k a() {
			// Edge bounds span all points of the edge's path.
			if (kind == KIND_EDGE) {
				double minx = Double.MAX_VALUE;
				double miny = Double.MAX_VALUE;
				double maxx = -Double.MAX_VALUE;
				double maxy = -Double.MAX_VALUE;
				
				for (y.b.y_2 cur = graph.g((y.d.h) owner).else_(); cur.do_(); cur.if_()) {
					m point = cur.else_();
					minx = Math.min(minx, point.a);
					miny = Math.min(miny, point.for_);
					maxx = Math.max(maxx, point.a);
					maxy = Math.max(maxy, point.for_);							
				}
				
				return new y.b.k(minx, miny, maxx - minx, maxy - miny);
			}
			else if (kind == KIND_LABEL) {
				y.d.h edge = (y.d.h) source;
				i_2 label = (i_2) owner;
				return label.new_().a(label.do_().o(), graph.char_(edge),
					graph.try_(edge.j()), graph.try_(edge.h()), label.if_()).a();
			}
			else if (kind == KIND_PORT) {
				y_2 source = (y_2) this.source;
				am label = (am) owner;
				return label.for_().a(label.do_().o(), graph.try_(source), label.if_()).a();
			}
			else {
				as layout = graph.try_(owner);
				return new y.b.k(layout.do_(), layout.a(), layout.if_(), layout.for_());
			}
		}

		/**
		 * Intersection test with given rectangle.
		 */
		public boolean intersects(y.b.k bounds) {
			if (kind == KIND_EDGE) {
				for (y.b.f cur = graph.g((y.d.h) owner).for_(); cur.do_(); cur.if_()) {
					if (cur.char_().a(bounds)) {
						return true;
					}
				}
				
				return false;
			}
			else {
				return y.b.k.a(bounds, a());
			}
		}
    }

	/**
	 * Nodes together with their edges and edge labels, moved as one unit.
	 */
	class EdgeBundle {
		/**
		 * Private attributes.
		 */
		private ab items;
		private x graph;
		private boolean fixed;
		private Object owner;

		/**
		 * Creates a bundle of the given nodes, the edges between them and
		 * the labels of those edges.
		 */
		EdgeBundle(Object owner, x graph, boolean fixed, y.d.k filter) {
			this.owner = owner;
			this.graph = graph;
			this.fixed = fixed;
			
			// Every node of the list is marked in a node map that build uses as its node filter,
			// so only edges with both ends in this bundle become items.
			i avail = ae.do_();
			for (y.d.e ncur = graph.f(); ncur.do_(); ncur.if_()) {
				avail.a(ncur.c(), true);
			}
			
			build(avail, filter);
		}
		
		/**
		 * Collects the nodes, the edges between them and the labels of
		 * those edges.
		 */
		private void build(y.d.k nodeFilter, y.d.k edgeFilter) {
			items = new ab();
			y.d.a edges = new y.d.a();
			y.d.j visited = ae.if__6();
			
			for (y.d.e ncur = graph.f(); ncur.do_(); ncur.if_()) {
				y_2 node = ncur.c();
				for (z ecur = node.char_(); ecur.do_(); ecur.if_()) {
					y.d.h edge = ecur.f();
					// An edge between two nodes of the bundle is reached from both ends; the
					// visited map keeps it only once.
					boolean seen = visited.if_(edge);
					if (!seen) {
						edges.add(edge);
						visited.a(edge, true);
					}
				}
				
				// and record the node as obstacle
				RouteItem shape = new RouteItem(node, node, RouteItem.KIND_NODE);
				items.add(shape);				
			}

			// and finally edge paths and edge labels
			for (z ecur = edges.c(); ecur.do_(); ecur.if_()) {
				y.d.h edge = ecur.f();
				// Edges rejected by either filter are neither moved with the bundle nor treated as
				// its obstacles, and neither are their labels.
				if ((edgeFilter == null || edgeFilter.if_(edge)) && nodeFilter.if_(edge.j()) && nodeFilter.if_(edge.h())) {
					// record the path of the edge
					RouteItem shape = new RouteItem(edge, edge, RouteItem.KIND_EDGE);
					items.add(shape);
					
					// record the edge labels
					for (i_2 label : EdgeRouter.this.graph.byte_(edge)) {			
						shape = new RouteItem(label, edge, RouteItem.KIND_LABEL);
						items.add(shape);
					}
				}
			}
		}
		
		/**
		 * Shifts the entire bundle by the given delta.
		 */
		public void translate(double dx, double dy) {
			// A zero delta skips the pass over all items.
			if (dx != 0 || dy != 0) {
				for (y.d.g cur = items.a(); cur.do_(); cur.if_()) {
					((RouteItem) cur.for_()).move(dx, dy);
				}
			}
		}
		
		/**
		 * Returns the bounds of the edge bundle.
		 */
		public y.b.k getBounds() {
			// An empty bundle yields a rectangle at Double.MAX_VALUE with a negative infinite
			// size.
			double minx = Double.MAX_VALUE;
			double miny = Double.MAX_VALUE;
			double maxx = -Double.MAX_VALUE;
			double maxy = -Double.MAX_VALUE;
					
			for (y.d.g cur = items.a(); cur.do_(); cur.if_()) {
				y.b.k bounds = ((RouteItem) cur.for_()).a();
				minx = Math.min(minx, bounds.d);
				miny = Math.min(miny, bounds.f);
				maxx = Math.max(maxx, bounds.d + bounds.c);
				maxy = Math.max(maxy, bounds.f + bounds.b);
			}
			return new y.b.k(minx, miny, maxx - minx, maxy - miny);
		}
		
		/**
		 * Returns the owner of the bundle.
		 */
		public Object getOwner() {
			return owner;
		}
		
		/**
		 * Determines whether the bundle stays in place (obstacles only).
		 */
		public boolean isFixed() {
			return fixed;
		}
		
		/**
		 * Returns the nodes of the bundle.
		 */
		public x getGraph() {
			return graph;
		}
		
		/**
		 * Returns the routing shapes.
		 */
		public ab getItems() {
			return items;
		}
	}
	
	private static class SegmentComparator implements Comparator {
		
		public int compare(Object a, Object b) {
			PrioritizedSegment ca = (PrioritizedSegment) a;
			PrioritizedSegment cb = (PrioritizedSegment) b;

			// horizontal segments first, then by ascending priority
			if (ca.isHorizontal() && !cb.isHorizontal()) {
				// Horizontal segments sort before vertical ones. Equal priorities in the same
				// direction compare as 0.
				return -1;
			} else if (!ca.isHorizontal() && cb.isHorizontal()) {
				return 1;
			} else {
				int aa = ca.getPriority();
				int ba = cb.getPriority();
				if (aa < ba) {
					return -1;
				} else if (aa > ba) {
					return 1;
				} else {
					return 0;
				}
			}
		}
	}
		
	/**
	 * Segment in grid coordinates with a priority and the segment it was made from.
	 */
	static class PrioritizedSegment extends y.b.g {
		static final Comparator PRIORITY_ORDER = new SegmentComparator();
		private final int priority;
		private final y.b.g source;
		
		PrioritizedSegment(m org, m dst, int priority) {
			super(org, dst);
			this.source = null;
			this.priority = priority;
		}
		
		PrioritizedSegment(m org, m dst, int priority, y.b.g source) {
			super(org, dst);
			this.priority = priority;
			this.source = source;
		}

		public boolean isHorizontal() {
			return byte_().for_ == int_().for_;
		}

		public int getPriority() {
			return priority;
		}
		
		public y.b.g getSource() {
			return source;
		}
		
		public String toString() {
			return byte_() + " " + int_() + " priority: " + priority;
		}
		
		/**
		 * Equality and hashCode use the priority and end points but not the source segment, so
		 * segments made from different sources can be equal.
		 */
		public boolean equals(Object segment) {
			if (this == segment) {
				return true;
			}
			else if (segment == null || getClass() != segment.getClass()) {
				return false;
			}
		
    		PrioritizedSegment other = (PrioritizedSegment) segment;
    		if (priority != other.priority) {
    			return false;
        	}
        	if (!byte_().equals(other.byte_()) || !int_().equals(other.int_())) {
        		return false;
        	}
        	
        	return true;		
		}

		public int hashCode() {
	        int result = priority;
	        result = 31 * result + byte_().hashCode();
	        result = 31 * result + int_().hashCode();
	        return result;
		}
	}
		
	/**
	 * Grid position obtained for an edge bundle together with the segments it lies on.
	 */
	static class Candidate {
		final int x ,y;
		final int priority;
		final ab members;

		private Candidate(m org, int priority) {
			// The cast truncates toward zero, so a non-integral intersection point such as -2.5
			// becomes -2.
			this.x = (int) org.a;
			this.y = (int) org.for_;
			this.priority = priority;
			this.members = new ab();
		}
		
		Candidate(m org, int priority, PrioritizedSegment seg) {
			this(org, priority);
			this.members.add(seg);
		}
		
		Candidate(m org, int priority, PrioritizedSegment segA, PrioritizedSegment segB) {
			this(org, priority);
			this.members.add(segA);
			this.members.add(segB);
		}		
	}
	
	/**
	 * Sorts candidates by their distance band from the anchor, then by the number
	 * of their members in descending order and by priority in ascending order.
	 */
	class CandidateComparator implements Comparator, y.a.w.b {
		private m anchor;
		
		CandidateComparator() {
			anchor = null;
		}
		
		CandidateComparator(double x, double y) {
			anchor = new m(x, y);
		}
		
		public int compare(Object a, Object b) {
			// candidates within the same band of 50 units count as equally close to the anchor
			double dist = 50 / gridSize;
			Candidate ca = (Candidate) a;
			Candidate cb = (Candidate) b;
			double what = anchor != null ? m.a(anchor.a, anchor.for_, ca.x, ca.y) : 0;
			double wha2 = anchor != null ? m.a(anchor.a, anchor.for_, cb.x, cb.y) : 0;
			int aa = (int) Math.floor(what / dist);
			int ba = (int) Math.floor(wha2 / dist);
			
			if (aa < ba) {
				return -1;
			}
			else if (aa > ba) {
				return 1;
			}
			
			int result = y.a.w.a(((Candidate) b).members.size(), ((Candidate) a).members.size());
			
			if (result != 0) {
				return result;
			}
			
			// We make final decision by priority only if two candidates are "sufficiently close".
			return y.a.w.a(((Candidate) a).priority, ((Candidate) b).priority);
		}
	}
	
	/**
	 * Collects a candidate at the intersection point of each reported pair of segments.
	 */
	static class SegmentMerger implements y.b.d.d_2 {
		private ab result = new ab();
		
		public void a(Object a, Object b) {
			PrioritizedSegment sega = (PrioritizedSegment) a; 
			PrioritizedSegment segb = (PrioritizedSegment) b;
			// A crossing candidate carries both segments and the sum of their priorities; no
			// candidate is made when the call returns no point.
			int priority = sega.getPriority() + segb.getPriority();
			m merge = y.b.g.a(sega, segb);
			if (merge != null) {
				this.result.add(new Candidate(merge, priority, sega, segb)); 
			}
		}
		
		public ab getResult() {
			return result;
		}
		
	}
}
