/*
 * Builds a view of a model through a ViewFactory and then places an action set on it. buildView
 * and buildViewWithSet both reach createView with no previous view, monitor or analysis.
 * createView disposes any old view, prepares and runs the factory, sets two flags and calls
 * placeView.
 */
package com.miretra.foundation.restructuring.chart;

import com.miretra.foundation.hiView.ImageRequest;
import com.miretra.foundation.hiView.ViewFactory;
import com.miretra.foundation.hiView.ViewSettings;
import com.miretra.foundation.metrics.Analysis;
import com.miretra.foundation.xb.Model;
import com.miretra.util.progress.ProgressMonitor;
import com.miretra.util.progress.SimpleProgressMonitor;

public class ViewBuilder {

  public static final ImageRequest buildView(Model model, ViewFactory viewBuilder, ViewSettings o) {

    return createView(model, null, viewBuilder, o, null, null, null);
  }

  public static final ImageRequest buildViewWithSet(Model model,
      ViewFactory viewBuilder, ActionSet set, ViewSettings o) {
    return createView(model, null, viewBuilder, o, null, set, null);
  }

  public static final ImageRequest createView(Model model, ImageRequest view,
      ViewFactory viewBuilder, ViewSettings o, ProgressMonitor monitorInterface,
      ActionSet set, Analysis analysis) {

    if (monitorInterface == null) {
      // A default monitor is titled from the factory name, so a factory named "Layers" gives
      // "Build layers view".
      monitorInterface = new SimpleProgressMonitor("Build " + viewBuilder.getName().toLowerCase() + " view", true, true);
    }

    if (view != null) {
      view.dispose();
    }

    viewBuilder.prepare(o);

    ImageRequest im = viewBuilder.build(model, view, monitorInterface, o);

    im.flags.set(3, true);
    im.flags.set(4, true);

    placeView(im, monitorInterface, set, analysis);

    return im;

  }

  /**
   * A set that has an owner is applied with the analysis when one is given, and otherwise rendered
   * through a copyFor(false, model name) copy. A null or unowned set is rendered through a
   * temporary set named "temp".
   */
  private static void placeView(ImageRequest view,
      ProgressMonitor monitor, ActionSet set, Analysis analysis) {

    if (set != null && set.getOwner() != null) {
      if (analysis != null) {
        set.apply(view, analysis, monitor);
      } else {
        renderSet(view, monitor, set.copyFor(false, view.model.getModelName()));
      }
    }

    // Without a usable set, render through a temporary one
    else {
      renderSet(view, monitor, new ActionSet("temp", view.getModel().getModelName()));
    }
  }

  private static void renderSet(ImageRequest view, ProgressMonitor monitor, ActionSet set) {

    // The view is attached to its model only after the set has been applied to it.
    set.applyTo(view, null, monitor, view.getModel().getSettings());

    view.getModel().attach(view);
  }

}
