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

  /** The technology the model is built with: the language pack. */
  default ClientLanguagePack getTechnology() {
    return getLanguagePack();
  }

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

  /**
   * The part of this context of the given type (the metrics configuration, the navigator, the
   * presenter, the job runner or the language pack), or null when none is of that type.
   */
  default Object findHandler(Class type) {
    // The presenter is the context help's content, which a window without that windowlet cannot
    // give: it is asked for only when a presenter is asked for, and each part only when needed.
    java.util.List<java.util.function.Supplier<Object>> parts = java.util.List.of(this::getMetricsConfig, this::getNavigator,
        () -> Presenter.class.isAssignableFrom(type) ? getPresenter() : null, this::getJobRunner, this::getLanguagePack);
    for (java.util.function.Supplier<Object> part : parts) {
      Object value = part.get();
      if (type.isInstance(value))
        return value;
    }
    return null;
  }

  /** Makes the actions of popup menus (icons from the images on the class path). */
  default com.miretra.widgets.actions.ActionFactory getActionFactory() {
    return new com.miretra.widgets.actions.ActionFactory();
  }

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

  /** The model context the window works in: its language pack (labeler, rules, editors). */
  default ClientLanguagePack getContext() {
    return getLanguagePack();
  }

  /** The environment the window works in: its language pack, giving the language and the icons. */
  default ClientLanguagePack getEnvironment() {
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

  /** A monitor of the jobs the job runner of this context runs: it shows them on the status bar. */
  default com.miretra.widgets.progress.JobMonitor getJobMonitor() {
    com.miretra.widgets.progress.JobMonitor monitor = new com.miretra.widgets.progress.JobMonitor();
    getJobRunner().addJobListener(monitor);
    return monitor;
  }

  /** The settings the projects of this context are made with: those of its language pack (e.g. its transformations). */
  default ClientLanguagePack getProjectSettings() {
    return getLanguagePack();
  }

  /** The settings pages of the window; each is opened by the window action of its key (e.g. "src_cmdline_config"). */
  default SettingsPages getSettingsDialog() {
    return key -> () -> getActions().getAction(key).trigger();
  }

  /** The settings pages of a window, found by the key of the action that opens them. */
  interface SettingsPages {

    Page getPage(String key);

    /** A settings page that can be opened. */
    interface Page {
      void open();
    }
  }
}
