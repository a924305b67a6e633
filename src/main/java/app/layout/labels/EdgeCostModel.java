/*
 * Scores label placement candidates as a weighted mix of per-candidate terms in the range the
 * terms allow, for use as a ScoreFunction. The constructor gives every candidate of every
 * placement item a dense array slot and precomputes its label-distance and endpoint fits from the
 * layout graph. Overlap and crossing amounts are added afterwards through accumulateOccupancy and
 * accumulateCrossings. score reads all of these, so the accumulate calls must come before score
 * for their amounts to count. score then divides by the sum of the weights and may blend the
 * result with a fallback function.
 */
package app.layout.labels;

import java.util.HashMap;
import java.util.Map;

import y.geom.BendCursor;
import y.geom.Bundle;
import y.geom.Location;
import y.geom.OrientedBox;
import y.geom.PointIterator;
import y.geom.Rectangle2D2;
import y.geom.Segment;
import y.layout.AbstractNodePlacer;
import layout.sequence.EdgeLabel;
import layout.sequence.EdgeLabelModel;
import y.layout.LabelOwner;
import layout.sequence.LayoutGraph;
import y.layout.ScoreFunction;
import y.base.ChainList;
import y.base.Edge;
import y.base.ElementCursor;
import y.base.Node;

class EdgeCostModel implements ScoreFunction {
    // slack added to the desired label distance at the edge ends
    static final double DISTANCE_SLACK = 15d;

    // lower bound for the maximum endpoint distance
    static final double MAX_DEVIATION = 100.0d;

    /**
     * Each weight multiplies one term in score: overlap with occupancy, length with crossings,
     * label with the endpoint fit, node with the label-distance fit, distance with the
     * candidate-count term, crossing with the area term, and bend with the bend count.
     */
    private double overlapWeight = 3.0d;

    private double lengthWeight = 1.5d;

    private double crossingWeight = 1.0d;

    private double distanceWeight = 2.0d;

    private double labelWeight = 1.0d;

    private double nodeWeight = 1.0d;

    private double bendWeight = 1.0d;

    private double blendFactor = 0.1d;

    public double getBlendFactor() {
        return blendFactor;
    }

    /**
     * Clamps to [0, 1], so 1.4 is stored as 1.0 and -0.2 as 0.0; 0 turns fallback blending off.
     */
    public void setBlendFactor(final double blendFactor) {
        if (blendFactor < 0.0d) {
            this.blendFactor = 0.0d;
            return;
        }

        if (blendFactor > 1.0d) {
            this.blendFactor = 1.0d;
            return;
        }

        this.blendFactor = blendFactor;
    }

    /**
     * Maps each candidate placer to its Integer slot in the per-candidate arrays below; filled by
     * indexEdges.
     */
    private Map edgeIndex = new HashMap();

    /**
     * Maps each candidate placer to the item that owns it, so score can read how many sibling
     * candidates there are.
     */
    private Map edgeGroup = new HashMap();

    /**
     * Summed overlap amounts per slot, starting at 0 and raised only by accumulateOccupancy.
     */
    private double[] occupancy;

    /**
     * Summed crossing factors per slot, raised only by accumulateCrossings.
     */
    private double[] crossings;

    /**
     * Largest box area among the first candidates of all items; it is the denominator of the area
     * term and stays 0.0 if no item has a candidate.
     */
    private double maxEdgeArea;

    /**
     * labelFit results per slot, in [0, 1].
     */
    private double[] distanceScores;

    /**
     * endpointFit results per slot.
     */
    private double[] endpointScores;

    /**
     * Optional second scorer mixed in by blendFactor; null means no blending.
     */
    private ScoreFunction fallback;

    // distance deviation at which the label fit drops to zero
    private static final double DEVIATION_CUTOFF = 100.0d;

    /**
     * Each item's candidate list must already be set, since indexing and scoring walk every list.
     */
    public EdgeCostModel(final PlacementItem[] placementItems,
            final LayoutGraph layoutGraph) {
        this.maxEdgeArea = maxArea(placementItems);
        // Must run before the arrays are sized and before computeScores, which looks slots up in
        // edgeIndex.
        final int count = indexEdges(placementItems);
        this.occupancy = new double[count];
        this.crossings = new double[count];
        this.distanceScores = new double[count];
        this.endpointScores = new double[count];

        computeScores(placementItems, layoutGraph);
    }

    public double getOverlapWeight() {
        return overlapWeight;
    }

    public void setOverlapWeight(final double overlapWeight) {
        this.overlapWeight = overlapWeight;
    }

    public double getNodeWeight() {
        return nodeWeight;
    }

    public void setNodeWeight(final double nodeWeight) {
        this.nodeWeight = nodeWeight;
    }

