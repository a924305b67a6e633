/*
 * Records one dependency edge as a layering violation whose weight is the edge's own weight and
 * whose description comes from the owning task's describeDependency. toElement returns null and
 * violates does nothing, so within the metrics task it carries only weight and text.
 */
package com.miretra.assemblies.seaview.headless;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.layering.runtime.DependencyViolation;

import org.jdom2.Element;

class WeightedViolation extends DependencyViolation {

    String label = "";

    boolean hidden = false;

    final HeadlessLayeringMetrics owner;

    WeightedViolation(HeadlessLayeringMetrics owner, Edge e) {
        super (e);
        this.owner = owner;
    }

    @Override
    public Element toElement() {
        return null;
    }

    @Override
    public void violates(Object origin, Object target) {
    }

    @Override
    public int getWeight() {
        return this.edge.getWeight();
    }

    @Override
    public String toString() {
        return this.edge.toString();
    }

    @Override
    public String describe() {
        return this.owner.describeDependency(this.edge);
    }
}
