package com.miretra.foundation.hiView.structure;

import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.HolderNode;
import com.miretra.foundation.hiView.NameStrategy;
import com.miretra.foundation.hiView.NodeResolver;
import com.miretra.foundation.hiView.NodeSelector;
import com.miretra.foundation.xb.SourceElement;

import java.util.ArrayList;

/**
 * Base class and utilities for structural transformations of view trees.
 */
public abstract class NodeBuilder implements NodeResolver, NodeSelectorFactory {

    /**
     * The name strategy to apply.
     */
    protected final NameStrategy scope;

    /**
     * Constructor.
     * @param scope the name strategy to apply; a default one is used when null.
     */
    public NodeBuilder(NameStrategy scope) {
        // scope is never null after construction.
        this.scope = scope != null ? scope : new DefaultNameStrategy();
    }

    // ------ Implementation of NodeResolver ------

    @Override
    public final NameStrategy getScope() {
        return scope;
    }

    // ------ Utility methods for subclasses ------

    protected final String packageName(EntityNode node) {

        String result;

        SourceElement ei = node.getElement();

        if (ei != null) {
            String content = isQualified() ? ei.getQualifiedName() : ei.getName();
            // With separator "." the name "a.b.C" yields "a.b"; a name without the separator
            // yields null.
            int sepPoint = content.lastIndexOf(scope.getSeparator());
            result = sepPoint == -1 ? null : content.substring(0, sepPoint);
        } else {
            // Without a source element, the name strategy supplies the package name.
            result = scope.getPackageName(node);
        }

        return result;

    }

    /**
     * Subclasses return false to split the simple name instead of the qualified one.
     */
    protected boolean isQualified() {
        return true;
    }

    /**
     * Resolves the holder node for the given name below the basis node, creating it if needed.
     * @param node the basis node.
     * @param remainder name of the target holder.
     * @param create whether missing parent holders should be created as well.
     * @param factory The selector factory to use.
     * @param key Key passed to the name strategy.
     * @return the resolved node.
     */
    protected HiViewObject resolveChild(HiViewObject node, String remainder,
                                        boolean create, NodeSelectorFactory factory, Object key) {
        return resolveChildChecked(node, remainder, create, factory, key, true);
    }

    protected HiViewObject resolveChildChecked(HiViewObject node, String remainder,
                                               boolean create, NodeSelectorFactory factory, Object key,
                                               boolean checked) {

        HiViewObject result = node;
        HiViewContext context = result.getContext();

        if (remainder != null) {
            NodeSelector selector = factory.newSelector(node, remainder);
            // A top-level name at depth 1 resolves to the basis node itself when checked
            if (!checked || selector.getParentName() != null || scope.getDepth(key) != 1) {
                HolderNode holder = (HolderNode) context.findHolder(selector);

                if (holder == null) {
                    // A missing holder is created. With create, its parent chain is resolved
                    // recursively from getParentName(), e.g. "a.b.c" first ensures "a.b" and then
                    // "a". The recursion ends at a null name, which returns node.
                    holder = newHolder(selector);
                    HiViewObject parent = create ? resolveChildChecked(node, selector.getParentName(), true,
                            factory, key, checked) : node;
                    parent.addChild(holder);
                }

                result = holder;
            }
        }

        return result;

    }

    protected HolderNode newHolder(NodeSelector selector) {
        return new HolderNode(selector);
    }

    /**
     * Moves the given node under the new parent.
     * @param node the node to move.
     * @param newParent the node's new parent.
     */
    protected final void moveUnder(HiViewObject node, HiViewObject newParent) {
        // This is a no-op when node is already a direct child of newParent or is newParent itself.
        if (node != newParent && node.getParent() != newParent) {
            node.detach();
            newParent.addChild(node);
        }
    }

    /**
     * Returns the only child of the given node if that child is a holder node.
     * @param holder the node to inspect.
     * @return The enclosed holder, or null.
     */
    protected final HolderNode asHolder(HiViewObject holder) {

        HolderNode result = null;

        // Exactly one child is required; zero or several children give null.
        if (holder.getChildCount() == 1) {
            Object o = holder.getChildren().get(0);
            if (o instanceof HolderNode) {
                result = (HolderNode) o;
            }
        }

        return result;

    }

    /**
     * Walks the nodes below the given node and collapses holder nodes whose only child is a holder.
     * @param node the node to process.
     */
    protected final void visitChildren(HiViewObject node) {
        // Iterates over a copy because visitNode detaches and moves children during the loop.
        for (HiViewObject child : new ArrayList<HiViewObject>(node.getChildren())) {
            if (child.isCollapsible()) {
                visitNode(child);
            } else {
                visitChildren(child);
            }
        }
    }

    private void visitNode(HiViewObject node) {

        // Collapses a chain of holders, each the only child of the one above, into its innermost
        // holder.
        boolean processed = false;

        // check to see if we can solve this node by looking at its only child, if any.
        if (node instanceof HolderNode) {
            HolderNode holder = asHolder(node);
            if (holder != null) {
                // The inner holder takes over from node before replacing it.
                holder.inheritFrom(node);
                // node's parent is read here, before node is detached.
                moveUnder(holder, node.getParent());
                node.detach();
                // Repeats on the moved holder so chains longer than two collapse fully.
                visitNode(holder);
                processed = true;
            }
        }

        if (!processed) {
            visitChildren(node);
        }

    }

}
