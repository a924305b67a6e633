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


  /** How the items are shown (e.g. containers as modules): the display settings of the language pack. */
  default com.miretra.seaview.DisplayPreferences getPreferences() {
    return getLanguagePack().getSettings();
  }
}
