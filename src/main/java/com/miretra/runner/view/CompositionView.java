/*
 * Builds a tree view of a flavor runner's model. Each module becomes a CompositionNode under its
 * parent module, and each extension becomes a node under the root. Folder grouping by the flavor's
 * module separator is then applied. build must run before createDecorator, because it sets the
 * flavor that createDecorator needs. build also resets the separator and the dependency rules,
 * which are static and so shared by every instance.
 */
package com.miretra.runner.view;

import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.GraphNode;
import com.miretra.foundation.graph.NodeIterator;
import com.miretra.foundation.hiView.BuildOptions;
import com.miretra.foundation.hiView.DependencyRules;
import com.miretra.foundation.hiView.FolderLabeler;
import com.miretra.foundation.hiView.GraphBackedNode;
import com.miretra.foundation.hiView.HiNode;
import com.miretra.foundation.hiView.HiView;
import com.miretra.foundation.hiView.NodeKey;
import com.miretra.foundation.dependency.ViewBuilder;
import com.miretra.foundation.hiView.ViewDecorator;
import com.miretra.foundation.hiView.views.ExtensionNode;
import com.miretra.foundation.hiView.views.FolderViewBuilder;
import com.miretra.foundation.xb.Extension;
import com.miretra.foundation.xb.XbModel;
import com.miretra.flavor.Flavor;
import com.miretra.license.runner.FlavorRunner;
import com.miretra.license.runner.ModuleNode;
import com.miretra.util.progress.ProgressMonitor;
import com.miretra.util.progress.ProgressTask;

public class CompositionView extends ViewBuilder {
   /**
    * Shared by all instances; each build replaces its rules with the current flavor's
    * dependencies.
    */
   private static final UsesFilter usesFilter = new UsesFilter();
   /**
    * Static, so getPathSeparator reports the separator of whichever flavor was built last, taken
    * from its module separator through a labeler.
    */
   private static char separator = 63;
   private Flavor flavor = null;

   @Override
   public String getName() {
      return "Composition";
   }

   @Override
   public DependencyRules getDependencyRules() {
      return usesFilter;
   }

   @Override
   public char getPathSeparator() {
      return separator;
   }

   @Override
   protected HiView build(XbModel model, HiView previous, ProgressMonitor monitor, BuildOptions options) {
      this.options = options;
      // The model's source must be a FlavorRunner, otherwise the cast throws ClassCastException.
      this.flavor = ((FlavorRunner)model.source).getFlavor();
      separator = (new CompositionView.CompositionLabeler(this.flavor, (HiNode)null)).getFolderSeparator();
      usesFilter.setRules(this.flavor.getDependencies());
      HiView view = new HiView(model, this);
      // The task counts every graph node, and progress advances once for each node, whether its
      // data is a module, an extension or anything else.
      ProgressTask task = new ProgressTask(monitor, "Populating model", model.graph.getNodes().size());
      monitor.begin(task);
      NodeIterator nodes = model.graph.nodeIterator();

      while(nodes.hasNext()) {
         GraphNode graphNode = nodes.next();
         if(graphNode.data instanceof ModuleNode) {
            this.ensureModule(view, graphNode);
         } else if(graphNode.data instanceof Extension) {
            this.ensureExtension(view, model.graph, (Extension)graphNode.data);
         }

         monitor.advance(task, true);
      }

      // A null scope makes the labeler place folders under the view's root.
      this.createDecorator((HiNode)null).apply(view);
      return view;
   }

   @Override
   public final ViewDecorator createDecorator(HiNode scope) {
      // Before any build the flavor is null, so this throws UnsupportedOperationException.
      if(this.flavor != null) {
         return new FolderViewBuilder(new CompositionView.CompositionLabeler(this.flavor, scope), this.flavor.getFolderName());
      } else {
         throw new UnsupportedOperationException();
      }
   }

   // Creates the node for a module, creating its parent modules first; hidden modules get none.
   private HiNode ensureModule(HiView view, GraphNode graphNode) {
      ModuleNode module = (ModuleNode)graphNode.data;
      if(module.isHidden()) {
         return null;
      } else {
         // An existing node is returned as it is, so a parent already created through another
         // child is not built twice.
         HiNode node = view.findNode(module.getKey(), false);
         if(node == null) {
            node = new CompositionNode(graphNode);
            Object parent;
            if(module.getParent() != null) {
               parent = graphNode.getGraph().getNode(module.getParent().getKey(), true);
               // Recursion creates ancestors first, so each child can be added below its parent;
               // when the parent is hidden, this returns null and the new node is attached
               // nowhere.
               parent = this.ensureModule(view, (GraphNode)parent);
            } else {
               parent = view.root;
            }

            if(parent != null) {
               ((HiNode)parent).addChild(node);
            }
         }

         return node;
      }
   }

   private ExtensionNode ensureExtension(HiView view, Graph graph, Extension extension) {
      ExtensionNode node = (ExtensionNode)view.getNode(extension.getKey());
      if(node == null) {
         // Each new extension goes straight under the root, with no module parent.
         node = new ExtensionNode(graph.getNode(extension.getKey(), true), (NodeKey)extension.getKey());
         view.root.addChild(node);
      }

      return node;
   }

   /**
    * Derives folders from node names, splitting on the flavor's module separator.
    */
   private class CompositionLabeler implements FolderLabeler {
      final Flavor nameParams;
      final HiNode scopeNode;

      CompositionLabeler(Flavor nameParams, HiNode scopeNode) {
         this.nameParams = nameParams;
         this.scopeNode = scopeNode;
      }

      @Override
      public int getOrder(Object item) {
         return 0;
      }

      // The part of the name before the last module separator, or null if there is none.
      @Override
      public String getFolderPath(GraphBackedNode node) {
         // Example: with separator '.', "a.b.c" lies in folder "a.b" and "c" lies in none.
         String name = node.getName(false);
         int lastIndex = name.lastIndexOf(this.nameParams.getModuleSeparator());
         return lastIndex == -1?null:name.substring(0, lastIndex);
      }

      @Override
      public String getRootFolderName() {
         return null;
      }

      @Override
      public char getFolderSeparator() {
         return this.nameParams.getModuleSeparator();
      }

      @Override
      public HiNode getFolderParent(GraphBackedNode node, String path, Object data) {
         // Every folder goes under the scope node when one is given, otherwise under the root of
         // the node's view.
         return this.scopeNode != null?this.scopeNode:node.getView().root;
      }

      @Override
      public Object getFolderData() {
         return null;
      }
   }
}
