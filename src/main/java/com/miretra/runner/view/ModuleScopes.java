/*
 * Registers module, member and collaboration scopes for composition nodes on top of the design
 * scopes. The module rule reads the node's descriptor, and the member rule checks whether the
 * descriptor has a parent. The collaboration rule uses the visible flag when it is set and the
 * module rule otherwise. One shared instance holds them, and CompositionNode and MetricDefinitions
 * use it.
 */
package com.miretra.runner.view;

import com.miretra.foundation.hiView.HiNode;
import com.miretra.foundation.hiView.Scope;
import com.miretra.foundation.hiView.views.DesignScopes;
import com.miretra.foundation.layering.runtime.RuntimeNode;
import com.miretra.flavor.ParamDef;

public class ModuleScopes extends DesignScopes {
   public final Scope memberScope;
   public final Scope collaborationScope;
   public final Scope moduleScope;
   private static final ModuleScopes instance = new ModuleScopes();

   public static ModuleScopes getInstance() {
      return instance;
   }

   private ModuleScopes() {
      super("leaf package", "meta package");
      this.moduleScope = this.registerScope(new ModuleScopes.ModuleScope());
      this.memberScope = this.registerScope(new ModuleScopes.MemberScope());
      this.collaborationScope = this.registerScope(new ModuleScopes.CollaborationScope());
   }

   /**
    * Inherits the module rule and lets a descriptor's visible flag override it.
    */
   private static class CollaborationScope extends ModuleScopes.ModuleScope {
      private CollaborationScope() {
         super();
      }

      @Override
      public boolean contains(HiNode node) {
         if(node instanceof RuntimeNode) {
            // A runtime node is judged by the node it targets.
            node = ((RuntimeNode)node).getTarget();
         }

         if(node instanceof CompositionNode) {
            ParamDef descriptor = ((CompositionNode)node).getParamDef().descriptor;
            // A set visible flag decides alone, even for a node the module rule would reject;
            // without it, the module rule applies.
            if(descriptor.visibleFlag != null) {
               return descriptor.visibleFlag.booleanValue();
            }
         }

         return super.contains(node);
      }

      @Override
      public String getName() {
         return this.toString();
      }

      @Override
      public String toString() {
         return "collaboration";
      }
   }

   private static class MemberScope implements Scope {
      private MemberScope() {
      }

      @Override
      public boolean contains(HiNode node) {
         if(node instanceof CompositionNode) {
            // Any node whose descriptor has a parent is a member; nodes of other kinds never are.
            return ((CompositionNode)node).getParamDef().descriptor.parent != null;
         } else {
            return false;
         }
      }

      @Override
      public String getName() {
         return this.toString();
      }

      @Override
      public String toString() {
         return "member";
      }
   }

   private static class ModuleScope implements Scope {
      private ModuleScope() {
      }

      @Override
      public boolean contains(HiNode node) {
         if(node instanceof CompositionNode) {
            ParamDef descriptor = ((CompositionNode)node).getParamDef().descriptor;
            // A node without a descriptor, a root descriptor, or any descriptor whose default value
            // is "module", is a module.
            return descriptor == null || descriptor.parent == null || "module".equals(descriptor.defaultValue);
         } else {
            return false;
         }
      }

      @Override
      public String getName() {
         return this.toString();
      }

      @Override
      public String toString() {
         return "module";
      }
   }
}
