/*
 * Defines the metric set for module views over ModuleScopes. It relabels the Gnlc metric as
 * Tangled, adds a CC metric computed by SizeMetric at leaf scope, and wraps CC in a composite Fat
 * metric. It also defines thresholds named Tanglicity and Fat. One instance is built when the
 * class loads.
 */
package com.miretra.runner.view;

import com.miretra.foundation.hiView.MetricDef;
import com.miretra.foundation.metrics.CompositeMetric;
import com.miretra.foundation.metrics.Metric;
import com.miretra.foundation.metrics.MetricSet;
import com.miretra.foundation.metrics.ThresholdSet;

public class MetricDefinitions extends MetricSet {
   private static final MetricDefinitions instance = new MetricDefinitions();

   public static MetricDefinitions getInstance() {
      return instance;
   }

   private MetricDefinitions() {
      // Building the singleton also initialises the ModuleScopes singleton, which the super call
      // needs.
      super(ModuleScopes.getInstance());
      MetricDef tangled = this.getMetric("Gnlc");
      tangled.setLabel("Tangled");
      tangled.setDescription("Measure of the degree to which an item contains tangled dependencies");
      Metric edges = (Metric)this.getMetric("Gedges");
      Metric complexity = this.addMetric("CC", ModuleScopes.LEAF, new SizeMetric());
      CompositeMetric fat = new CompositeMetric("Fat", new Metric[]{complexity});
      fat.setDescription("Measure of the (compositional/cyclomatic) complexity of an item");
      this.addDefinition(tangled);
      this.addDefinition(fat);
   }

   @Override
   protected void defineThresholds(ThresholdSet thresholds) {
      this.addThreshold(thresholds, "Tanglicity", ModuleScopes.getInstance().designScope, 100, 0.0D);
      // Fat uses the same threshold, 120, at both the design and the module scope.
      this.addThreshold(thresholds, "Fat", ModuleScopes.getInstance().designScope, 100, 120.0D);
      this.addThreshold(thresholds, "Fat", ModuleScopes.getInstance().moduleScope, 100, 120.0D);
   }
}
