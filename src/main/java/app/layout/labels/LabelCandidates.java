/*
 * Builds the list of candidate positions for a port label around its owner node. With
 * considerCurrentPosition set, only the current position is returned. With a new provider,
 * candidates come from that provider and are mapped back into the current provider. Otherwise they
 * come from the current provider. A null provider, or one that keeps the three preset boxes in
 * place on a 30 by 30 test node, gets a grid of boxes around the node instead of its own
 * candidates. The grid density drops for graphs with more nodes.
 */
package app.layout.labels;

import y.geom.Location;
import y.geom.OrientedBox;
import y.geom.Point2DOffset;
import y.geom.Rectangle2D2;
import y.layout.Candidate;
import y.layout.DefaultNodeLayout;
import y.layout.EdgeInfo;
import y.layout.LabelModelProvider;
import layout.sequence.LayoutGraph;
import y.layout.Metrics;
import layout.sequence.NodeLayout;
import layout.sequence.PortLabel;
import y.base.ChainList;
import y.base.ElementCursor;
import y.base.Node;

class LabelCandidates {
    /**
     * Test node used only by fitsPresets.
     */
    private static final NodeLayout DEFAULT_BOUNDS = new DefaultNodeLayout(0.0d,
            0.0d, 30.0d, 30.0d);

    /**
     * Three test boxes that a provider must reproduce for fitsPresets to hold.
     */
    private static final OrientedBox[] PRESETS = new OrientedBox[] {
            new OrientedBox(15.0d, 5.0d, 30.0d, 10.0d, 1.0d, 0.0d),
            new OrientedBox(-15.0d, -15.0d, 100.0d, 30.0d, 0.5d, 0.5d),
            new OrientedBox(50.0d, 90.0d, 40.0d, 15.0d, 0.0d, -1.0d) };

    private LabelCandidates() {
    }

    /**
     * Always returns a new list; its candidates are built for the current provider, whichever
     * provider generated them.
     */
    static ChainList generateCandidates(final LayoutGraph graph,
            final Node node, final PortLabel label,
            final LabelModelProvider proposedProvider,
            final boolean considerCurrentPosition) {
        final ChainList candidates = new ChainList();

        final NodeLayout nodeBounds = graph.nodeLayout(node);
        final LabelModelProvider currentProvider = label.getProvider();
        // A missing parameter falls back to the provider default, but only when a provider exists.
        final Object currentParam = (label.getParameter() == null && currentProvider != null
                ? currentProvider.defaultParameter() : label.getParameter());

        // Without a provider the stored box is used as is.
        final OrientedBox currentBox = (currentProvider == null ? label.getBox()
                : currentProvider.boxFor(label.getBox().offset(), nodeBounds,
                        currentParam));

        if (considerCurrentPosition) {
            candidates.add(new Candidate(currentBox, currentParam, label, false));
            return candidates;
        }

        // A proposed provider equal to the current one takes the plain path below.
        if (proposedProvider != null && proposedProvider != currentProvider) {
            // current position expressed with new model
            final Object proposedParam = proposedProvider.parameterFor(
                    currentBox, nodeBounds);

            // Wraps the current box with the proposed provider and parameter, so
            // candidatesFromModel can work in the new model.
            final PortLabel proposedModel = buildLabelModel(
                    label.getBox(), proposedProvider, proposedParam);

            // get candidates for new model
            final ChainList proposedCandidates = candidatesFromModel(graph, node, proposedModel,
                    proposedProvider);

            // mirror all candidates to current model
            for (final ElementCursor cursor = proposedCandidates.cursor(); cursor
                    .ok(); cursor.next()) {
                candidates.add(mirrorCandidate(
                        (Candidate) cursor.current(), label,
                        currentProvider, nodeBounds));
            }
            return candidates;
        }
        // get candidates according to current model
        candidates.addAll(candidatesFromModel(graph, node, label,
                currentProvider));

        return candidates;
    }

    private static ChainList candidatesFromModel(final LayoutGraph graph,
            final Node node, final PortLabel label,
            final LabelModelProvider model) {
        final NodeLayout nodeBounds = graph.nodeLayout(node);

        // A null provider or one that fits the presets gets grid candidates; others supply their
        // own.
        if (model == null || fitsPresets(model)) {
            return generateDefaultCandidates(graph, node, label);
        } else {
            return model.candidatesFor(label, nodeBounds);
        }
    }

    private static ChainList generateDefaultCandidates(final LayoutGraph graph,
            final Node node, final PortLabel label) {
        return generateGridCandidates(graph, node, label, 4.0d);
    }