    public double getLengthWeight() {
        return lengthWeight;
    }

    public void setLengthWeight(final double lengthWeight) {
        this.lengthWeight = lengthWeight;
    }

    public double getCrossingWeight() {
        return crossingWeight;
    }

    public void setCrossingWeight(final double crossingWeight) {
        this.crossingWeight = crossingWeight;
    }

    public double getDistanceWeight() {
        return distanceWeight;
    }

    public void setDistanceWeight(final double distanceWeight) {
        this.distanceWeight = distanceWeight;
    }

    public double getLabelWeight() {
        return labelWeight;
    }

    public void setLabelWeight(final double labelWeight) {
        this.labelWeight = labelWeight;
    }

    public double getBendWeight() {
        return bendWeight;
    }

    public void setBendWeight(final double bendWeight) {
        this.bendWeight = bendWeight;
    }

    /**
     * With the default weights the divisor is 10.5. For crossings 0.4, occupancy 1.3 and 4 sibling
     * candidates, the middle terms add (1 - 0.4) * 1.5 = 0.9, then 0 because occupancy exceeds 1,
     * then 0.25 * 2 = 0.5.
     */
    public double score(final AbstractNodePlacer placer) {
        double weightSum = 0d;
        weightSum += overlapWeight;
        weightSum += lengthWeight;
        weightSum += labelWeight;
        weightSum += distanceWeight;
        weightSum += crossingWeight;
        weightSum += nodeWeight;
        weightSum += bendWeight;

        // All weights zero would divide by zero, so 0 is returned instead.
        if (weightSum == 0.0d) {
            return 0.0d;
        }

        double score = 0d;

        // bendcount
        score += placer.bendCount() * bendWeight;

        // Throws if the placer was not among the candidates given to the constructor.
        final int index = ((Integer) edgeIndex.get(placer)).intValue();
        score += endpointScores[index] * labelWeight;
        score += distanceScores[index] * nodeWeight;

        // Values above 1 give 0, so heavy crossing never makes the term negative.
        score += (crossings[index] > 1.0d ? 0d
                : (1.0d - crossings[index])) * lengthWeight;
        score += (occupancy[index] > 1.0d ? 0d
                : (1.0d - occupancy[index])) * overlapWeight;
        // Fewer alternatives give a larger term: a lone candidate gets 1, and four candidates get
        // 0.25.
        score += 1.0d / ((PlacementItem) edgeGroup.get(placer)).getCandidates()
                .size() * distanceWeight;
        // Box area relative to the largest first-candidate area, so it can exceed 1 for a larger
        // later candidate.
        score += (placer.box().width() * placer.box().height() / maxEdgeArea)
                * crossingWeight;

        score /= weightSum;

        // Linear mix: with fallback 0.8, own score 0.5 and blend 0.1, the result is 0.08 + 0.45 =
        // 0.53.
        if (fallback != null && blendFactor > 0.0d) {
            score = fallback.score(placer) * blendFactor + score
                    * (1.0d - blendFactor);
        }

        return score;
    }

    /**
     * Builds a text of the term values in score's order, separated by "; ", then the final value
     * after " -> ". Its divisor sums six weights and it adds no bend term.
     */
    String describe(final AbstractNodePlacer placer) {
        double weightSum = 0d;
        weightSum += overlapWeight;
        weightSum += lengthWeight;
        weightSum += labelWeight;
        weightSum += distanceWeight;
        weightSum += crossingWeight;
        weightSum += nodeWeight;

        if (weightSum == 0.0d) {
            return "-";
        }

        final StringBuffer sb = new StringBuffer();

        double score = 0d;
        final int index = ((Integer) edgeIndex.get(placer)).intValue();
        score += endpointScores[index] * labelWeight;
        sb.append(endpointScores[index] + "; ");

        score += distanceScores[index] * nodeWeight;
        sb.append(distanceScores[index] + "; ");

        final double crossingPart = crossings[index] > 1.0d ? 0d
                : (1.0d - crossings[index]);
        sb.append(crossingPart + "; ");
        score += crossingPart * lengthWeight;

        final double occPart = occupancy[index] > 1.0d ? 0d
                : (1.0d - occupancy[index]);
        sb.append(occPart + "; ");
        score += occPart * overlapWeight;

        final double distPart = 1.0d
                / ((PlacementItem) edgeGroup.get(placer)).getCandidates().size();
        sb.append(distPart + "; ");
        score += distPart * distanceWeight;

        final double spacePart = placer.box().width() * placer.box().height()
                / maxEdgeArea;
        sb.append(spacePart + "; ");
        score += spacePart * crossingWeight;

        score /= weightSum;

        if (fallback != null && blendFactor > 0.0d) {
            score = fallback.score(placer) * blendFactor + score
                    * (1.0d - blendFactor);
            // Calls fallback.score again only to print its raw value next to the blended result.
            sb.append(" (" + fallback.score(placer) + "); ");
        }

        sb.append(" -> " + score);

        return sb.toString();
    }

