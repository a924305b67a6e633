/*
 * Regroups the direct children of the view's top node into folder holders named after each
 * entity's package. Module-backed children are never moved, and those that are entities missing
 * from the graph are detached. Every other child is taken as an EntityNode. Its holder is resolved
 * below the base node the name strategy picks, being created with its parent holders when missing,
 * and the entity is then moved under it. Holders are made through FolderSelector, whose
 * folder-only flag is what MetaPackageBuilder looks for.
 */
package com.miretra.foundation.hiView.structure;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.NameStrategy;
import com.miretra.foundation.hiView.NodeSelector;

import java.util.ArrayList;
import java.util.List;

public class FolderBuilder extends NodeBuilder {

    private final String folderName;


    /**
     * @param scope the name strategy to apply.
     * @param folderName label of the folder holders; "folder" when null.
     */
    public FolderBuilder(NameStrategy scope, String folderName) {
        super(scope);
        // Fallback label that FolderSelector returns for every folder holder.
        this.folderName = folderName != null ? folderName : "folder";
    }

    @Override
    public void build(HiViewContext context) {
        buildFolders(context.getTopNode());
    }

    /**
     * Moves every direct entity child of the given node under the folder holder of its package.
     * @param node the parent of the original nodes.
     */
    @Override
    public void buildFolders(HiViewObject node) {
        CollabGraph model = node.getContext().model.graph;
        Object rootKey = scope.getRootKey();
        List<EntityNode> correctParents = new ArrayList<>();

        // Loops over a copy, because detach and moveUnder change the child list during the loop.
        for (HiViewObject target : new ArrayList<>(node.getChildren())) {
            if (target.isModuleBacked()) {
                // Drop module-backed entities that no longer exist in the graph.
                if (target.isEntity() && !target.getQualifiedName(false).equals("(unknown)") && model.getNode(target.getKey()) == null) {
                    target.detach();
                }
            } else {
                // The cast assumes each child that is not module-backed is an EntityNode; any
                // other kind throws ClassCastException.
                EntityNode entityNode = (EntityNode) target;
                correctParents.add(entityNode);
                String packageName = packageName(entityNode);
                // With separator ".", the qualified name a.b.C gives package a.b. A name without a
                // separator gives null, and the base node is returned unchanged. The key is the
                // strategy's root key if set, otherwise the entity itself.
                HiViewObject parent = resolveChildChecked(scope.getBaseNode(entityNode, packageName, rootKey), packageName, true, this, rootKey == null ? entityNode:rootKey, true);
                moveUnder(entityNode, parent);
            }
        }
    }

    @Override
    public NodeSelector newSelector(HiViewObject target, String remainder) {
        return new FolderSelector(target, remainder);
    }

    private class FolderSelector extends NodeSelector {

        FolderSelector(HiViewObject target, String remainder) {
            super(target, remainder, FolderBuilder.this.scope.getPrefix(), FolderBuilder.this.scope.getSeparator());
        }

        @Override
        public boolean isFolderOnly() {
            return true;
        }

        @Override
        public boolean isContainer() {
            return true;
        }

        @Override
        public String getLabel() {
            // The label given to the constructor, so all folder holders of one builder share it.
            return FolderBuilder.this.folderName;
        }

        @Override
        public String getKind() {
            return "folder";
        }

    }

}
