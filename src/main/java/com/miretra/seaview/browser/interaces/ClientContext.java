package com.miretra.seaview.browser.interaces;

import com.miretra.seaview.metrics.config.MetricsConfig;
import com.miretra.widgets.frames.FrameElement;
import com.miretra.widgets.frames.FrameSettings;
import com.miretra.widgets.window.ToolbarManager;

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
  public Navigator getNavigator();

  public FrameSettings getSettings();

  public FrameElement findElement(String fullName);

  public void selectElement(FrameElement e);

  public ToolbarManager getToolbar();

  public MetricsConfig getMetricsConfig();

  public Class getHandlerClass();

}
