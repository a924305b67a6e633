/*
 * Couples an ActionSetList with a rendered view and with the Analysis chosen at construction, and
 * reports on whichever set is applied. Each report method first checks hasActiveSet and returns
 * "No active set" when that fails. Otherwise it runs the onViewReady hook and delegates to the
 * applied set. buildPoints fills a ChartPanel with tangled and fat metrics and updates its
 * tooltip.
 */
package com.miretra.foundation.restructuring.chart;

import com.miretra.foundation.hiView.ImageRequest;
import com.miretra.foundation.hiView.ReportOptions;
import com.miretra.foundation.metrics.Analysis;
import com.miretra.foundation.metrics.AnalysisProvider;
import com.miretra.foundation.metrics.MetricPoint;
import com.miretra.foundation.restructuring.actions.RefactoringAction;

import java.text.NumberFormat;
import java.util.List;

/**
 * Associates a view with an action set.
 * 
 */
public class ActionSetView {

  /**
   * Fetched once from the provider using the post flag. It may be null, which buildPoints treats
   * as having no analysis.
   */
  protected final Analysis analysis;

  /**
   * the action set list.
   */
  protected ActionSetList actionSet;

  /**
   * view of set.
   */
  protected ImageRequest view;

  public ActionSetView(ActionSetList actionSet, AnalysisProvider jobs, boolean post) {
    this.actionSet = actionSet;
    this.analysis = jobs.getAnalysis(post);
  }

  public final ImageRequest getView() {
    return view;
  }

  public final void setView(ImageRequest view) {
    this.view = view;
  }

  public final ActionSetList getActionSet() {
    return actionSet;
  }

  public final Analysis getAnalysis() {
    return analysis;
  }

  public final boolean isViewActive() {
    return view != null && view.isActive();
  }

  /**
   * True only when a view is set and active, the list exists, and some set is applied. Callers
   * that pass this check can therefore rely on findAppliedSet() returning a set.
   */
  public final boolean hasActiveSet() {
    if (!isViewActive() || actionSet == null) {
      return false;
    }
    // if the set never applies then return false
    return actionSet.hasAppliedSet();

  }

  public final String describeAction(RefactoringAction action) {
    return describe(action, true, false);
  }

  public final String describeAll() {
    return describe(null, false, false);
  }

  public final String describeCurrent() {
    return describe(null, true, true);
  }

  public final String describeWith(ReportOptions options) {
    if (!this.hasActiveSet()) {
      return "No active set";
    }
    
    onViewReady(view);
    
    return actionSet.findAppliedSet().describe(view, analysis, options);
  }

  /**
   * Empty hook that runs after the check and before each report is built, for subclasses to
   * prepare the view.
   */
  protected void onViewReady(ImageRequest view) {

  }

  /**
   * With highlight false, a and includeOthers are ignored and all actions are described. With
   * highlight true, the current state is described when includeOthers is set, and otherwise only
   * the single action a.
   */
  private String describe(RefactoringAction a, boolean highlight, boolean includeOthers) {
    if (!this.hasActiveSet()) {
      return "No active set";
    }

    onViewReady(view);
    
    String report;

    if (highlight) {
      report = includeOthers
          ? actionSet.findAppliedSet().describeCurrent(view, analysis)
          : actionSet.findAppliedSet().describeAction(view, a, analysis);

    } else {
      report = actionSet.findAppliedSet().describeAll(view, analysis);
    }

    return report;
  }

  public final String getSummary() {
    if (!this.hasActiveSet()) {
      return "No active set";
    }

    onViewReady(view);

    return actionSet.findAppliedSet().getSummary(view);
  }

  public final String getDetails() {
    if (!this.hasActiveSet()) {
      return "No active set";
    }
    
    onViewReady(view);
    
    return actionSet.findAppliedSet().getDetails(view, analysis);
  }

  /**
   * Needs an enabled analysis and an applied, unmodified set. It then plots the set's initial
   * metrics (0, 0 when missing), one point per action that has metrics, and the set's current
   * metrics labelled "current", returning those current metrics. Otherwise it measures the view
   * directly and plots that as the only, initial point. It returns null when the analysis is
   * missing or disabled.
   */
  public MetricPoint buildPoints(ChartPanel chartPanel) {
    MetricPoint point = null;
    if (this.getAnalysis() != null && this.getAnalysis().isEnabled()) {
      final ActionSetList setList = this.getActionSet();
      if (setList.hasAppliedSet() && !setList.findAppliedSet().isModified()) {

        List<RefactoringAction> a = setList.findAppliedSet().getActions();

        chartPanel.clearPoints();

        MetricPoint initial = setList.findAppliedSet().getInitialMetrics();
        if (initial != null) {
          chartPanel.setInitialPoint(initial.getTangled(), initial.getFat());
        } else {
          chartPanel.setInitialPoint(0, 0);
        }

        for (RefactoringAction refactoring : a) {
          MetricPoint dataPoint = refactoring.getMetrics();
          if (dataPoint != null) {
            DataPoint d = new DataPoint(dataPoint.getTangled(), dataPoint.getFat(),
                refactoring.toString());
            chartPanel.addPoint(d);
          }

        }

        point = setList.findAppliedSet().getCurrentMetrics();
        if (point != null) {
          DataPoint d = new DataPoint(point.getTangled(), point.getFat(), "current");
          // contains compares tangled, fat and label, so only an identical "current" point is
          // skipped.
          if (!chartPanel.getPoints().contains(d)) {
            chartPanel.addPoint(d);
          }
        }

      } else {
        if (this.getAnalysis() != null) {
          chartPanel.clearPoints();
          point = this.getAnalysis().measure(this.view, null, true);
          if (point != null) {
            chartPanel.setInitialPoint(point.getTangled(), point.getFat());
          } else {
            chartPanel.setInitialPoint(0, 0);
          }
        }
      }

    }

    updateStatus(chartPanel, point);
    return point;
  }

  /**
   * Shows at most one decimal in the default locale: for example 12.34 and 40 become "12.3%
   * Tangled, 40% Fat". A null point clears the tooltip on the graph and on both axis labels.
   */
  private void updateStatus(ChartPanel p, MetricPoint point) {
    if (point != null) {
      StringBuffer b = new StringBuffer();
      NumberFormat f = NumberFormat.getInstance();
      f.setMaximumFractionDigits(1);
      b.append(f.format(point.getTangled()));
      b.append("% Tangled, ");
      b.append(f.format(point.getFat()));
      b.append("% Fat");
      p.setTooltipText(b.toString());
    } else {
      p.setTooltipText((String) null);
    }
  }

}
