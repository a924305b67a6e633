/*
 * Lays out edge segments in parallel tracks. route collects the segments of every graph edge from
 * the cache and groups them into chains; a segment joins a chain when its span overlaps a chain
 * member's span and their limits lie closer than the wider of the two edge widths. Each non-fixed
 * chain is then sorted, merged and compacted. In the first pass, routeChain looks for neighbouring
 * segments at nearly the same chain position whose free ranges touch, and realigns them by
 * replacing segments in the edge's realizer; if it changed anything, a second pass rebuilds and
 * re-sorts the chains. The chainOfSegment map, rebuilt each pass, links plain and merged segments
 * to their chain so computeRange can read neighbour positions. At the end, positions are written
 * to the segments, merged groups are expanded again, and the paths of the given edges are copied
 * to the graph.
 */
package y.layout.router.polyline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import y.base.ChainList;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.ElementCursor;
import y.base.Handle;
import layout.sequence.LabelSide;
import layout.sequence.LayoutGraph;

/**
 * Routes edges by grouping their segments into chains, then sorting,
 * merging and compacting the segments of each chain.
 *
 * @see y.layout.router.polyline.NodeCompactor
 * @see y.layout.router.polyline.ItemCache
 */
public class OrthogonalRouter {
    /**
     * Shared comparator for groupSegments, which orders segments by the minimum of their limits;
     * it holds no state, so one instance serves all routers.
     */
    private static final SegmentComparator segmentComparator = new SegmentComparator();

    //constants
    static final int MAX_PASSES = 1;

    //variables
    private RoutingContext2 context;
    /**
     * Maps each segment, and each merged group segment, to the Chain that holds it. It is cleared
     * at the start of every pass and by reset; computeRange returns null when a neighbour has no
     * entry.
     */
    private HashMap chainOfSegment = new HashMap();

    /**
     * Sets the routing context.
     * @param context the routing context.
     */
    public void setContext(final RoutingContext2 context) {
        // Must be called before route, because getLayoutData, assignOffsets, isCloseSegment and
        // computeChainExtent all dereference the context.
        this.context = context;
    }

    /**
     * Resets the internal data structures.
     */
    public void reset() {
        chainOfSegment.clear();
        // After reset, route throws a NullPointerException in getLayoutData until setContext
        // supplies a new context.
        context = null;
    }

    protected RoutingContext2 getContext() {
        return context;
    }

    private LayoutGraph getLayoutData() {
        return context.getEdgeInfo();
    }

