/*
 * Dependency rules for the composition view that exclude no edge or node, are always directed and
 * have default type -1. Edge type, type name, label and weight come from inner rules that start as
 * DefaultRules and are replaced through setRules. Collapsibility is judged from the node itself,
 * not from the inner rules.
 */
package com.miretra.runner.view;

import com.miretra.foundation.graph.GraphEdge;
import com.miretra.foundation.graph.GraphNode;
import com.miretra.foundation.hiView.DependencyRules;
import com.miretra.foundation.hiView.GroupNode;
import com.miretra.foundation.hiView.HiNode;
import com.miretra.foundation.hiView.HiNodeIterator;

public class UsesFilter implements DependencyRules {
   private DependencyRules rules = new DefaultRules();

   /**
    * CompositionView passes the flavor's dependencies here on every build, replacing the defaults
    * and any earlier flavor's rules.
    */
   public void setRules(DependencyRules rules) {
      this.rules = rules;
   }

   @Override
   public boolean isIgnored(GraphEdge edge, int type) {
      return false;
   }

   @Override
   public boolean excludesSource(GraphNode node) {
      return false;
   }

   @Override
   public boolean excludesNode(GraphNode node) {
      return false;
   }

   @Override
   public boolean excludesTarget(GraphNode node) {
      return false;
   }

   @Override
   public int getEdgeType(GraphEdge edge) {
      return this.rules.getEdgeType(edge);
   }

   @Override
   public String getTypeName(int type) {
      return this.rules.getTypeName(type);
   }

   @Override
   public String getEdgeLabel(GraphEdge edge) {
      return this.rules.getEdgeLabel(edge);
   }

   @Override
   public int getEdgeWeight(GraphEdge edge) {
      return this.rules.getEdgeWeight(edge);
   }

   @Override
   public boolean isDirected() {
      return true;
   }

   @Override
   public int getDefaultType() {
      return -1;
   }

   @Override
   public boolean isCollapsible(HiNode node) {
      // Groups, GroupNode instances and composite nodes collapse; for a CompositionNode, composite
      // means an explicit enabled flag or a module that holds a module.
      return node.isGroup() || node instanceof GroupNode || node.isComposite();
   }

   @Override
   public boolean hasCollapsibleChild(HiNode node) {
      // Only direct children are checked, and only when the node can contain children and is
      // itself collapsible; a collapsible node none of whose children collapse returns false.
      if(node.canContain() && this.isCollapsible(node)) {
         HiNodeIterator children = node.childIterator();
         while(children.hasNext()) {
            if(this.isCollapsible(children.next())) {
               return true;
            }
         }
      }

      return false;
   }

   // Rules used until a flavor supplies its own: every edge is an "x-uses" dependency.
   private class DefaultRules implements DependencyRules {
      @Override
      public int getEdgeType(GraphEdge edge) {
         return 4;
      }

      @Override
      public String getTypeName(int type) {
         return "x-uses";
      }

      @Override
      public boolean isIgnored(GraphEdge edge, int type) {
         return false;
      }

      @Override
      public boolean excludesSource(GraphNode node) {
         return false;
      }

      @Override
      public String getEdgeLabel(GraphEdge edge) {
         return "x-uses";
      }

      @Override
      public int getEdgeWeight(GraphEdge edge) {
         // Every edge weighs the same under these rules, so weighted totals equal edge counts.
         return 1;
      }

      @Override
      public boolean excludesNode(GraphNode node) {
         return false;
      }

      @Override
      public boolean excludesTarget(GraphNode node) {
         return false;
      }

      @Override
      public boolean isDirected() {
         return true;
      }

      @Override
      public int getDefaultType() {
         return -1;
      }

      @Override
      public boolean isCollapsible(HiNode node) {
         // Same test as the outer filter's isCollapsible.
         return node.isGroup() || node instanceof GroupNode || node.isComposite();
      }

      @Override
      public boolean hasCollapsibleChild(HiNode node) {
         if(node.canContain() && this.isCollapsible(node)) {
            HiNodeIterator children = node.childIterator();
            while(children.hasNext()) {
               if(this.isCollapsible(children.next())) {
                  return true;
               }
            }
         }

         return false;
      }
   }
}
