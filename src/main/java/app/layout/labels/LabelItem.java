/*
 * Placement item for a single port label, created as KIND_FREE. place fills the candidate list
 * from the label's provider. A selected label gets one candidate at its current parameter, or at
 * the provider default when it has none. An unselected label gets every candidate the provider
 * offers.
 */
package app.layout.labels;

import y.geom.Point2DOffset;
import y.layout.Candidate;
import y.layout.LabelModelProvider;
import layout.sequence.LayoutGraph;
import layout.sequence.PortLabel;
import y.base.ChainList;
import y.base.Node;
import y.util.Diagnostics;

class LabelItem extends PlacementItem {
    public LabelItem(final int index, final PortLabel label) {
        super(index);

        this.kind = PlacementItem.KIND_FREE;

        this.labelModel = label;
    }

    PortLabel labelModel;

    public void place(final LayoutGraph g) {
        final LabelModelProvider model = labelModel.getProvider();
        Object param = labelModel.getParameter();
        final Node labelOwner = g.ownerNode(labelModel);

        // A selected label with no provider only logs a warning, and any earlier candidate list
        // stays in place.
        if (isSelected()) {
            if (model != null) {
                param = (param != null ? param : model.defaultParameter());
                final Point2DOffset offset = labelModel.getBox().offset();
                candidates = new ChainList();
                candidates.add(new Candidate(model.boxFor(offset, g.layoutOf(labelOwner),
                        param), param, labelModel, false));
                return;
            } else {
                Diagnostics.warn("Label Model null !");
                return;
            }
        }

        // The unselected path calls the provider without a null check.
        candidates = model.candidatesFor(labelModel,
                g.layoutOf(labelOwner));
    }

    /**
     * Resets the label to its provider's default parameter; needs a non-null provider.
     */
    public void refresh() {
        labelModel.setParameter(labelModel.getProvider()
                .defaultParameter());
    }

    public String toString() {
        return labelModel.toString();
    }
}
