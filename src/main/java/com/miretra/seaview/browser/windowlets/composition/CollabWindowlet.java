package com.miretra.seaview.browser.windowlets.composition;

import com.miretra.foundation.hiView.ModelContext;
import com.miretra.foundation.hiView.ModelNode;
import com.miretra.seaview.browser.HiSelection;
import com.miretra.seaview.browser.NavigationEvent;
import com.miretra.seaview.browser.NavigationPolicy;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.ViewUpdate;
import com.miretra.seaview.browser.common.BasicHiSelection;
import com.miretra.seaview.browser.common.exclude.ExcludeMenuAction;
import com.miretra.seaview.browser.windowlets.NavigatorWindowlet;
import com.miretra.widgets.DiagramPanel;
import com.miretra.widgets.MouseHandler;
import com.miretra.widgets.NodeUtils;
import com.miretra.widgets.actions.ActionSpec;
import com.miretra.widgets.controls.PaddleController;
import com.miretra.widgets.menus.StandardMenuProvider;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

import org.jdom2.Element;

/**
 * Shows a two-tree composition panel, broadcasts its selection as navigation events, and is also
 * its own navigation policy.
 */
public class CollabWindowlet extends NavigatorWindowlet implements ChangeListener, NavigationPolicy {

  private final JPanel panel;

  private final CompositionPanel selector;

  /**
   * Index 0 paddles left (step -1), index 1 paddles right (step +1).
   */
  private final com.miretra.widgets.actions.ToolButton paddleButtons[] =
          new com.miretra.widgets.actions.ToolButton[2];
  private final com.miretra.widgets.actions.ToolButton flipButton;

  /**
   * Creates a CollabWindowlet
   *
   * @param browser a {@link com.miretra.seaview.browser.RegionalController} object.
   * @param element   a {@link org.jdom.Element} object.
   */
  public CollabWindowlet(RegionalController browser, Element element) {
    super(browser, element, true);

    selector = new CompositionPanel(this.browser);

    panel = new JPanel(new GridLayout(1, 1));
    panel.add(selector.getComponent());
    panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

    PaddleController paddles = selector.getPaddleController();
    // createPaddleButton adds each button to the tool bar, so these calls fix the order: left,
    // right, then flip.
    paddleButtons[0] = paddles.new PaddleButton(createPaddleButton("Paddle left", "paddle-left.gif"), -1);
    paddleButtons[1] = paddles.new PaddleButton(createPaddleButton("Paddle right", "paddle-right.gif"), 1);
    flipButton = paddles.new FlipButton(createPaddleButton("Flip", "rotate.gif"));

    // Separates the paddle and flip buttons from the tool buttons added next.
    toolBar.addSeparator();
    addToolButtons();

    // a separator follows the tool buttons when there is more than one
    if (toolButtons.getCount() > 1) toolBar.addSeparator();

    providers.addProvider(new StandardMenuProvider());
    providers.addProvider(new ExcludeMenuAction(browser));

    selector.addChangeListener(this);

    // One handler serves both trees and the diagram; it is attached to the selector's component.
    new SelectionMouseHandler().attachTo(selector.getComponent());

  }

  /**
   * Has the side effect of adding the action to the tool bar before returning it.
   */
  private ActionSpec createPaddleButton(String tip, String iconName) {

    ActionSpec button = browser.getUi().getActionFactory().createAction(tip, iconName);
    toolBar.add(button);
    return button;

  }

  /** {@inheritDoc} */
  public String getDefaultTitle() {
    return "Collaborations (" + desktop.getHierarchy().getName().toLowerCase() + " hierarchy)";
  }

  /** {@inheritDoc} */
  public Component getContent() {
    return panel;
  }

  /** {@inheritDoc} */
  @Override
  protected void updateTitle() {
    setTitle(getDefaultTitle());
  }

  /** {@inheritDoc} */
  @Override
  protected void onSelectionAdded(ModelContext mc) {
    selector.setTarget(mc);
  }

  /** {@inheritDoc} */
  @Override
  protected void onSelectionCleared(ModelContext mc) {
    selector.setTarget(null);
  }

  /** {@inheritDoc} */
  @Override
  protected void onRefresh(ModelContext mc, ViewUpdate vus) {
    selector.refresh();
    // The view is reset only for structural updates; other updates just refresh the current view.
    if (vus.isStructural()) selector.resetView();
  }

  /*--- navigation ---*/

  /**
   * Shows the nodes of a navigation event raised by another windowlet.
   *
   * @param event a {@link com.miretra.seaview.browser.NavigationEvent} object.
   */
  public void navigated(NavigationEvent event) {
    // Events this windowlet fired itself from stateChanged are not shown back in the selector.
    if (event.getSource() != this) {
      selector.showNodes(event.getPrimaryNode(), event.getSecondaryNode());
    }
  }

  /*--- ChangeListener interface ---*/

  /**
   * Broadcasts the current selection as a navigation event
   *
   * @param ce a {@link javax.swing.event.ChangeEvent} object.
   */
  public void stateChanged(ChangeEvent ce) {

    // Nothing is broadcast while there is no target. Tree 0 supplies the primary node, tree 1 the
    // secondary node.
    if (selector.getTarget() != null) {

      NavigationEvent navigationEvent =
              new NavigationEvent(
                      this,
                      selector.getTree((byte) 0).getSelectedNode(),
                      selector.getTree((byte) 1).getSelectedNode(),
                      selector.getSelection()
              );

      desktop.fireNavigation(navigationEvent);

      // The selection is cleared only after the event has been fired.
      clear();
    }
  }

