package com.miretra.seaview.browser.interaces;

import com.miretra.seaview.metrics.config.MetricsConfig;
import com.miretra.widgets.frames.FrameElement;
import com.miretra.widgets.frames.FrameSettings;
import com.miretra.widgets.panels.PanelHolder;

/**
 * MainWindow and PerspectiveBar reach the language pack, navigator and toolbar only through this
 * context.
 */
public interface ClientContext {
  public ClientLanguagePack getLanguagePack();

  public Presenter getPresenter();

  /**
   * MainWindow casts this result to WindowActions, so a context used with MainWindow must return
   * one or construction fails.
   */
  public WindowManager getNavigator();

  public FrameSettings getSettings();

  public FrameElement findElement(String fullName);

  public void selectElement(FrameElement e);

  public PanelHolder getToolbar();

  public MetricsConfig getMetricsConfig();

  public Class getHandlerClass();

  /** Runs the long jobs of the window (view builds, layering updates) and tells their listeners. */
  public com.miretra.seaview.browser.JobRunner getJobRunner();

  /** The view (frame) of the given id, or null when there is none or it is not a view. */
  default com.miretra.widgets.views.ViewConfig findView(String id) {
    FrameElement e = findElement(id);
    return e instanceof com.miretra.widgets.views.ViewConfig ? (com.miretra.widgets.views.ViewConfig) e : null;
  }

  /** Brings the view to the front (selects its frame). */
  default void showView(com.miretra.widgets.views.ViewConfig view) {
    selectElement(view);
  }

  /** Same as {@link #findView(String)}: the view a perspective names. */
  default com.miretra.widgets.views.ViewConfig getViewConfig(String id) {
    return findView(id);
  }

  /** Same as {@link #showView(com.miretra.widgets.views.ViewConfig)}. */
  default void show(com.miretra.widgets.views.ViewConfig view) {
    showView(view);
  }

  /** Same as {@link #getLanguagePack()}. */
  default ClientLanguagePack getLanguage() {
    return getLanguagePack();
  }

  /** The actions of the window by key; the navigator (WindowActions) registers them. */
  default ActionProvider getActions() {
    return (ActionProvider) getNavigator();
  }


  /** How the items are shown (e.g. containers as modules): the display settings of the language pack. */
  default com.miretra.seaview.DisplayPreferences getPreferences() {
    return getLanguagePack().getSettings();
  }
}