    /**
     * Routes the specified edges using the segments stored in the cache.
     * @param edges the edges to be routed.
     * @param cache the item cache.
     */
    public void route(final EdgeList edges, final ItemCache cache) {
        // Records whether routeChains replaced any segments; it also decides whether a second pass
        // runs and is passed to cache.setDirty at the end.
        boolean modified = false;
        LayoutGraph graph = getLayoutData();
        // With no nodes the method returns at once, so neither the edge paths nor the cache's
        // dirty flag are touched.
        if (graph.getNodeCount() == 0) {
            return;
        }

        ChainList chainList = null;
        // a second pass rebuilds the chains after segments have been aligned
        for (int i = 0; i < 2; i++) {
            // Clearing here makes sure the map only refers to chains built in this pass, since
            // routeChain may have replaced segments in the realizers.
            chainOfSegment.clear();

            chainList = collectChains(cache);
            // Weights must be set before sorting, because mergeSegments lifts each merged
            // segment's weight to the largest candidate weight.
            assignOffsets(chainList);

            Comparator comparator = createComparator(chainList, cache, context);
            sortChains(chainList, comparator);

            // Only the first pass routes. Once modified is true, the second pass just rebuilds and
            // re-sorts chains from the realigned segments; if the first pass changed nothing, the
            // loop ends after one pass.
            if (!modified) {
                modified = routeChains(chainList, cache);
                if (!modified) {
                    // Group links are cleared even on the early exit, so every segment left in the
                    // chains ends the loop with no group.
                    unassignSegments(chainList);
                    break;
                }
            }
            unassignSegments(chainList);
        }

        // Works on the chains of the last pass; processChains also handles fixed chains, which
        // sortChains skipped.
        processChains(chainList);
        
        // Only the edges passed in get new paths, although segments of every graph edge took part
        // in chaining.
        for (EdgeCursor ec = edges.cursor(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();

            // Reads the path from the edge's realizer, whose segments routeChain may have
            // replaced.
            graph.setEdgePath(edge, cache.getRealizerForNode(edge)
                    .getPath());
        }
        
        //updated cache
        cache.setDirty(modified);
    }

    /**
     * Sets the group of each segment listed in any chain to null, walking the chains through their
     * handles.
     */
    private void unassignSegments(ChainList chainList) {
        for (Handle ch = chainList.headHandle(); ch != null; ch = ch.next()) {
            Chain chain = (Chain) ch.getElement();
            for (Iterator iter = chain.getSegments().iterator(); iter.hasNext();) {
                MultiSegmentEdge segment = (MultiSegmentEdge) iter.next();
                segment.setGroup(null);
            }
        }
    }

    /**
     * Routes every chain and reports whether at least one of them changed.
     */
    private boolean routeChains(ChainList chainList, ItemCache cache) {
        boolean modified = false;

        for (Iterator iter = chainList.iterator(); iter.hasNext();) {
            Chain chain = (Chain) iter.next();
            // The non-short-circuit | makes routeChain run for every chain even after an earlier
            // chain has already reported a change.
            modified = modified | routeChain(chain, cache);
        }

        return modified;
    }

    /**
     * Walks the chain's segments as consecutive pairs. A pair is realigned only when the free
     * ranges of both segments, taken between their neighbouring tracks, touch but only partly
     * overlap. The segment whose layout range can be extended is then aligned with its adjacent
     * track segment, and true is returned if any pair was realigned.
     */
    private boolean routeChain(Chain chain, ItemCache cache) {
        boolean modified = false;
        List segments = chain.getSegments();
        MultiSegmentEdge firstSegment = null;
        for (Iterator iter = segments.iterator(); iter.hasNext();) {
            MultiSegmentEdge secondSegment = (MultiSegmentEdge) iter.next();

            // A pair is skipped on the first element, when both are selected, when either belongs
            // to an owning group, when both share the same non-null group, or when their chain
            // positions differ by 1 or more; for example, positions 10.0 and 10.6 pass while 10.0
            // and 11.0 do not.
            if (firstSegment == null
                    || (firstSegment.isSelected() && secondSegment.isSelected())
                    || firstSegment.getOwner() != null
                    || secondSegment.getOwner() != null
                    || !sharesBend(firstSegment, secondSegment)
                    || !isOverlapping(firstSegment, secondSegment, chain)) {
                firstSegment = secondSegment;
                continue;
            }
            CandidateSegment firstTrack = findTrack(firstSegment, cache);
            CandidateSegment secondTrack = findTrack(secondSegment, cache);

            Interval firstRange = computeRange(firstSegment, firstTrack);
            Interval secondRange = computeRange(secondSegment, secondTrack);

            // A null range means a neighbouring segment has no chain in this pass; a non-zero
            // distance means the two free ranges do not meet.
            if (firstRange == null
                    || secondRange == null
                    || firstRange.distanceToRange(secondRange) != 0.0d) {
                firstSegment = secondSegment;
                continue;
            }
            Interval mutualRange = Interval.intersection(firstRange,
                    secondRange);
            // Continues only when the intersection is shorter than both ranges, so neither range
            // contains the other; for example, [0,10] and [5,20] give [5,10] of length 5, which
            // passes, while [0,10] and [2,8] give [2,8], equal to the second range's length, which
            // is skipped.
            if (mutualRange.getLength() < firstRange.getLength()
                    && mutualRange.getLength() < secondRange.getLength()) {
                // The segment whose range starts lower becomes firstFixed; in the [0,10] and
                // [5,20] example that is the first segment, since 0 < 5.
                boolean isFirstLess = firstRange.getMin() < secondRange
                        .getMin();
                MultiSegmentEdge firstFixed = isFirstLess ? firstSegment
                        : secondSegment;
                MultiSegmentEdge secondFixed = isFirstLess ? secondSegment
                        : firstSegment;

                // The lower segment's layout range runs up to the start of the mutual range and
                // the upper one's starts from its end; either may come back null, which canExtend
                // rejects.
                Interval firstLayoutRange = clampHigh(mutualRange, firstFixed);
                Interval secondLayoutRange = clampLow(mutualRange, secondFixed);

                // The flag passed to canExtend chooses which neighbouring track it checks: true
                // checks track - 1, false checks track + 1.
                boolean isFirstComplete = !isFixed(firstFixed);
                boolean canFirstBeExtended = canExtend(firstFixed,
                        firstLayoutRange, isFirstComplete, cache);

                boolean isSecondComplete = isFixed(secondFixed);
                boolean canSecondBeExtended = canExtend(secondFixed,
                        secondLayoutRange, isSecondComplete, cache);

                // When neither segment can be extended, the pair is left as it is.
                if (!(canFirstBeExtended || canSecondBeExtended)) {
                    firstSegment = secondSegment;
                    continue;
                }

                boolean canExtendFirst = canFirstBeExtended;

                // When both could be extended, the longer layout range wins and ties favour the
                // lower segment; for example, lengths 4 and 4 extend the first.
                if (canFirstBeExtended && canSecondBeExtended) {
                    canExtendFirst = firstLayoutRange.getLength() >= secondLayoutRange
                            .getLength();
                }

                MultiSegmentEdge fixedSegment = canExtendFirst ? firstFixed
                        : secondFixed;
                boolean isFixed = isFixed(fixedSegment);

                // The XOR picks the realizer of fixedSegment: when canExtendFirst and isFirstLess
                // agree, fixedSegment is the pair's first segment and firstTrack is used,
                // otherwise secondTrack.
                CandidateSegment fixedTrack = canExtendFirst ^ isFirstLess ? secondTrack
                        : firstTrack;
                // Index of the neighbouring track on the same edge, one below when the chosen
                // completeness flag is true and one above otherwise; for example, a segment on
                // track 3 gives 2 or 4.
                int fixedTrackIndex = canExtendFirst ? (isFirstComplete ? fixedSegment
                        .getTrack() - 1
                        : fixedSegment.getTrack() + 1)
                        : (isSecondComplete ? fixedSegment.getTrack() - 1
                                : fixedSegment.getTrack() + 1);

                Interval fixedRange = canExtendFirst ? firstLayoutRange
                        : secondLayoutRange;
                MultiSegmentEdge trackSegment = fixedTrack
                        .getSegment(fixedTrackIndex);
                boolean isTrackFixed = isFixed(trackSegment);
                // The group direction flips when fixedSegment has an ABOVE or BELOW side; combined
                // with the neighbour's side, it also gives the isSelected flag for alignSegments.
                boolean shouldTrackGroup = canExtendFirst ^ isFixed;

                alignSegments(fixedSegment, trackSegment, shouldTrackGroup
                        ^ isTrackFixed, shouldTrackGroup, fixedRange,
                        mutualRange, cache);
                modified = true;
            }
            firstSegment = secondSegment;
        }
        return modified;
    }

    /**
     * Returns the part of the layout above the mutual range for an upper segment. A segment
     * without a range gets the interval from the mutual range's maximum to its span's maximum; one
     * whose range starts above the mutual range gets the intersection from intersectionOrNull; any
     * other case gives null.
     */
    private static Interval clampLow(Interval range, MultiSegmentEdge segment) {
        Interval rangeClamped = null;
        if (segment.getRange() == null) {
            rangeClamped = new Interval(range.getMax(), segment.getSpan()
                    .getMax());
        } else if (range.getMax() < segment.getRange().getMin()) {
            rangeClamped = Interval.intersectionOrNull(segment.getRange(),
                    range);
        }
        return rangeClamped;
    }

    /**
     * Mirror of clampLow for the lower segment: with no range it yields the interval from the
     * span's minimum to the mutual range's minimum, and with a range lying wholly below the mutual
     * range it yields the intersection from intersectionOrNull; otherwise null.
     */
    private static Interval clampHigh(Interval range, MultiSegmentEdge segment) {
        Interval rangeClamped = null;
        if (segment.getRange() == null) {
            rangeClamped = new Interval(segment.getSpan().getMin(), range
                    .getMin());
        } else if (segment.getRange().getMax() < range.getMin()) {
            rangeClamped = Interval.intersectionOrNull(segment.getRange(),
                    range);
        }
        return rangeClamped;
    }

    /**
     * True when the two chain positions differ by less than 1.0; for example, 4.2 and 5.1 differ
     * by 0.9 and count as overlapping.
     */
    private static boolean isOverlapping(MultiSegmentEdge firstSegment,
            MultiSegmentEdge secondSegment, Chain chain) {
        return Math.abs(chain.getPosition(firstSegment)
                - chain.getPosition(secondSegment)) < 1.0d;
    }

    /**
     * False only when both segments belong to the same non-null group; a first segment with no
     * group always passes.
     */
    private static boolean sharesBend(MultiSegmentEdge firstSegment,
            MultiSegmentEdge secondSegment) {
        return firstSegment.getGroup() == null
                || firstSegment.getGroup() != secondSegment.getGroup();
    }

    /**
     * Replaces the pair with a follow segment on the next track and a side segment. Without a
     * group this happens for the single edge of fixedSegment. With a group it is repeated for
     * every candidate's edge, and the new segments are gathered into two fresh groups. Existing
     * ranges of the touched segments are collapsed to a single point.
     */
    private void alignSegments(MultiSegmentEdge fixedSegment,
            MultiSegmentEdge segmentToAlign, boolean isSelected,
            boolean extendedOnTop, Interval fixedRange, Interval mutualRange,
            ItemCache cache) {
        int sourceTrackIndex = fixedSegment.getTrack();
        int targetTrackIndex = segmentToAlign.getTrack();

        // The group comes from whichever segment sits on the lower track index; on equal indices
        // the group of segmentToAlign is used.
        CandidateGroup group = sourceTrackIndex < targetTrackIndex ? fixedSegment
                .getGroup()
                : segmentToAlign.getGroup();

        if (group == null) {
            // Realizer of the fixed segment's edge; the new segments are placed into it below.
            CandidateSegment otherRealizer = cache
                    .getRealizerForNode(fixedSegment.getEdge());

            MultiSegmentEdge newSegment = createFollowSegment(fixedSegment,
                    segmentToAlign, isSelected, fixedRange);
            MultiSegmentEdge newSideSegment = createSideSegment(fixedSegment,
                    segmentToAlign, extendedOnTop, fixedRange, mutualRange);

            Interval originalRange = fixedSegment.getRange();
            Interval newRange = null;
            if (originalRange != null) {
                // Collapses the range to one end, the minimum when exactly one of extendedOnTop
                // and the segment's ABOVE or BELOW side holds and the maximum otherwise; for
                // example, [3,7] with extendedOnTop true on a non-fixed segment becomes [3,3].
                double range = extendedOnTop ^ isFixed(fixedSegment) ? originalRange
                        .getMin()
                        : originalRange.getMax();
                newRange = new Interval(range, range);

                fixedSegment.setRange(newRange);
            }
            Interval replacedRange = segmentToAlign.getRange();
            Interval replacedNewRange = null;
            if (replacedRange != null) {
                // The replaced segment keeps its range maximum when isSelected is true and its
                // minimum otherwise, both as a zero-length interval.
                double range = isSelected ? replacedRange.getMax()
                        : replacedRange.getMin();
                replacedNewRange = new Interval(range, range);

                segmentToAlign.setRange(replacedNewRange);
            }

            otherRealizer.replaceSegments(newSegment, newSideSegment);
            return;
        }

        // Group case: the follow segments share one new group bounded by fixedRange, and the side
        // segments share a second group whose bounds are set after the loop.
        ChainList followSegments = new ChainList();
        CandidateGroup newFollowGroup = new CandidateGroup(fixedRange,
                followSegments);
        ChainList newSideSegments = new ChainList();
        CandidateGroup newSideGroup = new CandidateGroup(null, newSideSegments);

        MultiSegmentEdge lastSegmentInTrack = null;
        // The extreme start values let the first side segment set both bounds; if no candidate
        // yields segments, the bounds stay inverted as [MAX_VALUE, -MAX_VALUE].
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;

        for (Iterator iter = group.getCandidates().iterator(); iter.hasNext();) {
            MultiSegmentEdge segment = (MultiSegmentEdge) iter.next();

            CandidateSegment realizer = cache.getRealizerForNode(segment.getEdge());
            // Each candidate's own edge supplies the segments at the same two track indices as the
            // original pair.
            MultiSegmentEdge fromSegment = realizer.getSegment(sourceTrackIndex);
            MultiSegmentEdge toSegment = realizer.getSegment(targetTrackIndex);

            // Candidates whose realizer has no segment at either index are skipped, so they get no
            // follow or side segment.
            if (fromSegment == null) {
                continue;
            }
            lastSegmentInTrack = toSegment;

            if (lastSegmentInTrack == null) {
                continue;
            }

            MultiSegmentEdge newFollowSegment = createFollowSegment(
                    fromSegment, toSegment, isSelected, fixedRange);
            // Setting the owner makes routeChain skip these segments in later pairs and makes
            // computeRange resolve them to the group's merged segment.
            newFollowSegment.setOwner(newFollowGroup);
            followSegments.add(newFollowSegment);

            MultiSegmentEdge newSegment = createSideSegment(fromSegment,
                    toSegment, extendedOnTop, fixedRange, mutualRange);
            newSideSegments.add(newSegment);

            min = Math.min(min, newSegment.getLimits().getMin());
            max = Math.max(max, newSegment.getLimits().getMax());

            Interval originalRange = fromSegment.getRange();
            Interval newRange = null;

            if (originalRange != null) {
                double range = extendedOnTop ^ isFixed(fromSegment) ? originalRange
                        .getMin()
                        : originalRange.getMax();
                newRange = new Interval(range, range);

                fromSegment.setRange(newRange);
            }
            Interval replaceRange = toSegment.getRange();
            Interval replacedNewRange = null;
            if (replaceRange != null) {
                double range = isSelected ? replaceRange.getMax()
                        : replaceRange.getMin();
                replacedNewRange = new Interval(range, range);

                toSegment.setRange(replacedNewRange);
            }
            // Each candidate's realizer gets its own pair of new segments.
            realizer.replaceSegments(newFollowSegment, newSegment);
        }
        newFollowGroup.mergeCandidates();
        // The side group's bounds cover the limits of all new side segments; they are set before
        // the owners are assigned and the candidates merged.
        newSideGroup.setBounds(new Interval(min, max));

        for (Iterator iter = newSideSegments.iterator(); iter.hasNext();) {
            MultiSegmentEdge newSegment = (MultiSegmentEdge) iter.next();
            newSegment.setOwner(newSideGroup);
        }
        newSideGroup.mergeCandidates();
    }

    /**
     * Builds a segment on the first segment's edge and side whose span is the second segment's
     * span shrunk by 1 at each end, for example [10,30] to [11,29]. It sits on the first segment's
     * track when extendedOnTop is true and two tracks higher otherwise. The mutual range and the
     * union of both ranges are passed as further constructor arguments.
     */
    private MultiSegmentEdge createSideSegment(MultiSegmentEdge firstSegment,
            MultiSegmentEdge secondSegment, boolean extendedOnTop,
            Interval originalRange, Interval mutualRange) {
        Interval create = new Interval(
                secondSegment.getSpan().getMin() + 1,
                secondSegment.getSpan().getMax() - 1);
        int segmentTrack = extendedOnTop ? firstSegment.getTrack()
                : firstSegment.getTrack() + 2;
        MultiSegmentEdge newSegment = new MultiSegmentEdge(firstSegment
                .getEdge(), segmentTrack, firstSegment.getSide(), create,
                mutualRange, Interval.union(originalRange, mutualRange), null);
        return newSegment;
    }

    /**
     * Builds a segment on the track above the first segment, with the second segment's side and
     * span. It carries a zero-length interval at the start of the second segment's span when
     * isSelected is true and at its end otherwise; for example, span [10,30] gives [10,10] or
     * [30,30].
     */
    private MultiSegmentEdge createFollowSegment(MultiSegmentEdge firstSegment,
            MultiSegmentEdge secondSegment, boolean isSelected,
            Interval originalRange) {
        Interval mutualRange = isSelected ? new Interval(secondSegment.getSpan()
                .getMin(), secondSegment.getSpan().getMin()) : new Interval(
                secondSegment.getSpan().getMax(), secondSegment.getSpan()
                        .getMax());
        MultiSegmentEdge newSegment = new MultiSegmentEdge(firstSegment
                .getEdge(), firstSegment.getTrack() + 1, secondSegment
                .getSide(), originalRange, mutualRange, secondSegment.getSpan(),
                null);
        return newSegment;
    }

    /**
     * A null range blocks extension, and a segment with no group can always be extended. For a
     * grouped segment, every candidate's realizer must have a segment at the neighbouring track,
     * and all those segments must share one side.
     */
    private boolean canExtend(MultiSegmentEdge segment, Interval range,
            boolean isSelected, ItemCache cache) {
        if (range == null   ) {
            return false;
        }
        if (segment.getGroup() == null) {
            return true;
        }
        LabelSide side = null;
        int track = isSelected ? segment.getTrack() - 1 : segment.getTrack() + 1;
        // Track 0 with isSelected true would look below the first track, so it cannot be extended.
        if (track < 0) {
            return false;
        }
        for (Iterator iter = segment.getGroup().getCandidates().iterator(); iter.hasNext();) {
            MultiSegmentEdge sibling = (MultiSegmentEdge) iter.next();
            CandidateSegment siblingRealizer = cache.getRealizerForNode(sibling.getEdge());
            // A candidate edge with too few segments to reach the neighbouring track blocks the
            // extension.
            if (siblingRealizer.size() <= track) {
                return false;
            }
            LabelSide siblingSide = siblingRealizer.getSegment(track).getSide();
            if (side == null) {
                side = siblingSide;
                continue;
            }
            if (!side.equals(siblingSide)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A segment without an edge stands for a group, so the realizer of the group's first candidate
     * is used; such a segment needs a group with at least one candidate.
     */
    private CandidateSegment findTrack(MultiSegmentEdge segment, ItemCache cache) {
        if (segment.getEdge() == null) {
            return findTrack((MultiSegmentEdge) segment.getGroup()
                    .getCandidates().get(0), cache);
        }
        CandidateSegment realizer = cache.getRealizerForNode(segment
                .getEdge());
        return realizer;
    }

    /**
     * Only ABOVE and BELOW sides count as fixed; any other side, including null, does not.
     */
    private boolean isFixed(MultiSegmentEdge segment) {
        return segment.getSide() == LabelSide.ABOVE
                || segment.getSide() == LabelSide.BELOW;
    }

    /**
     * Computes the free interval of a segment between its neighbouring tracks on the same edge. At
     * the first and last track the span end is used, its minimum or maximum chosen by isFixed.
     * Otherwise the bound is the neighbour's coordinate when its chain is fixed, or its chain
     * position when not. For example, a lone fixed segment with span [2,9] gives [2,9], and a
     * non-fixed one gives [9,2].
     */
    private Interval computeRange(final MultiSegmentEdge segment,
            final CandidateSegment realizer) {
        int channel = segment.getTrack();
        double min;
        double max;

        if (channel == 0) {
            if (isFixed(segment)) {
                min = segment.getSpan().getMin();
            } else {
                min = segment.getSpan().getMax();
            }
        } else {
            MultiSegmentEdge fixedSegment = realizer
                    .getSegment(channel - 1);
            // Chains list a group's merged segment rather than its members, so the neighbour is
            // replaced by the merged segment of its owner or, failing that, of its group before
            // the chain lookup.
            if (fixedSegment.getOwner() != null) {
                fixedSegment = fixedSegment.getOwner()
                        .getMerged();
            } else if (fixedSegment.getGroup() != null) {
                fixedSegment = fixedSegment.getGroup()
                        .getMerged();
            }
            Chain chain = (Chain) chainOfSegment.get(fixedSegment);
            if (chain == null) {
                return null;
            }
            min = chain.isFixed() ? fixedSegment.getCoordinate() : chain
                    .getPosition(fixedSegment);
        }

        if (channel == realizer.size() - 1) {
            if (isFixed(segment)) {
                max = segment.getSpan().getMax();
            } else {
                max = segment.getSpan().getMin();
            }
        } else {
            MultiSegmentEdge fixedSegment = realizer
                    .getSegment(channel + 1);
            if (fixedSegment.getOwner() != null) {
                fixedSegment = fixedSegment.getOwner()
                        .getMerged();
            } else if (fixedSegment.getGroup() != null) {
                fixedSegment = fixedSegment.getGroup()
                        .getMerged();
            }
            Chain chain = (Chain) chainOfSegment.get(fixedSegment);
            if (chain == null) {
                return null;
            }
            max = chain.isFixed() ? fixedSegment.getCoordinate() : chain
                    .getPosition(fixedSegment);
        }

        return new Interval(min, max);
    }

    /**
     * Sets each chained segment's weight to its edge's width; this runs every pass, so weights
     * raised by earlier merges are reset.
     */
    private void assignOffsets(ChainList chains) {
        for (Iterator iter = chains.iterator(); iter.hasNext();) {
            Chain chain = (Chain) iter.next();
            for (Iterator iter2 = chain.getSegments().iterator(); iter2
                    .hasNext();) {
                MultiSegmentEdge segment = (MultiSegmentEdge) iter2.next();
                segment.setWeight(context.getContext().getEdgeData(
                        segment.getEdge()).getWidth());
            }
        }
    }

    /**
     * Protected factory so subclasses can supply their own segment order for sortChains.
     */
    protected Comparator createComparator(ChainList chains, ItemCache cache,
            RoutingContext2 context) {
        return new ChainSegmentComparator(chains, cache, context);
    }

    /**
     * Two segments are close when their spans overlap and their limits lie less than the larger
     * edge width apart; for example, widths 2 and 5 with limits 4 apart count as close, since 4 <
     * 5.
     */
    private boolean isCloseSegment(MultiSegmentEdge firstSegment,
            MultiSegmentEdge secondSegment) {
        EdgeDataProvider provider = context.getContext();
        double max = Math.max(provider.getEdgeData(firstSegment.getEdge())
                .getWidth(), provider.getEdgeData(secondSegment.getEdge())
                .getWidth());
        return firstSegment.getSpan().overlaps(secondSegment.getSpan())
                && firstSegment.getLimits().distanceToRange(
                        secondSegment.getLimits()) < max;
    }

    /**
     * Sorts the segments of the specified list with comparator <code>c</code>
     * using insertion sort.
     * @param list  the list of segments.
     * @param c     the comparator.
     */
    protected void insertionSort(List list, Comparator c) {
        // Builds the order in a separate list and then rewrites the given list, which therefore
        // must be modifiable. Each key walks back from the tail, stops at the first element that
        // is strictly smaller, and is inserted before the earliest strictly greater element it
        // passed. Equal keys thus keep their input order; the worst case is quadratic.
        ChainList sorted = new ChainList();
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            MultiSegmentEdge key = (MultiSegmentEdge) iter.next();

            // walk backwards from the end of the sorted part
            Handle pred = null;
            for (Handle h = sorted.tailHandle(); h != null; h = h.previous()) {
                int cmp = c.compare(key, h.getElement());
                // A strictly smaller element ends the walk; equal elements are passed over without
                // moving pred, so the key lands after them.
                if (cmp > 0) {
                    break;
                }
                if (cmp < 0) {
                    pred = h;
                }
            }
            if (pred != null) {
                sorted.insertBefore(key, pred);
            } else {
                // With no greater element behind it, the key goes to the end.
                sorted.addLast(key);
            }
        }
        list.clear();
        list.addAll(sorted);
    }

    /**
     * Runs over every chain, including fixed ones, writing coordinates first and then replacing
     * merged segments by their candidates.
     */
    private void processChains(final ChainList chains) {
        for (Iterator iter = chains.iterator(); iter.hasNext();) {
            Chain chain = (Chain) iter.next();

            assignPositions(chain);
            expandWrappers(chain);
        }
    }

    /**
     * Collects the groups already present in the chain, in list order. Runs of selected segments
     * whose coordinates match within 1e-6 are merged into new groups by mergeGroup. Each surviving
     * group's merged segment then takes the largest candidate weight and replaces the candidates
     * in the list, and the group is registered with the chain.
     */
    private void mergeSegments(Chain chain) {
        List segments = chain.getSegments();
        ArrayList groups = new ArrayList();

        // Maps each group to itself while it is still active, or to the group it was folded into
        // by mergeGroup.
        HashMap mapBackBack = new HashMap();
        MultiSegmentEdge previousSegment = null;
        ArrayList redundantCycle = new ArrayList();
        for (Iterator iter = segments.iterator(); iter.hasNext();) {
            MultiSegmentEdge segment = (MultiSegmentEdge) iter.next();

            CandidateGroup group = segment.getGroup();
            if (group != null) {
                if (!mapBackBack.containsKey(group)) {
                    mapBackBack.put(group, group);
                    groups.add(group);
                }
            }

            // Unselected segments register their group but neither extend nor break a run, so a
            // run can span them.
            if (!segment.isSelected()) {
                continue;
            }

            // Each selected segment is compared with the previous selected one; for example,
            // coordinates 5.0, 5.0000004 and 7.0 give one run of two and then a new run.
            if (previousSegment == null) {
            } else if (Math.abs(segment.getCoordinate()
                    - previousSegment.getCoordinate()) >= 1e-06) {
                mergeGroup(redundantCycle, groups, mapBackBack);
                redundantCycle.clear();
            }
            redundantCycle.add(segment);
            previousSegment = segment;
        }
        // Flushes the last run, which the loop never closes.
        mergeGroup(redundantCycle, groups, mapBackBack);
        redundantCycle.clear();

        for (Iterator iter = groups.iterator(); iter.hasNext();) {
            CandidateGroup group = (CandidateGroup) iter.next();

            // The merged segment's weight becomes the largest of its own weight and all candidate
            // weights, so it reserves room for the widest member.
            double bounds = group.getMerged().getWeight();
            for (Iterator iterator = group.getCandidates().iterator(); iterator
                    .hasNext();) {
                MultiSegmentEdge dummySegment = (MultiSegmentEdge) iterator
                        .next();
                bounds = Math.max(bounds, dummySegment.getWeight());
            }
            group.getMerged().setWeight(bounds);
        }

        for (Iterator iter = groups.iterator(); iter.hasNext();) {
            CandidateGroup group = (CandidateGroup) iter.next();

            // The merged segment is inserted at the truncated average index of its candidates; for
            // example, indices 2, 3 and 7 give 12 / 3 = 4.
            int index = 0;
            for (Iterator candIter = group.getCandidates().iterator(); candIter
                    .hasNext();) {
                MultiSegmentEdge candidate = (MultiSegmentEdge) candIter.next();
                index += segments.indexOf(candidate);
            }
            index /= group.getCandidates().size();

            MultiSegmentEdge merged2 = group.getMerged();
            // Registers the merged segment so computeRange can find its chain.
            chainOfSegment.put(merged2, chain);
            segments.add(index, merged2);
            segments.removeAll(group.getCandidates());

            chain.addGroup(group);
        }
    }

    /**
     * Runs of one segment return null. A longer run becomes a new group bounded by the first
     * segment's limits. Ungrouped segments join it directly, while a segment from an active group
     * brings its whole group along and that group is removed from the list. The merged segment is
     * centred on its limits.
     */
    private static CandidateGroup mergeGroup(ArrayList redundantCycle,
            ArrayList groupCycle, HashMap mapBackBack) {
        CandidateGroup groupCycle2 = null;
        if (redundantCycle.size() > 1) {
            MultiSegmentEdge segmentCycle = (MultiSegmentEdge) redundantCycle
                    .get(0);
            Interval locked = segmentCycle.getLimits();

            CandidateGroup groupCycle3 = new CandidateGroup(locked,
                    new ChainList());
            mapBackBack.put(groupCycle3, groupCycle3);
            groupCycle.add(groupCycle3);

            for (Iterator segIter = redundantCycle.iterator(); segIter.hasNext();) {
                segmentCycle = (MultiSegmentEdge) segIter.next();
                CandidateGroup inGroup = segmentCycle.getGroup();
                if (inGroup != null) {
                    // skip groups that have already been merged into another one
                    if (inGroup != mapBackBack.get(inGroup)) {
                        continue;
                    }
                    // Redirecting the folded group makes any later segment of that group hit the
                    // skip check above, so its candidates are not added twice.
                    mapBackBack.put(inGroup, groupCycle3);
                    groupCycle.remove(inGroup);

                    for (Iterator grpIter = inGroup.getCandidates().iterator(); grpIter
                            .hasNext();) {
                        MultiSegmentEdge candidate = (MultiSegmentEdge) grpIter.next();
                        candidate.setGroup(groupCycle3);
                        groupCycle3.getCandidates().add(candidate);
                    }
                } else {
                    groupCycle3.getCandidates().add(segmentCycle);
                    segmentCycle.setGroup(groupCycle3);
                }
            }
            groupCycle3.mergeCandidates();
            MultiSegmentEdge dummyCycle = groupCycle3.getMerged();

            Interval range = dummyCycle.getLimits();
            // The merged segment sits at the centre of its limits; for example, limits [4,10] give
            // coordinate 7.
            dummyCycle.setCoordinate(range.getCenter());

            groupCycle2 = groupCycle3;
        }
        return groupCycle2;
    }


    /**
     * Applies order improvement.
     * @param chain The chain.
     */
    protected void applyFirstPass(Chain chain) {
        // Builds a new NodeCompactor over the chain for this step only.
        NodeCompactor compactor = new NodeCompactor(chain, context);
        compactor.improveOrder();
    }


    /**
     * Applies position adjustment.
     * @param chain The chain.
     */
    protected void applySecondPass(Chain chain) {
        NodeCompactor compactor = new NodeCompactor(chain, context);
        compactor.adjustPositions();
    }


    /**
     * Finalizes the layout of the chain.
     * @param chain The chain.
     */
    protected void finalizeChain(Chain chain) {
        NodeCompactor.compactLayout(chain, context);
    }

    /**
     * Unselected segments take their chain position as coordinate; selected segments keep the
     * coordinate they already have.
     */
    private void assignPositions(Chain chain) {
        for (Iterator iter = ((Chain) chain).getSegments().iterator(); iter.hasNext();) {
            MultiSegmentEdge segment = (MultiSegmentEdge) iter.next();

            if (segment.isSelected()) {
                continue;
            }
            segment.setCoordinate(chain.getPosition(segment));
        }
    }

    /**
     * Replaces each registered group's merged segment in the chain list by the group's candidates,
     * inserted at the merged segment's index. Unselected candidates take over the merged
     * coordinate, and a group whose merged segment is no longer in the list is skipped.
     */
    private void expandWrappers(final Chain chain) {

        int index;
        List segments = chain.getSegments();
        for (int i = 0, end = chain.groupCount(); i < end; i++) {
            CandidateGroup group = chain.getGroup(i);
            MultiSegmentEdge dummySegment = group.getMerged();

            index = segments.indexOf(dummySegment);
            if (index > -1) {
                segments.remove(dummySegment);
                for (Iterator iter2 = group.getCandidates().iterator(); iter2
                        .hasNext();) {
                    MultiSegmentEdge segment = (MultiSegmentEdge) iter2.next();
                    if (segment.isSelected()) {
                        continue;
                    }
                    segment.setCoordinate(dummySegment.getCoordinate());
                }
                segments.addAll(index, group.getCandidates());
            }
        }
    }


    /**
     * Sweeps the segments in order of their limits' minimum and keeps a set of open chains. An
     * open chain is closed once its extent maximum plus its widest edge width lies below the
     * current segment's minimum. The segment then joins every open chain holding a close segment:
     * none starts a chain, one takes it, and several are merged into a new chain. Each chain is
     * registered per segment and marked fixed when all its segments are locked.
     */
    private ChainList groupSegments(final List segments) {
        // The list passed in is sorted in place.
        Collections.sort(segments, segmentComparator);

        ChainList chainList = new ChainList();
        ChainList remainingChains = new ChainList();

        for (Iterator iter = segments.iterator(); iter.hasNext();) {
            MultiSegmentEdge segment = (MultiSegmentEdge) iter.next();
            double min = segment.getLimits().getMin();

            ChainList chainsToAdd = new ChainList();
            ElementCursor chainRemovalCursor = remainingChains.cursor();
            while (chainRemovalCursor.valid()) {
                Chain chain = (Chain) chainRemovalCursor.current();
                double chainMax = computeChainExtent(chain)
                        + chain.getExtent().getMax();
                // For example, an extent maximum of 20 and a widest width of 3 give 23, so a
                // segment starting at 25 closes the chain while one starting at 22 leaves it open.
                if (chainMax < min) {
                    chainsToAdd.add(chain);
                }
                chainRemovalCursor.advance();
            }
            // Chains are closed after the scan so the cursor is not disturbed while walking the
            // list.
            remainingChains.removeAll(chainsToAdd);
            chainList.appendList(chainsToAdd);

            ChainList chainsToMerge = new ChainList();
            for (ElementCursor rmc2 = remainingChains.cursor(); rmc2.valid();rmc2.advance()) {
                Chain chain = (Chain) rmc2.current();
                if (chainContains(chain, segment)) {
                    chainsToMerge.add(chain);
                }
            }

            if (chainsToMerge.size() == 0) {
                remainingChains.add(new Chain(segment));
            } else if (chainsToMerge.size() == 1) {
                Chain chain = (Chain) chainsToMerge.get(0);
                chain.addSegment(segment);
            } else {
                // Joining several chains into one keeps the segments that link them in a single
                // chain.
                Chain newChain = new Chain(segment);
                for (ElementCursor remIter = chainsToMerge.cursor(); remIter
                        .valid(); remIter.advance()) {
                    Chain toRemove = (Chain) remIter.current();
                    newChain.absorb(toRemove);
                }
                remainingChains.removeAll(chainsToMerge);
                remainingChains.add(newChain);
            }
        }
        // Chains still open after the last segment are appended after the closed ones.
        chainList.appendList(remainingChains);

        Chain lastChain = null;
        for (Iterator iter = chainList.iterator(); iter.hasNext();) {
            lastChain = (Chain) iter.next();

            boolean fixed = true;
            for (Iterator iter2 = lastChain.getSegments().iterator(); iter2
                    .hasNext();) {
                MultiSegmentEdge segment = (MultiSegmentEdge) iter2.next();
                chainOfSegment.put(segment, lastChain);
                // Every chain starts with a segment, so fixed is true only when at least one
                // segment exists and all of them are locked.
                fixed = fixed && segment.isLocked();
            }
            lastChain.setFixed(fixed);
        }

        return chainList;
    }


    /**
     * Returns the widest edge width among the chain's segments, or 0 for an empty chain.
     */
    private double computeChainExtent(Chain chain) {
        double extent = 0.0d;
        for (Iterator iter = chain.getSegments().iterator(); iter.hasNext();) {
            MultiSegmentEdge segment = (MultiSegmentEdge) iter.next();
            extent = Math.max(extent, context.getContext().getEdgeData(
                    segment.getEdge()).getWidth());
        }
        return extent;
    }


    /**
     * Linear scan that stops at the first chain member close to the tested segment.
     */
    private boolean chainContains(Chain chain, MultiSegmentEdge segmentToTest) {
        for (Iterator iter = chain.getSegments().iterator(); iter.hasNext();) {
            MultiSegmentEdge segment = (MultiSegmentEdge) iter.next();
            if (isCloseSegment(segmentToTest, segment)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Gathers the segments of every edge that has a realizer. Special and other segments are
     * grouped separately, so a special segment never shares a chain with a plain one, and the
     * special chains are appended last.
     */
    private ChainList collectChains(final ItemCache cache) {
        List allSegments = new ArrayList();
        List priorityAndAllSegments = new ArrayList();

        for (EdgeCursor ec = getLayoutData().getEdges(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();

            CandidateSegment realizer = cache.getRealizerForNode(edge);
            if (realizer == null) {
                continue;
            }
            for (int i = 0, len = realizer.size(); i < len; i++) {
                MultiSegmentEdge segment = realizer.getSegment(i);
                if (segment.isSpecial()) {
                    priorityAndAllSegments.add(segment);
                } else {
                    allSegments.add(segment);
                }
            }
        }
        ChainList chains = groupSegments(allSegments);
        ChainList prioritySegments = groupSegments(priorityAndAllSegments);
        chains.appendList(prioritySegments);
        return chains;
    }


    /**
     * Throws a RuntimeException when a segment appears in more than one chain position, or when a
     * realizer segment of any graph edge is missing from the chains.
     */
    private void checkSegments(ChainList chains, ItemCache cache) {
        HashSet set = new HashSet();
        for (ElementCursor it = chains.cursor(); it.valid(); it.advance()) {
            Chain chain = (Chain) it.current();
            for (Iterator iter2 = chain.getSegments().iterator(); iter2
                    .hasNext();) {
                MultiSegmentEdge segment = (MultiSegmentEdge) iter2.next();
                if (!set.add(segment)) {
                    throw new RuntimeException("segment registered twice "
                            + segment.getEdge() + " " + segment.getTrack() + " "
                            + segment.isSpecial());
                }
            }
        }
        for (EdgeCursor ec = getLayoutData().getEdges(); ec.ok(); ec.next()) {
            Edge edge = ec.edge();

            CandidateSegment realizer = cache.getRealizerForNode(edge);
            if (realizer == null) {
                continue;
            }
            for (int i = 0, len = realizer.size(); i < len; i++) {
                MultiSegmentEdge segment = realizer.getSegment(i);
                if (!set.contains(segment)) {
                    throw new RuntimeException("segment not in channel "
                            + segment.getEdge() + " " + segment.getTrack() + " "
                            + segment.isSpecial());
                }
            }
        }
    }


    /**
     * Orders segments by the minimum of their limits, returning only -1, 0 or 1.
     */
    private static class SegmentComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            MultiSegmentEdge e1 = (MultiSegmentEdge) o1;
            MultiSegmentEdge e2 = (MultiSegmentEdge) o2;

            double cmp = e1.getLimits().getMin() - e2.getLimits().getMin();

            // Reducing the double difference to its sign avoids the truncation a cast would cause;
            // for example, a difference of 0.4 would cast to 0 and wrongly report equality.
            return (cmp == 0) ? 0 : (cmp < 0 ? -1 : 1);
        }
    }


    /**
     * Fixed chains are skipped, so they are never sorted, merged or compacted, and their segments
     * keep their coordinates.
     */
    private void sortChains(final ChainList chains, final Comparator comparator) {
        for (ElementCursor chainCursor = chains.cursor(); chainCursor.valid(); chainCursor
                .advance()) {
            Chain chain = (Chain) chainCursor.current();

            if (chain.isFixed()) {
                continue;
            }
            sortChain(chain, comparator);
        }
    }


    /**
     * Sorts the segments in the specified chain with the given comparator,
     * then merges, orders and compacts them.
     * @param chain the chain.
     * @param comparator the comparator.
     * @see #applyFirstPass(Chain)
     * @see #mergeGroup(ArrayList, ArrayList, HashMap)
     */
    private void sortChain(final Chain chain, final Comparator comparator) {
        // mergeSegments only joins selected segments that are adjacent in list order, so sorting
        // must come first; the compaction steps then work on the merged list.
        insertionSort(chain.getSegments(), comparator);

        mergeSegments(chain);
        applyFirstPass(chain);
        applySecondPass(chain);

        finalizeChain(chain);
    }


}
