/*
 * Builds a "Go" submenu of go-to actions for the node under the mouse, each leading to another
 * view of the perspective. There are six entries, each with one bit flag from 1 to 32. populate
 * calls addGoToItems, which picks the entries that fit the node and lets each GoToEntry.addTo
 * check the enabled mask and create its action. An action is enabled only when its target view
 * config resolves and that region's navigator can navigate the event. When run, GoToAction maps
 * the event's nodes into the target's hierarchy, then either parks the event as pending state and
 * shows the target view, or broadcasts the navigation to the target region when it is already
 * active.
 */
package com.miretra.seaview.browser.common;

import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.NodeIndex;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.PendingState;
import com.miretra.seaview.browser.RegionalViewConfig;
import com.miretra.widgets.actions.ActionHandler;
import com.miretra.widgets.actions.ContextAction;
import com.miretra.widgets.popup.PopupContributor;
import com.miretra.widgets.popup.PopupEvent;

import java.text.MessageFormat;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * Adds 'go-to' items to the popup menu
 */
public class GoToMenuBuilder implements PopupContributor {

  private final BrowserController controller;

  /**
   * Slot order matters: addGoToItems picks each entry by its index, and findAction scans in this
   * order.
   */
  private final GoToEntry[] entries = new GoToEntry[6];

  /**
   * 63 is 1|2|4|8|16|32, so every entry is enabled until setEnabledMask narrows it.
   */
  private int enabledMask = 63;

  public GoToMenuBuilder(BrowserController controller) {

    this.controller = controller;

    entries[0] = new GoToEntry(1, new MessageFormat("Go to composition of \"{0}\""),
        "go-comp.gif", "composition");
    entries[1] = new GoToEntry(2, new MessageFormat("Go to suppliers of \"{0}\""),
        "go-collab.gif", "collaboration");
    entries[2] = new GoToEntry(4, new MessageFormat("Go to consumers of \"{0}\""),
        "go-collab.gif", "collaboration");
    entries[3] = new GoToEntry(8, new MessageFormat("Go to callgraph of \"{0}\""), "go-method.gif",
        "callgraph");
    entries[4] = new GoToEntry(16, new MessageFormat("Go to class hierarchy of \"{0}\""),
        "go-class.gif", "classhierarchy");
    entries[5] = new GoToEntry(32, new MessageFormat("Go to levelized structure map of \"{0}\""),
        "tracker.gif", "codemap");

  }

  /**
   * Sets the enabled mask to some subset of the entry flags 1|2|4|8|16|32
   */
  public void setEnabledMask(int mask) {
    this.enabledMask = mask;
  }

  /**
   * Returns a new ContextAction for go-to of the specified type. This does
   * not verify that the action is by any means meaningful.
   */
  public ContextAction findAction(int flag, HiViewObject node, BrowserEvent event) {

    // Returns the first entry whose bit overlaps flag. For example, flag 6 (2|4) matches
    // entries[1] (mask 2) first and gives a "suppliers" action, so the consumers entry is never
    // reached. The enabled mask is not consulted here.
    for (int i = 0; i < entries.length; i++)
      if ((entries[i].mask & flag) != 0)
        return entries[i].createAction(node, event);

    // Reached when no entry's bit overlaps flag, e.g. for 0 or 64.
    return null;

  }

  private class GoToEntry {

    final int mask;

    final MessageFormat labelFormat;

    final String iconName, targetName;

    /**
     * Looked up lazily on the first createAction and then cached for this entry.
     */
    RegionalViewConfig target;

    GoToEntry(int flag, MessageFormat labelFormat, String iconName, String targetID) {
      this.mask = flag;
      this.labelFormat = labelFormat;
      this.iconName = iconName;
      this.targetName = targetID;
    }

    ContextAction createAction(HiViewObject node, BrowserEvent event) {

      Object[] args = { node.getShortName(false) };

      ContextAction action = controller.getApplication().getActionFactory().create(
          labelFormat.format(args), iconName);

      action.setHint(null);

      // While the target is still null, each new action repeats the lookup, so a view config that
      // turns up later is picked up.
      if (target == null)
        resolveTarget();

      // Disabled when the target view is missing, when there is no event, or when the target's
      // navigator refuses this event.
      action.setEnabled(target != null && event != null
          && target.getRegion().getNavigator().canNavigate(event));

      // Only enabled actions get a handler, so GoToAction can rely on a non-null target and event.
      if (action.isEnabled())
        action.setHandler(new GoToAction(target, event));

      return action;

    }

