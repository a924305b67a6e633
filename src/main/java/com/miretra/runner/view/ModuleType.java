/*
 * An item type labelled Module that describes composition nodes by their qualified path name.
 */
package com.miretra.runner.view;

import com.miretra.foundation.hiView.ItemType;
import com.miretra.util.base.Item;

public class ModuleType extends ItemType {
   private String separatorText = "?";

   @Override
   public String getTypeId() {
      return "module";
   }

   @Override
   public String getTypeLabel() {
      return "Module";
   }

   @Override
   public String getSeparatorText() {
      return this.separatorText;
   }

   @Override
   public void setSeparatorText(String text) {
      // A null text is ignored, so the default "?" stays.
      if(text != null) {
         this.separatorText = text;
      }

   }

   @Override
   protected String describe(Item item) {
      if(item instanceof CompositionNode) {
         CompositionNode node = (CompositionNode)item;
         // Describing a node first copies its view builder's path separator into this type, so the
         // separator text follows the last node described.
         this.setSeparatorText(node.getView().builder.getPathSeparator() + "");
         return node.getPathName(true);
      } else {
         return null;
      }
   }
}
