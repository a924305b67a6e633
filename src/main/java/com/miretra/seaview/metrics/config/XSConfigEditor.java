/*
 * Base for actions that work on a ConfigSet. It shares the set's metric list and table, registers
 * itself as a change listener on the set, and sets its enabled state from the subclass's
 * isConfigured, once at construction and again on every change event.
 */
package com.miretra.seaview.metrics.config;

import com.miretra.widgets.actions.ActionContext;
import com.miretra.widgets.actions.BoundActionHandler;
import com.miretra.widgets.titles.TitleInfo;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <p>Title: XSConfigEditor</p>
 * <p>Description: Base for actions on an XS configuration set; the action is
 * enabled while {@link #isConfigured()} holds.</p>
 */
public abstract class XSConfigEditor extends BoundActionHandler implements ChangeListener {

	protected final TitleInfo title = 
    new TitleInfo("XS Configurator", null);

  protected final ConfigSet configSet;
  protected final MetricList metrics;
  protected final XSConfigTable table;
  
  public XSConfigEditor (ActionContext parent, ConfigSet cset) {
    super (parent);
    this.configSet = cset;
    metrics = cset.metrics;
    table = cset.table;
    this.configSet.addChangeListener (this);
    this.setEnabled2(isConfigured());
  }
 
  @Override
  public void stateChanged(ChangeEvent e) {
    setEnabled2 (isConfigured());
  }
  
  /**
   * This is first called from the base constructor, before any subclass field initialisers have
   * run, so implementations must not depend on them.
   */
  protected abstract boolean isConfigured ();

}