    boolean addTo(JMenu menu, HiViewObject node, BrowserEvent event) {

      // An entry whose bit is cleared in enabledMask adds nothing. A disabled action is also left
      // out, so the menu only ever holds usable items.
      if ((enabledMask & mask) != 0) {
        ContextAction action = createAction(node, event);
        if (action.isEnabled()) {
          menu.add(action);
          return true;
        }
      }

      return false;

    }

    void resolveTarget() {

      try {
        // Any failure, including a ClassCastException when the config is not regional, leaves
        // target null and the entry disabled.
        this.target = (RegionalViewConfig) controller.getPerspective().getViewConfig(targetName);
      }
      catch (Exception exc) {
      }

    }

  }

  /**
   * Action to perform the 'go-to'
   */
  private class GoToAction extends ActionHandler {

    final RegionalViewConfig target;

    private BrowserEvent event;

    GoToAction(RegionalViewConfig target, BrowserEvent event) {
      this.target = target;
      this.event = event;
    }

    @Override
    public void perform(Action action) {

      // Both nodes are mapped into the target region's hierarchy, because the event may come from
      // a different hierarchy.
      HiViewObject originalNode = resolve(event.getFirstNode());
      HiViewObject extraNode = resolve(event.getSecondNode());

      // Nothing to navigate to when neither node exists in the target hierarchy.
      if (originalNode == null && extraNode == null)
        return;

      // Rebuilds the event around the mapped nodes while keeping its source, detail and origin. It
      // replaces the field, so a second perform starts from the mapped nodes.
      event = new BrowserEvent(event.getSource(), originalNode, extraNode, event.getDetail(), event
          .getOrigin());

      BrowserController bc = GoToMenuBuilder.this.controller;

      // An inactive target region cannot navigate yet, so the event is stored as pending state and
      // the view is shown instead.
      if (bc.getActiveRegion() != target.getRegion()) {
        target.getRegion().setPendingState(new PendingState(event));
        bc.getPerspective().show(target);
      }
      else
        target.getRegion().broadcastNavigation(event);

    }

    private HiViewObject resolve(HiViewObject node) {

      // Nodes are mapped only when they are resolved, the target hierarchy exists, and the node
      // belongs to another context. Otherwise the node is returned as it is. Entities are found by
      // key and other nodes by path.
      if (node != null && node.isResolved() && target.getRegion().getHiView() != null
          && node.getContext() != target.getRegion().getHiView()) {
        String name = node.getQualifiedName(false);
        if (node.isEntity())
          node = target.getRegion().getHiView().findByKey(node.getKey(), false);
        else
          node = target.getRegion().getHiView().findByPath(node.getPath());

        // The failed lookup is logged, and null is returned for this node.
        if (node == null)
          HeadwayLogger.info("Attempt to go to a node in LSM with a non-LSM node failed for " + name);

      }

      return node;

    }

  }

  // ======================================================================
  // === PopupContributor impl

  @Override
  public void populate(JPopupMenu popupMenu, PopupEvent event) {

    JMenu menu = new JMenu("Go");

    // The "Go" submenu is attached only when at least one item went into it.
    if (addGoToItems(menu, event))
      popupMenu.add(menu);

  }

  /**
   * Adds menu items to the menu
   * 
   * @return true if any items were added
   */
  public boolean addGoToItems(JMenu menu, PopupEvent event) {

    // The cast assumes events built by BrowserMouseHandler.createEvent.
    BrowserMouseContext ctx = (BrowserMouseContext) event;

    boolean any = false;

    // This is null for special nodes as well as for empty space, so neither gets go-to items.
    HiViewObject node = ctx.getViewNode();

    if (node != null) {
      // composition
      if (node.isComposite() && entries[0].addTo(menu, node, new BrowserEvent(this, node)))
        any = true;

      // suppliers
      if (entries[1].addTo(menu, node, new BrowserEvent(this, node)))
        any = true;

      // consumers
      if (entries[2].addTo(menu, node, new BrowserEvent(this, null, node, null)))
        any = true;

      if (node.isEntity()) {
        // callgraph
        NodeIndex methodNI = controller.getPerspective().getLanguage().getGraphTypes()[0]
            .getNodeIndex();
        if (methodNI.isMethod(((EntityNode) node).getNodeKey())
            && entries[3].addTo(menu, node, new BrowserEvent(this, node)))
          any = true;

        // class hierarchy
        if (methodNI.isClass(((EntityNode) node).getNodeKey())
            && entries[4].addTo(menu, node, new BrowserEvent(this, node)))
          any = true;
      }

      // levelized structure map
      if (entries[5].addTo(menu, node, new BrowserEvent(this, node)))
        any = true;

    }

    // True as soon as any of the up to six entries added an item.
    return any;

  }

  // === end PopupContributor impl
  // ======================================================================

}
