/*
 * Builds the Swing panel that hosts a LayeringCanvas. The canvas is the base of a layered pane,
 * with a content overlay at level 1, an optional hidden-content notice at level 2 and an optional
 * mode control at level 4, and the overlay controls are docked on the south and east edges. The
 * constructor links the panel back into the canvas, copies the canvas's key listeners onto the
 * panel and attaches a resize listener once every child is in place. refresh repaints at once and
 * then queues refreshLater on the event thread, which lays out the canvas again and syncs the
 * content overlay with whether the canvas has a model.
 */
package com.miretra.widgets.layering.view;

import com.miretra.widgets.canvas.overlay.CanvasResizeListener;
import com.miretra.widgets.canvas.overlay.ContentOverlay;
import com.miretra.widgets.canvas.overlay.HiddenContentNotice;
import com.miretra.widgets.canvas.overlay.OverlayControls;
import com.miretra.widgets.icons.IconFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Serves as the target of its own CanvasResizeListener and is registered on the canvas camera in
 * the constructor.
 */
public class LayeringPanel extends JPanel
    implements CanvasResizeListener.Target, PropertyChangeListener {

  /**
   * Package-private, so other classes in this package can reach the canvas and the content overlay
   * directly.
   */
  final LayeringCanvas view;
  final ContentOverlay contentPanel;
  public final CanvasResizeListener resizeListener;

  private OverlayControls controls;
  private com.miretra.widgets.layout.LayeredLayoutPane layoutPane;
  /**
   * Null when no icon factory was given or its notice image was null; every use below checks for
   * null first.
   */
  public final HiddenContentNotice hiddenNotice;

  /**
   * 
   * @param view View being displayed; must not be null
   * @param iconFactory may be null
   * @param modeControl may be null
   */
  public LayeringPanel(LayeringCanvas view, IconFactory iconFactory,
      JComponent modeControl) {
    this.setLayout(new BorderLayout());
    this.layoutPane = new com.miretra.widgets.layout.LayeredLayoutPane();
    this.add(this.layoutPane, BorderLayout.CENTER);

    this.view = view;
    view.getCamera().addPropertyChangeListener(this);
    setBackground(Color.WHITE);
    setBorder(BorderFactory.createEtchedBorder());

    // Key events that arrive while the panel has focus go to the same handlers as the canvas's; a
    // null listener array is tolerated.
    KeyListener[] kls = view.getKeyListeners();
    for (int i = 0; kls != null && i < kls.length; i++)
      addKeyListener(kls[i]);
    // Uses the canvas's configured resize policy, but is only added as a component listener at the
    // end of the constructor.
    this.resizeListener =
        new CanvasResizeListener(this.view, this,
            this.view.config.resizePolicy);
    this.contentPanel = new ContentOverlay(view);
    this.contentPanel.setView(view);
    this.view.setPanel(this);

    this.layoutPane.setBaseComponent(view);
    this.layoutPane.addOverlay(contentPanel, 1);

    ImageIcon notice = null;
    // Assigns and tests in one expression: the notice overlay exists only when a factory was given
    // and its 32x32 icon is not null, and it starts hidden until updateVisibility or
    // setNoticeShown changes that.
    if ((notice = iconFactory != null ? iconFactory.getIconDef("exclamation.png", 32, 32).getImageIcon() : null) != null) {
      hiddenNotice = new HiddenContentNotice(notice,
          "Some LSM content has been hidden by filter and/or slice commands");
      this.layoutPane.addOverlay(hiddenNotice, 2);
      hiddenNotice.setVisible(false);
    }
    else {
      hiddenNotice = null;
    }

    if (modeControl != null) {
      this.layoutPane.addOverlay(modeControl, 4);
    }

    this.controls = new OverlayControls();
    this.add(this.controls.getBottomComponent(), BorderLayout.SOUTH);
    this.add(this.controls.getRightComponent(), BorderLayout.EAST);

    // The controls live outside the layered pane; handing them to the content overlay lets it work
    // with them.
    this.contentPanel.setControls(this.controls);
    this.addComponentListener(this.resizeListener);
  }

  @Override
  public void propertyChange(PropertyChangeEvent ev) {
  }

  @Override
  public void update() {
    // Overlay state is refreshed first so that the visibility test below sees the current state;
    // repaint and relayout are queued only while the content overlay is shown.
    contentPanel.updateState();
    if (hiddenNotice != null)
      hiddenNotice.updateVisibility();
    if (contentPanel.isVisible()) {
      refresh();
    }
  }

  /** Lays the component over the canvas at the given level (above 4 is above the mode control). */
  protected void addOverlay(JComponent component, int level) {
    this.layoutPane.addOverlay(component, level);
  }

  public JComponent getContentPanel() {
    return contentPanel;
  }

  public void refresh() {
    this.view.repaint();
    this.revalidate();
    this.repaint();
    // Repaints happen now and layout runs after pending events; each call queues another runnable.
    refreshLater();
  }

  @Override
  protected void processComponentEvent(ComponentEvent e) {
    // Canvas bounds are recomputed before the normal dispatch, so component listeners such as the
    // resize listener see the updated bounds.
    view.updateBounds();
    super.processComponentEvent(e);
  }

  public void refreshLater() {
    SwingUtilities.invokeLater(new Runnable() {

      @Override
      public void run() {
        LayeringPanel.this.view.updateLayout();
        // Without a model the overlay's view is cleared instead of set, so the overlay stops
        // showing a canvas that has lost its model.
        if (LayeringPanel.this.view.getModel() != null)
          LayeringPanel.this.contentPanel.setView(LayeringPanel.this.view);
        else
          LayeringPanel.this.contentPanel.clearView();
        LayeringPanel.this.contentPanel.updateState();
        if (LayeringPanel.this.hiddenNotice != null) {
          LayeringPanel.this.hiddenNotice.updateVisibility();
        }
      }

    });
  }

  public void hideContent() {
    // Clears and hides the content overlay and turns the notice off; a later refreshLater calls
    // setView again if the canvas has a model.
    this.contentPanel.clearView();
    this.contentPanel.setVisible(false);
    if (this.hiddenNotice != null) {
      this.hiddenNotice.setNoticeShown(false);
    }
  }

}
