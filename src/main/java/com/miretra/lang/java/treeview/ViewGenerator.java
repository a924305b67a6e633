package com.miretra.lang.java.treeview;

import com.miretra.foundation.hiView.View;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.lang.java.xbase.BaseNode;
import com.miretra.lang.java.xbase.ClassNode;
import com.miretra.lang.java.xbase.JarNode;
import com.miretra.lang.java.xbase.ModuleNode;
import com.miretra.lang.java.xbase.PomNode;

import java.util.List;

/**
 * Generates a view for Java content. Two optimisations are observed here:
 * 
 * <ol>
 * <li>If refresh mode is set, then we reset the existing view
 *     rather than iterating down it
 * </li>
 * <li>Only the class nodes that end up directly under the root are collected,
 *     so at the end of the process we can pass that list down to the
 *     addChildren method rather than the entire tree.
 * </li>
 * </ol>
 */
class ViewGenerator {

  final View view;

  final LogicalViewBuilder owner;

  ViewGenerator(LogicalViewBuilder owner,  //
      final com.miretra.foundation.xb.XModel model, //
      View existingView, //
      com.miretra.util.progress.ProgressMonitor lcm) {

    this.owner = owner;

    //check if we have an existing view we can refresh
    boolean refreshing = model.isRefresh() && existingView != null;
    // The existing view is reused only when the model is in refresh mode and a view was passed in.
    // Otherwise a new View is built and nothing below is reset.
    view = refreshing ? existingView : new View(model, owner);

    //if we are refreshing, we reset the existing view rather than
    //iterating down it; nodes for removed source items are closed
    //as we meet them
    if (refreshing) {
      // Both resets run before the node loop, so every node added or removed below lands in the
      // reset view.
      view.root.reset();
      ViewNode.resetAll(view.root);
    }

    //now we can build anew...
    com.miretra.util.progress.CountedProgressStep lsb = new com.miretra.util.progress.CountedProgressStep(lcm, "Generating view", model.graph.getNodes().size());
    lcm.begin(lsb);

    List classes = new java.util.ArrayList();

    com.miretra.foundation.graph.NodeIterator iter = model.graph.nodeIterator();
    // Cancelling stops the loop early. The later steps still run, using only the classes collected
    // so far.
    while (iter.hasNext() && !lcm.isCancelled()) {
      com.miretra.foundation.graph.GraphNode entry = iter.next();
      com.miretra.foundation.xb.XNode xNode = (com.miretra.foundation.xb.XNode) entry.data;

      if (xNode.isRemoved()) {
        //the source item is gone, so close its node in the view being refreshed
        if (refreshing) {
          // Only a refreshed view can hold nodes for removed items, since a new view never added
          // them. getNode gives null when the entry has no node in this view.
          ViewNode node = view.getNode(entry);
          if (node != null)
            node.remove(false, view);
        }

      } else {

        //we need to skip this if its not changed in refresh mode
        if (refreshing && !xNode.isChanged()) {
          //do nothing
        } else if (xNode instanceof ModuleNode
            && owner.isExcluded(((ModuleNode) xNode).getModule())) {
          //skip
        } else {

          if (xNode instanceof BaseNode) {
            //its a member node - add it
            owner.addMemberNode(model.graph, view, entry, (BaseNode) xNode);

          } else if (xNode instanceof ClassNode) {

            ClassNode cNode = (ClassNode) xNode;
            ViewClassNode vcNode = owner.getOrCreateClass(model.graph, view, entry, cNode);

            //only classes directly under the root are passed to addChildren
            if (vcNode.getParent() == view.root) {
              classes.add(vcNode);
            }

          } else if (xNode instanceof com.miretra.lang.java.treeview.PackageNode) {
            //package node
            owner.getOrCreatePackage(view, model.graph, (com.miretra.lang.java.treeview.PackageNode) xNode);

          } else if (xNode instanceof JarNode) {
            JarNode jNode = (JarNode) xNode;
            owner.getOrCreateJar(view, jNode.getLabel(), jNode);

          } else if (xNode instanceof PomNode) {
          }

          // Only items handled in this branch advance the step. Removed, unchanged and excluded
          // items do not, so the count can end below the graph's node count.
          lcm.advance(lsb, true);
        }
      }
    }

    lcm.end(lsb);

    com.miretra.util.progress.ProgressStep jsb2 = new com.miretra.util.progress.ProgressStep(lcm, "Applying structure");
    lcm.begin(jsb2);

    // Only the root-level classes gathered above are passed here, not the whole tree.
    owner.addChildren(view, classes);

    lcm.end(jsb2);

    com.miretra.util.progress.ProgressStep jsb3 = new com.miretra.util.progress.ProgressStep(lcm, "Postprocessing");
    lcm.begin(jsb3);
    // Postprocessing starts from the root, so it covers the whole view and not just the changed
    // nodes.
    owner.refreshNode(view.root, view);

    lcm.end(jsb3);

  }
}
