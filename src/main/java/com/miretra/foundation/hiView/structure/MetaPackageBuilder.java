/*
 * Runs the base build, then replaces each holder whose only child is a folder-only holder by that
 * child, and finally collapses chains of single-holder holders with visitChildren. Both steps
 * follow super.build, so they work on the tree it produced. The candidates are gathered in a first
 * walk and changed afterwards. Nodes placed through attach land under holders made by
 * MetaPackageSelector, which is not folder-only, so those holders are never taken as candidates.
 */
package com.miretra.foundation.hiView.structure;

import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.HolderNode;
import com.miretra.foundation.hiView.NameStrategy;
import com.miretra.foundation.hiView.NodeIterator;
import com.miretra.foundation.hiView.NodeSelector;

import java.util.ArrayList;
import java.util.List;

public class MetaPackageBuilder extends BaseBuilder {

    private final NodeSelectorFactory selector;
    private final String label;

    public MetaPackageBuilder(NameStrategy scope) {
        this(scope, null, null, null);
    }

    private MetaPackageBuilder(NameStrategy scope, String topLabelPrefix, String bottomLabelPrefix, String label) {
        super(scope, topLabelPrefix, bottomLabelPrefix);
        // Default label shown on every meta-package holder.
        this.label = label != null ? label : "meta-package";
        // One factory is shared by all calls to attach, so every holder they create is a
        // MetaPackageSelector holder.
        selector = new NodeSelectorFactory() {

            @Override
            public NodeSelector newSelector(HiViewObject target, String remainder) {
                return new MetaPackageSelector(target, remainder);
            }

        };

    }

    @Override
    public void build(HiViewContext context) {
        super.build(context);
        addMetaPackages(context);
        visitChildren(context.root);
    }

    @Override
    protected void attach(HiViewObject node, HiViewObject bottom, Object bottomNodeParentScopeKey) {
        // The holder is named after the node's own label, with create set to true. When
        // resolveChild returns bottom itself, the node moves under bottom; if it already sits
        // there, moveUnder does nothing.
        HiViewObject parent = resolveChild(bottom, node.getLabel(false), true, selector, bottomNodeParentScopeKey);
        moveUnder(node, parent);
    }

    @Override
    protected boolean isFolder() {
        return false;
    }

    public MetaPackageSelector createSelector(HiViewObject target, String remainder) {
        return new MetaPackageSelector(target, remainder);
    }

    public class MetaPackageSelector extends NodeSelector {

        MetaPackageSelector(HiViewObject target, String remainder) {
            super(target, remainder, MetaPackageBuilder.this.scope.getPrefix(), MetaPackageBuilder.this.scope.getSeparator());
        }

        @Override
        public boolean isFolderOnly() {
            // Returning false keeps collectCandidates from treating wrappers of these holders as
            // candidates.
            return false;
        }

        @Override
        public boolean isContainer() {
            return true;
        }

        @Override
        public String getLabel() {
            return MetaPackageBuilder.this.label;
        }

        @Override
        public String getKind() {
            return "meta-package";
        }

    }

    protected void addMetaPackages(HiViewContext context) {

        // Filled before any change is made, so the moves below cannot disturb the walk.
        List<HiViewObject> colHolders = new ArrayList<HiViewObject>();

        collectCandidates(context.root, colHolders);

        for (HiViewObject hv : colHolders) {
            HolderNode holder = asHolder(hv);
            // The inner folder holder takes the outer holder's place under the same parent. hv is
            // detached only after this, because its parent is read here.
            moveUnder(holder, hv.getParent());
            holder.update();
            hv.detach();
        }

    }

    private void collectCandidates(HiViewObject node, List<HiViewObject> colHolders) {

        HolderNode holder = null;

        if (node instanceof HolderNode) {
            holder = asHolder(node);
            // The outer holder is collected and its subtree is not searched, so nested candidates
            // below it are not gathered in this pass.
            if (holder != null && holder.getSelector().isFolderOnly()) {
                // A holder wrapping a folder holder is collected and not descended into.
                colHolders.add(node);
                return;
            }
        }

        NodeIterator it = node.childIterator();
        while (it.hasNext()) {

            HiViewObject v = it.next();

            // Entities that are not module-backed are skipped along with their subtrees, while
            // non-entity children are always searched.
            if (v.isEntity()) {

                EntityNode entityNode = (EntityNode) v;

                // Only descend into module-backed entities.
                if (entityNode.isModuleBacked()) {
                    collectCandidates(v, colHolders);
                }
            } else {
                collectCandidates(v, colHolders);
            }
        }

    }

}