    /**
     * Places boxes in two passes and returns 2 * (first count + second count) candidates. For
     * width 100, label width 20 and a limit of 15, the first pass count is 5 and the step is (100
     * - 20) / 4 = 20. It places a box left of the node (x - distance - label height) and one right
     * of it (x + width + distance) at each y from the node top.
     */
    private static ChainList generateGridCandidates(final LayoutGraph graph,
            final Node node, final PortLabel label, final double distance) {
        final ChainList candidates = new ChainList();

        final OrientedBox orientation = label.getBox();
        final Point2DOffset labelSize = label.getSize();
        final LabelModelProvider model = label.getProvider();

        final NodeLayout nodeBounds = graph.nodeLayout(node);
        final Rectangle2D2 bounds = graph.nodeBox(node);

        // decide how many increments of what size would be useful for placement
        final int deluxeAmount = candidateLimit(graph);

        // The count is at least 3 and at most the limit, so amount - 1 is never zero. A zero label
        // width gives Infinity, which the cast and the min cap to the limit.
        int amount = Math.min((int) Math.max(3.0d, bounds.width / labelSize.width),
                deluxeAmount);
        double increment = (bounds.width - labelSize.width) / (double) (amount - 1);
        double l = bounds.getX() - distance - labelSize.height;
        double r = bounds.getX() + bounds.width + distance;
        double t = bounds.getY();

        // candidates along the vertical sides
        for (int i = 0; i < amount; ++i) {
            final Location topScratch = new Location(l, t);
            final OrientedBox topBox = new OrientedBox(orientation);
            topBox.setPosition(topScratch.getX() + labelSize.getOffsetX() * 0.5d,
                    topScratch.getY() + labelSize.getOffsetY() * 0.5d);
            final Object topParam = model == null ? null : model.parameterFor(topBox, nodeBounds);
            candidates.add(new Candidate(topBox, topParam, label, false));

            final Location bottomScratch = new Location(r, t);
            final OrientedBox bottomBox = new OrientedBox(orientation);
            bottomBox.setPosition(
                    bottomScratch.getX() + labelSize.getOffsetX() * 0.5d,
                    bottomScratch.getY() + labelSize.getOffsetY() * 0.5d);
            final Object bottomParam = model == null ? null : model.parameterFor(bottomBox, nodeBounds);
            candidates.add(new Candidate(bottomBox, bottomParam, label, false));

            t += increment;
        }

        // candidates along the horizontal sides
        amount = Math.min((int) Math.max(3.0d, bounds.height / labelSize.height + 2.0d), 15);
        // For height 30 and label height 10, amount is min(3 + 2, 15) = 5 and the step is 40 / 4 =
        // 10. Here t and r hold y values, and l steps along x.
        increment = (bounds.height + labelSize.height) / (double) (amount - 1);
        t = bounds.getY() - distance - labelSize.width;
        r = bounds.getY() + bounds.height + distance;
        l = bounds.getX() - labelSize.height;

        for (int i = 0; i < amount; ++i) {
            final Location leftScratch = new Location(l, t);
            final OrientedBox topBox = new OrientedBox(orientation);
            topBox.setPosition(leftScratch.getX() + labelSize.getOffsetX() * 0.5d,
                    leftScratch.getY() + labelSize.getOffsetY() * 0.5d);
            final Object topParam = model == null ? null : model.parameterFor(topBox, nodeBounds);
            candidates.add(new Candidate(topBox, topParam, label, false));

            // Both boxes of this pass share the same x value l, at y = t and y = r.
            final Location rightScratch = new Location(l, r);
            final OrientedBox bottomBox = new OrientedBox(orientation);
            bottomBox.setPosition(
                    rightScratch.getX() + labelSize.getOffsetX() * 0.5d,
                    rightScratch.getY() + labelSize.getOffsetY() * 0.5d);
            final Object bottomParam = model == null ? null : model.parameterFor(bottomBox, nodeBounds);
            final Candidate bottomCandidate = new Candidate(bottomBox,
                    bottomParam, label, false);

            candidates.add(bottomCandidate);

            l += increment;
        }

        return candidates;
    }

    /**
     * Re-expresses a candidate in the current provider by deriving a parameter from its box and
     * rebuilding the box. Without a provider it keeps the box and sets no parameter.
     */
    private static Candidate mirrorCandidate(final Candidate c0,
            final PortLabel currentLabelModel,
            final LabelModelProvider currentModelProvider,
            final NodeLayout nodeBounds) {
        if (currentModelProvider == null) {
            return new Candidate(c0.getBox(), null, currentLabelModel, false);
        }
        final Object newParameter = currentModelProvider.parameterFor(c0.getBox(), nodeBounds);
        final OrientedBox newBox = currentModelProvider.boxFor(c0.getBox()
                .offset(), nodeBounds, newParameter);

        return new Candidate(newBox, newParameter, currentLabelModel, false);
    }

    /**
     * Metrics serves as the label object here, holding provider, parameter and box.
     */
    private static PortLabel buildLabelModel(final OrientedBox geometry,
            final LabelModelProvider model, final Object parameter) {
        final Metrics labelModel = new Metrics();
        labelModel.setProvider(model);
        labelModel.setParameter(parameter);
        labelModel.setBox(geometry);
        return labelModel;
    }

    /**
     * EdgeInfo providers count as fitting. Any other provider fits only if, for each of the three
     * presets, turning the box into a parameter and back gives a box that still overlaps the
     * preset under the 1.0 argument.
     */
    private static boolean fitsPresets(final LabelModelProvider p) {
        if (p instanceof EdgeInfo) {
            return true;
        }

        OrientedBox landingPlace;
        boolean stillInPlace;
        Object param;
        for (int i = 0; i < PRESETS.length; ++i) {
            param = p.parameterFor(PRESETS[i], DEFAULT_BOUNDS);
            landingPlace = p.boxFor(PRESETS[i].offset(), DEFAULT_BOUNDS, param);
            stillInPlace = OrientedBox.overlaps(PRESETS[i], landingPlace, 1.0);
            if (!stillInPlace) {
                return false;
            }
        }

        return true;
    }

    /**
     * For example, 120 nodes give 10 and 600 nodes give 5.
     */
    private static int candidateLimit(final LayoutGraph graph) {
        int candidateSize = 15;

        if (graph.nodeCount() > 100) {
            candidateSize = 10;
        }
        if (graph.nodeCount() > 500) {
            candidateSize = 5;
        }

        return candidateSize;
    }
}