    /**
     * Takes the smallest distance from any corner of the candidate box to any segment of the
     * owning edge's path. It then compares that distance with the model distance, with negative
     * values treated as 0. With d = 30 and model distance 10, the deviation is 20 and the fit is 1
     * - 20/100 = 0.8. Non-edge labels score 0.
     */
    private double labelFit(final LayoutGraph graph, final AbstractNodePlacer p) {
        if (p.owner() instanceof EdgeLabel) {
            final Location[] boxPoints = OrientedBox.corners(p.box());
            // If the segment loop never runs, d stays at MAX_VALUE, the deviation exceeds the
            // cutoff, and the fit is 0.
            double d = Double.MAX_VALUE;

            final PointIterator it = graph.bundleOf(
                    resolveNode(p.owner(), graph)).points();
            Location l1 = it.current();
            it.next();
            while (it.hasNext()) {
                // get segment
                final Segment s = new Segment(l1, it.current());

                // check all points
                for (int i = 0; i < boxPoints.length; ++i) {
                    final double dist = LayoutContext2.distance(s, boxPoints[i]);

                    if (dist < d) {
                        d = dist;
                    }
                }

                l1 = it.current();
                it.next();
            }

            // deviation of the smallest distance from the desired label distance
            final double distanceFit = Math.abs(d
                    - Math.max(0d,
                            ((EdgeLabel) p.owner()).model().distance()));

            // Deviations of 100 or more give 0, so the result stays in [0, 1].
            if (distanceFit > DEVIATION_CUTOFF) {
                return 0.0d;
            } else {
                return 1.0d - distanceFit / DEVIATION_CUTOFF;
            }
        } else {
            return 0.0d;
        }
    }

    /**
     * Sums length() of each bend point of the edge's bundle; an edge without bends gives 0.
     */
    private double pathLength(final LayoutGraph graph, final Edge edge) {
        final Bundle bundle = graph.bundleOf(edge);
        double pathLength = 0.0d;
        for (final BendCursor bd = bundle.bends(); bd.ok(); bd.next()) {
            pathLength += bd.point().length();
        }
        return pathLength;
    }

    /**
     * Casts the owner to EdgeLabel, so callers check the owner type first.
     */
    private static Edge resolveNode(final LabelOwner owner,
            final LayoutGraph graph) {
        return graph.edgeOf((EdgeLabel) owner);
    }

    /**
     * Returns 1 for models allowing all three positions or none. Otherwise it starts with fit 1,
     * scales it by distance/maximum for each allowed end that is farther than desired but nearer
     * than maximum, and returns 1 - fit. With desired 25, maximum 100 and source distance 40
     * (source only), fit becomes 0.4 and the result is 0.6. Non-edge labels score 0.
     */
    private double endpointFit(final LayoutGraph graph,
            final AbstractNodePlacer p) {
        if (p.owner() instanceof EdgeLabel) {
            final EdgeLabelModel labelModel = ((EdgeLabel) p.owner()).model();

            // default or any position - no fit necessary
            if ((labelModel.atSource() && labelModel.atCenter()
                    && labelModel.atTarget())
                    || (!labelModel.atSource() && !labelModel.atCenter() && !labelModel
                            .atTarget())) {
                // Both flag patterns leave no preferred end, so no distance penalty applies.
                return 1.0d;
            }

            double fit = 1.0d;

            final Edge edge = resolveNode(p.owner(), graph);
            final double pathLength = pathLength(graph, edge);

            // A negative model distance counts as 0, so desired is at least 15.
            final double desired = DISTANCE_SLACK
                    + Math.max(0.0d,
                            ((EdgeLabel) p.owner()).model().distance());
            // At least 100, growing to a fifth of the summed path length for long edges.
            final double maximum = Math.max(MAX_DEVIATION, pathLength * 0.2);

            final OrientedBox nodeBox = p.box();

            if (labelModel.atSource()) {
                // compute penalty for label location at source
                final double endpointDistance = LayoutContext2
                        .distance(graph.nodeBox(edge.source()), nodeBox);

                // Close enough to an allowed end returns 1 at once, which skips all later checks
                // and the final 1 - fit.
                if (endpointDistance <= desired) {
                    fit = 1.0d;
                    return fit;
                } else if (endpointDistance < maximum) {
                    // A distance of maximum or more leaves fit unchanged here.
                    fit *= endpointDistance / maximum;
                }
            }

            if (labelModel.atTarget()) {
                // compute penalty for label location at target
                final double endpointDistance = LayoutContext2
                        .distance(graph.nodeBox(edge.target()), nodeBox);

                if (endpointDistance <= desired) {
                    fit = 1.0d;
                    return fit;
                } else if (endpointDistance < maximum) {
                    fit *= endpointDistance / maximum;
                }
            }

            if (labelModel.atCenter()
                    && graph.bundleOf(edge).bendCount() > 0) {
                // compute penalty for label location at center
                // NOTE: we have to be careful with different definitions of
                // center!
                final Bundle bundle = graph.bundleOf(edge);
                // Uses the middle bend; with 4 bends, floor(3 * 0.5) = 1 picks the second one.
                final Segment bend = bundle.bendAt(
                        (int) Math.floor((bundle.bendCount() - 1) * 0.5d));

                // This factor is not capped, so a distance beyond maximum can push fit above 1 and
                // the result below 0.
                fit *= LayoutContext2.distance(nodeBox,
                        Location.of(bend.getX(), bend.getY())) / maximum;
            }

            // Smaller fit, meaning a closer end or centre, gives a higher score.
            return 1.0d - fit;
        }
        // The default-implementation only considers EdgeLabels
        else {
            return 0.0d;
        }
    }