  /**
   * <p>getSingleSelectedNode.</p>
   *
   * @return a {@link com.miretra.foundation.hiView.ModelNode} object.
   */
  public ModelNode getSingleSelectedNode() {
    return selector.getSingleSelectedNode();
  }

  /**
   * <p>getHiSelection.</p>
   *
   * @return a {@link com.miretra.seaview.browser.HiSelection} object.
   */
  @Override
  public HiSelection getHiSelection() {
    return BasicHiSelection.fromSelection(selector.getSelection());
  }

  /**
   * This is a "navigator", which means that it does not respond to general or
   * standard navigation events.
   *
   * @param mc a {@link com.miretra.foundation.hiView.ModelContext} object.
   * @return a {@link com.miretra.seaview.browser.NavigationEvent} object.
   */
  @Override
  public NavigationEvent getStandardInitialEventFor(ModelContext mc) {
    // Always null, as this windowlet takes no standard initial event.
    return null;
  }

  /**
   * <p>getEventToBroadcast.</p>
   *
   * @param inbound a {@link com.miretra.seaview.browser.NavigationEvent} object.
   * @param current a {@link com.miretra.seaview.browser.NavigationEvent} object.
   * @return a {@link com.miretra.seaview.browser.NavigationEvent} object.
   */
  public NavigationEvent getEventToBroadcast(NavigationEvent inbound,
                                             NavigationEvent current) {
    // Inbound events are broadcast unchanged.
    return inbound;
  }

  /**
   * <p>getEventToPush.</p>
   *
   * @param inbound a {@link com.miretra.seaview.browser.NavigationEvent} object.
   * @param current a {@link com.miretra.seaview.browser.NavigationEvent} object.
   * @return a {@link com.miretra.seaview.browser.NavigationEvent} object.
   */
  public NavigationEvent getEventToPush(NavigationEvent inbound,
                                        NavigationEvent current) {

    // Nodes are compared by identity. A new event, with a null item, is pushed when there is no
    // current event or either node differs; the same pair of nodes pushes nothing.
    if (current == null || inbound.getPrimaryNode() != current.getPrimaryNode() ||
            inbound.getSecondaryNode() != current.getSecondaryNode())
      return new NavigationEvent(inbound.getSource(),
              inbound.getPrimaryNode(), inbound.getSecondaryNode(), null);

    else
      return null;

  }

  /**
   * <p>canGoUpFrom.</p>
   *
   * @param enew a {@link com.miretra.seaview.browser.NavigationEvent} object.
   * @return a boolean.
   */
  public boolean canGoUpFrom(NavigationEvent enew) {
    // Going up is never possible here; goUpFrom does nothing.
    return false;
  }

  /**
   * <p>goUpFrom.</p>
   *
   * @param enew a {@link com.miretra.seaview.browser.NavigationEvent} object.
   */
  public void goUpFrom(NavigationEvent enew) {
  }

  /**
   * <p>canPerformExternal.</p>
   *
   * @param e a {@link com.miretra.seaview.browser.NavigationEvent} object.
   * @return a boolean.
   */
  public boolean canPerformExternal(NavigationEvent e) {

    // Allowed only when at least one node is present and no present node is virtual; for example,
    // a null primary with a non-virtual secondary gives true.
    ModelNode the_parent = e.getPrimaryNode();
    ModelNode the_child = e.getSecondaryNode();

    if (the_parent == null && the_child == null)
      return false;

    else if (the_parent != null && the_parent.isVirtual())
      return false;

    else if (the_child != null && the_child.isVirtual())
      return false;

    else
      return true;
  }

  /**
   * Clicks on a tree show the node under the pointer; presses and releases go to the popup handler
   * for the tree or diagram.
   */
  private class SelectionMouseHandler extends MouseHandler {

    private final com.miretra.widgets.popup.TreePopupHandler treeHandler;
    private final com.miretra.widgets.popup.PopupHandler panelHandler;

    SelectionMouseHandler() {

      getGoToProvider().setMode(57);
      treeHandler = new com.miretra.widgets.popup.TreePopupHandler(providers);

      panelHandler = selector.new PanelPopupHandler(
              providers);
    }

    @Override
    public void mouseClicked(MouseEvent e) {

      Object obj = null;
      // Any exception while finding the clicked path is ignored, so that click shows nothing.
      try {
        if (e.getSource() instanceof JTree) {
          TreePath tp = ((JTree) e.getSource()).getPathForLocation(e.getX(), e.getY());
          if (tp != null)
            obj = tp.getLastPathComponent();
        }
      } catch (Exception ex) {
      }

      if (obj != null) {
        ModelNode node = NodeUtils.toNode(obj);
        if (node != null) {
          showNode(node);
        }
      }

    }

    /**
     * Components other than a JTree or DiagramPanel get no popup handling.
     */
    private void dispatchMouse(MouseEvent e) {
      if (e.getComponent() instanceof JTree) {
        treeHandler.handleEvent(e);
      } else if (e.getComponent() instanceof DiagramPanel) {
        panelHandler.handleEvent(e);
      }
    }

    @Override
    public void mousePressed(MouseEvent e) {
      dispatchMouse(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      dispatchMouse(e);
    }

  }

}
