/*
 * Groups candidate MultiSegmentEdge objects that share a bounds Interval, and can collapse them
 * into one merged MultiSegmentEdge that covers them all. mergeCandidates builds the merged edge
 * from the candidates, while setMerged takes one supplied by the caller. Either call also fixes
 * the value that hashCode returns, which stays 0 until one of them runs.
 */
package y.layout.router.polyline;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import layout.sequence.LabelSide;

public class CandidateGroup {
    private List candidates;
    private Interval bounds;
    private MultiSegmentEdge merged;
    private int hash;

    public CandidateGroup(Interval bounds, List candidates) {
        this.bounds = bounds;
        this.candidates = candidates;
    }

    public Interval getBounds() {
        return this.bounds;
    }

    void setBounds(Interval interval) {
        this.bounds = interval;
    }

    public List getCandidates() {
        return this.candidates;
    }

    public MultiSegmentEdge getMerged() {
        return this.merged;
    }

    void setMerged(MultiSegmentEdge multiSegmentEdge) {
        this.merged = multiSegmentEdge;
        // super.hashCode() is Object's identity hash; caching it here keeps hashCode fixed once a
        // merged edge is set.
        this.hash = super.hashCode();
    }

    /**
     * Requires a non-empty candidate list and a non-null target interval on every candidate. Level
     * and side come from the first candidate, and the source and target ranges are the union of
     * all candidates' ranges.
     */
    void mergeCandidates() {
        int flag = PenaltyCalculator.interruptFlag;
        MultiSegmentEdge first = (MultiSegmentEdge) this.candidates.get(0);
        int level = first.getLevel();
        LabelSide side = first.getSide();
        // Used as a boolean that stays 1 only while every candidate's orientation equals the first
        // one's.
        int sameOrientation = 1;
        double minSource = Double.MAX_VALUE;
        double maxSource = -Double.MAX_VALUE;
        double minTarget = Double.MAX_VALUE;
        double maxTarget = -Double.MAX_VALUE;
        byte orientation = first.getOrientation();
        Iterator it = this.candidates.iterator();
        while (true) {
            if (it.hasNext()) {
                MultiSegmentEdge candidate = (MultiSegmentEdge) it.next();
                sameOrientation &= orientation == candidate.getOrientation() ? 1 : 0;
                Interval sourceInterval = candidate.getSourceInterval();
                // Null source intervals are skipped; if all of them are null, the bounds keep
                // their start values and no source interval is built.
                if (sourceInterval != null && minSource > sourceInterval.getMin()) {
                    minSource = sourceInterval.getMin();
                }
                if (sourceInterval != null && maxSource < sourceInterval.getMax()) {
                    maxSource = sourceInterval.getMax();
                }
                Interval targetInterval = candidate.getTargetInterval();
                if (minTarget > targetInterval.getMin()) {
                    minTarget = targetInterval.getMin();
                }
                if (!(maxTarget < targetInterval.getMax())) {
                    continue;
                }
                maxTarget = targetInterval.getMax();
                if (flag != 0) {
                    continue;
                }
                continue;
            }
            // Example: sources [2,5] and [4,9] with targets [0,3] and [1,7] give source [2,9] and
            // target [0,7]. A source span whose min equals its max, or the case with no source at
            // all, yields null.
            this.merged = new MultiSegmentEdge(null, level, side, this.bounds, minSource < maxSource ? new Interval(minSource, maxSource) : null, new Interval(minTarget, maxTarget), Collections.EMPTY_LIST);
            this.merged.setOwner(this);
            break;
        }
        // With mixed orientations the merged edge keeps its default orientation.
        if (sameOrientation != 0) {
            this.merged.setOrientation(orientation);
        }
        this.hash = super.hashCode();
    }

    public int hashCode() {
        return this.hash;
    }
}
