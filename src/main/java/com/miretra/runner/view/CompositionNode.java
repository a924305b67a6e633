/*
 * Wraps a graph node whose data is a ModuleNode. Its compositeness, names, type name and minimum
 * count all come from that module and its descriptor.
 */
package com.miretra.runner.view;

import com.miretra.foundation.graph.GraphNode;
import com.miretra.foundation.hiView.GraphBackedNode;
import com.miretra.foundation.hiView.HiNode;
import com.miretra.license.runner.ModuleNode;

import java.util.Iterator;

public class CompositionNode extends GraphBackedNode {
   /**
    * Package-private, so only code in this package, such as CompositionView, creates these nodes.
    */
   CompositionNode(GraphNode graphNode) {
      super(graphNode);
   }

   public ModuleNode getParamDef() {
      return (ModuleNode)this.getGraphNode().data;
   }

   // An explicit setting wins; otherwise a module that contains another module.
   @Override
   public boolean isComposite() {
      // Example: with no flag set, a module-scope node with at least one module-scope child is
      // composite, while a module whose children are all non-modules is not.
      if(this.getParamDef().descriptor != null && this.getParamDef().descriptor.enabledFlag != null) {
         return this.getParamDef().descriptor.enabledFlag.booleanValue();
      } else {
         if(ModuleScopes.getInstance().moduleScope.contains(this)) {
            Iterator children = this.getChildren().iterator();

            while(children.hasNext()) {
               HiNode child = (HiNode)children.next();
               if(ModuleScopes.getInstance().moduleScope.contains(child)) {
                  return true;
               }
            }
         }

         return false;
      }
   }

   @Override
   public boolean canContain() {
      return true;
   }

   @Override
   public int getTypeCode() {
      return 27;
   }

   @Override
   public String getTypeName() {
      return this.getParamDef().getTypeName();
   }

   @Override
   public String getName(boolean qualified) {
      return this.getParamDef().describeShort(qualified);
   }

   @Override
   public String getDisplayName(boolean html) {
      return this.getParamDef().describeFull(html);
   }

   @Override
   public int getMinCount() {
      // Without a descriptor the inherited minimum applies; a descriptor built with no minimum
      // holds 1.
      return this.getParamDef().descriptor != null?this.getParamDef().descriptor.minValue:super.getMinCount();
   }
}
