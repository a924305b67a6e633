package app.layout.labels;

import layout.sequence.LayoutGraph;
import y.base.ChainList;

/*
 * abstract representation of a placement problem.
 */
abstract class PlacementItem {
    /**
     * Values for kind.
     */
    public static final int KIND_FREE = 0;

    public static final int KIND_FIXED = 1;

    /*
     * one of the KIND constants above.
     */
    protected int kind;

    /**
     * Null until place or setCandidates fills it. getCandidates returns this same list, not a
     * copy.
     */
    protected ChainList candidates;

    private int index;

    /**
     * Starts false. Selected LabelItems keep only their current position, and mode 4 selection
     * takes them first.
     */
    private boolean selected;

    public PlacementItem(final int index) {
        this.index = index;

        selected = false;
    }

    /*
     * returns the index of the item.
     */
    public int getIndex() {
        return index;
    }

    public ChainList getCandidates() {
        return candidates;
    }

    void setCandidates(final ChainList plc) {
        candidates = plc;
    }

    /*
     * computes the candidates on the given graph.
     */
    public abstract void place(LayoutGraph g);

    /*
     * whether the item is selected.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(final boolean s) {
        selected = s;
    }

    /**
     * Implementations reset the item's label state; LabelItem restores its provider's default
     * parameter.
     */
    public abstract void refresh();
}