    /**
     * Only the first candidate of each item is measured, and empty lists are skipped.
     */
    private double maxArea(final PlacementItem[] allItems) {
        double area = 0.0d;
        double a;
        for (int i = 0; i < allItems.length; ++i) {
            final ChainList candidates = allItems[i].getCandidates();
            if (!candidates.isEmpty()) {
                final AbstractNodePlacer p = (AbstractNodePlacer) candidates
                        .first();
                a = p.box().width() * p.box().height();
                if (a > area) {
                    area = a;
                }
            }
        }

        return area;
    }

    /**
     * Numbers candidates consecutively across items in array order and returns the total count. A
     * placer in two lists keeps the later slot and item.
     */
    private int indexEdges(final PlacementItem[] allItems) {
        int idx = 0;
        for (int i = 0; i < allItems.length; ++i) {
            final PlacementItem item = allItems[i];

            for (final ElementCursor c = item.getCandidates().cursor(); c
                    .ok(); c.next(), ++idx) {
                final AbstractNodePlacer p = (AbstractNodePlacer) c.current();
                edgeIndex.put(p, new Integer(idx));
                edgeGroup.put(p, item);
            }
        }

        return idx;
    }

    /**
     * Fills both precomputed arrays for every candidate, using the slots indexEdges assigned.
     */
    private void computeScores(final PlacementItem[] allItems,
            final LayoutGraph graph) {
        for (int i = 0; i < allItems.length; ++i) {
            final PlacementItem item = allItems[i];

            for (final ElementCursor c = item.getCandidates().cursor(); c
                    .ok(); c.next()) {
                final AbstractNodePlacer p = (AbstractNodePlacer) c.current();
                final int index = ((Integer) edgeIndex.get(p)).intValue();
                distanceScores[index] = labelFit(graph, p);
                endpointScores[index] = endpointFit(graph, p);
            }
        }
    }

    /**
     * Adds whatever Rank.overlap returns for the candidate box and the given bounds; repeated
     * calls sum up.
     */
    void accumulateOccupancy(final AbstractNodePlacer p, final Node n,
            final Rectangle2D2 bounds) {
        final int index = ((Integer) edgeIndex.get(p)).intValue();
        final double overlap = Rank.overlap(p.box(), bounds);

        occupancy[index] += overlap;
    }

    /**
     * Adds the Rank.segmentFit factor for the crossed segment, or half of it when the crossed edge
     * is the label's own edge. The own edge is found through the crossed edge's LayoutGraph user
     * data. A factor of 0.6 adds 0.3 in that case.
     */
    void accumulateCrossings(final AbstractNodePlacer p, final Edge e,
            final Segment crossedSegment) {
        final int index = ((Integer) edgeIndex.get(p)).intValue();
        final double factor = Rank.segmentFit(p.box(), crossedSegment);

        // crossings with the label's own edge count only half
        if (p.owner() != null && p.owner() instanceof EdgeLabel) {
            final EdgeLabel label = (EdgeLabel) p.owner();
            if (e.userData() != null && e.userData() instanceof LayoutGraph) {
                if (e.equals(((LayoutGraph) e.userData()).edgeOf(label))) {
                    crossings[index] += factor / 2d;
                    return;
                }
            }
        }

        crossings[index] += factor;
    }

    /**
     * Passing null turns blending off, whatever the blend factor.
     */
    public void setFallback(final ScoreFunction f) {
        this.fallback = f;
    }
}
