/*
 * Keeps the restructure tool in step with the browser's current model: opening or closing a
 * project reloads the action set and restructure system from settings, while modifying or tagging
 * a project drops the restructure system. refresh marks the model dirty and redraws the views,
 * optionally clearing judgements, navigator focus and the judgement cache first.
 */
package com.miretra.seaview.browser;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.restructuring.tool.RestructureTool;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.browser.interaces.ModelListener;
import com.miretra.widgets.views.ViewConfig;

/**
 * Keeps the restructure tool in step with the current model.
 */
public class RestructureHandler extends RestructureTool implements ModelListener {

  private final BrowserController controller;

  public RestructureHandler(BrowserController controller) {
    super(null, controller.getBrowserContext().getLanguage().getRestructureConfig(), false);
    this.controller = controller;

    controller.addModelListener(this);
  }

  public void onProjectOpened(ModelLoader project) {
    onProjectClosed(project);
  }

  public void onProjectClosed(ModelLoader project) {

    // The action set comes from the project passed in but the restructure system from the
    // controller's current model; if either step throws, the system is left null.
    try {
      actionSet.setActionSetMod(project.getSettings().getActionSetMod());
      this.restructureSystem = controller.getCurrentModel().getSettings()
              .getRestructureSystem();
    } catch (Exception e) {
      this.restructureSystem = null;
    }
  }

  public void onProjectSaved(ModelLoader project) {
  }

  public void onComparisonChanged(ModelLoader project, Snapshot comparisonProject) {
  }

  public void onProjectRefreshed(ModelLoader project) {
  }

  public void onSelectionChanged(com.miretra.widgets.frames.FrameElement selection) {
  }

  public void onProjectModified(ModelLoader selectedProject) {
    onProjectTagged(selectedProject);
  }

  public void onProjectTagged(ModelLoader project) {
    this.restructureSystem = null;
  }

  public void contextChanged(HiViewContext context) {
    // Invalidates the judgements for affectedNodes, a field inherited from the tool.
    controller.getJudgements().invalidate(affectedNodes);
  }

  public void refresh(boolean clearDependents) {
    // Affected judgements are invalidated before the cache is cleared, and views refresh last so
    // they draw from the cleared state.
    controller.getCurrentModel().setDirty(true);

    if (clearDependents) {
      // clear all affected (dependent) judgements first
      controller.getJudgements().invalidate(controller.getJudgements().getAffected());
      controller.getNavigator().setFocusNode(null);
      controller.getNavigator().setSelectedNode(null);

      // clear cache
      controller.getJudgements().clearCache();
    }

    // then refresh the views
    controller.refreshViews();

  }

}
