/*
 * Reuses the ClassHierarchy traversal to show method calls. Only edges that pass
 * GraphQueries.hasKind(edge, 5) are relevant. The target must be an entity whose kind is a method,
 * and availability is the same test, so its message is the invalid-target message.
 */
package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewModel;
import com.miretra.foundation.hiView.HiViewObject;

public class MethodCallGraphView extends ClassHierarchy {

    public MethodCallGraphView(HiViewModel model, HiViewObject element, int maxDepth) {
        super(model, element, maxDepth);
    }

    @Override
    protected boolean isRelevantEdge(Edge edge) {
        // Replaces the hierarchy's edge test, so only edges of this single kind are relevant.
        return GraphQueries.hasKind(edge, 5);
    }

    @Override
    public boolean isValidTarget() {
        // Non-entity elements fail before the cast, so the cast runs only on entities.
        return element.isEntity() &&
                GraphQueries.isMethod(((EntityNode) element).getKind());
    }

    @Override
    public String getInvalidTargetMessage() {
        return "Select a method to view its call graph";
    }

    /** Any method has a call graph, if only of itself: the class hierarchy's test of links is not its own. */
    @Override
    public boolean isAvailable() {
        return isValidTarget();
    }

    @Override
    public String getUnavailableMessage() {
        return getInvalidTargetMessage();
    }

}
