/*
 * Holds the display settings of a layering view as plain fields with getters and setters, and
 * builds the default painter and the per-layer elements from them. The painter and each element
 * receive this options object itself rather than copies of single values. Subclasses inherit these
 * defaults and can override any of them.
 */
package com.miretra.widgets.layering.view;

import com.miretra.foundation.hiView.ImageRequest;
import com.miretra.foundation.layering.LayerElement;
import com.miretra.widgets.icons.IconFactory;
import com.miretra.widgets.layering.DefaultLayeringPainter;
import com.miretra.widgets.layering.LayeringElement;
import com.miretra.widgets.layering.LayeringLayer;
import com.miretra.widgets.layering.LayeringOptions;
import com.miretra.widgets.layering.LayeringPainter;

import javax.swing.Icon;

public abstract class AbstractLayeringOptions implements LayeringOptions {

  /**
   * Defaults: labels, legend, tooltips, fit-to-window, animation, editing, auto-scroll and
   * visibility start on; highlighting, selection, locking, text wrapping, dimming and freezing
   * start off.
   */
  private boolean showLabels = true;

  private boolean highlightSelection = false;

  private boolean showLegend = true;

  private boolean showTooltips = true;

  private boolean fitToWindow = true;

  private boolean animated = true;

  private boolean selectable = false;

  private boolean editable = true;

  private boolean locked = false;

  private boolean autoScroll = true;

  private boolean visible = true;

  /**
   * Starts at 2; setMaxDepth stores any int without a check, including zero or negative values, so
   * callers must keep it in the range the painter and elements expect.
   */
  private int maxDepth = 2;

  private boolean wrapText = false;

  private boolean dimmed = false;

  private boolean frozen = false;

  @Override
  public LayeringPainter createPainter() {
    // The painter gets this object so it can consult the current settings.
    return new DefaultLayeringPainter(
        this);
  }

  @Override
  public LayeringElement createElement(LayeringLayer layer) {
    // Every call builds a new element bound to this options object and the given layer; nothing is
    // cached, so two calls for the same layer give two distinct elements.
    return new DefaultLayeringElement(this, layer);
  }

  @Override
  public Icon getIcon(LayerElement content, ImageRequest req) {
    // Supplies no icon for any element or request, so callers must handle a null result unless a
    // subclass overrides this.
    return null;
  }

  @Override
  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  @Override
  public boolean isVisible() {
    return this.visible;
  }

  @Override
  public void setLocked(boolean locked) {
    this.locked = locked;
  }

  @Override
  public boolean isLocked() {
    return this.locked;
  }

  @Override
  public boolean isShowLabels() {
    return this.showLabels;
  }

  @Override
  public void setShowLabels(boolean showLabels) {
    this.showLabels = showLabels;
  }

  @Override
  public boolean isHighlightSelection() {
    return this.highlightSelection;
  }

  @Override
  public void setHighlightSelection(boolean highlightSelection) {
    this.highlightSelection = highlightSelection;
  }

  @Override
  public boolean isShowLegend() {
    return this.showLegend;
  }

  @Override
  public void setShowLegend(boolean showLegend) {
    this.showLegend = showLegend;
  }

  @Override
  public boolean isShowTooltips() {
    return this.showTooltips;
  }

  @Override
  public void setShowTooltips(boolean showTooltips) {
    this.showTooltips = showTooltips;
  }

  @Override
  public boolean isFitToWindow() {
    return this.fitToWindow;
  }

  @Override
  public boolean isNotFitToWindow() {
    // No separate field backs this; it is the negation of fitToWindow and so always tracks
    // setFitToWindow.
    return !this.fitToWindow;
  }

  @Override
  public void setFitToWindow(boolean fitToWindow) {
    this.fitToWindow = fitToWindow;
  }

  @Override
  public boolean isSelectable() {
    return this.selectable;
  }

  @Override
  public void setSelectable(boolean selectable) {
    this.selectable = selectable;
  }

  @Override
  public boolean isEditable() {
    return this.editable;
  }

  @Override
  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  @Override
  public boolean isAnimated() {
    return this.animated;
  }

  @Override
  public void setAnimated(boolean animated) {
    this.animated = animated;
  }

  @Override
  public void setMaxDepth(int maxDepth) {
    this.maxDepth = maxDepth;
  }

  @Override
  public int getMaxDepth() {
    return this.maxDepth;
  }

  @Override
  public void setWrapText(boolean wrapText) {
    this.wrapText = wrapText;
  }

  @Override
  public boolean isWrapText() {
    return this.wrapText;
  }

  @Override
  public void setDimmed(boolean dimmed) {
    this.dimmed = dimmed;
  }

  @Override
  public boolean isDimmed() {
    return this.dimmed;
  }

  @Override
  public boolean isFrozen() {
    return this.frozen;
  }

  @Override
  public void setFrozen(boolean frozen) {
    this.frozen = frozen;
  }

  /**
   * Null until setIconFactory is called, and getIconFactory returns it as it is, so callers must
   * handle null; being protected, it is also readable directly by subclasses.
   */
  protected IconFactory iconFactory = null;

  public void setIconFactory(IconFactory factory) {
    this.iconFactory = factory;
  }

  @Override
  public IconFactory getIconFactory() {
    return this.iconFactory;
  }

}
