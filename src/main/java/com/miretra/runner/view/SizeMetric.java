package com.miretra.runner.view;

import com.miretra.foundation.hiView.HiNode;
import com.miretra.foundation.metrics.MetricFunction;
import com.miretra.flavor.ParamDef;
import com.miretra.license.runner.ModuleNode;

public class SizeMetric implements MetricFunction {
   // A configured maximum for the module, else the number of items in the node.
   @Override
   public Number compute(HiNode node) {
      if(node instanceof CompositionNode) {
         ModuleNode module = (ModuleNode)((CompositionNode)node).getGraphNode().data;
         ParamDef descriptor = module.descriptor;
         // -1 is ParamDef's default for no maximum. Any other value, including 0, replaces the
         // item count.
         if(descriptor.maxValue != -1) {
            return new Integer(descriptor.maxValue);
         }
      }

      // For example, a node holding 5 items measures 5.
      return new Integer(node.getContent().getItems().size());
   }
}
