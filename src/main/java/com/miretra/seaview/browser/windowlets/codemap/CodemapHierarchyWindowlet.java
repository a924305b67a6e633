/*
 * Shows a hierarchy as a single-selection Swing tree inside a scroll pane and keeps its selection
 * in step with the browser's navigation events. for__2 builds a tree model from the argument's
 * new_() result, registers the windowlet as selection listener and expands the chain of
 * single-child nodes; do__2 undoes all of this. Each user selection goes through a k_2 handler,
 * which calls eventBounced, and that broadcasts a new aa through case_. Incoming events reach
 * navigated, which selects the matching node while the listener is detached so the selection is
 * not sent back out.
 */
package com.miretra.seaview.browser.windowlets.codemap;

import com.miretra.foundation.c.al;
import com.miretra.foundation.c.q;
import com.miretra.seaview.browser.aa;
import com.miretra.seaview.browser.ae;
import com.miretra.seaview.browser.common.c_2;
import com.miretra.seaview.browser.common.g;
import com.miretra.seaview.browser.u;
import com.miretra.widgets.a_2;
import com.miretra.widgets.k_2;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdom.Element;

public class CodemapHierarchyWindowlet extends com.miretra.seaview.browser.windowlets.e
    implements TreeSelectionListener, com.miretra.seaview.browser.c, k_2.b {

  // widgets
  private final JTree tree;
  private final JScrollPane scrollPane;

  // tree model
  private g rootNode = null;

  private final k_2 selectionHandler;

  private final CollapseAction collapseAction;

  public CodemapHierarchyWindowlet(ae brow, Element configuration) throws Exception {
    super(brow, configuration, false);

    final com.miretra.seaview.browser.common.f itemIcons = new com.miretra.seaview.browser.common.f(byte_);

    tree = new JTree() {

      @Override
      public String getToolTipText(MouseEvent e) {
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        // The tooltip is the toString of the a9() value of the row under the pointer; outside any
        // row it returns null, which shows no tooltip.
        return path != null ? ((g) path.getLastPathComponent()).a9().toString() : null;
      }
    };

    // A JTree shows custom tooltips only once it is registered with the shared ToolTipManager.
    ToolTipManager.sharedInstance().registerComponent(tree);

    // The tree has no model until for__2 installs one.
    tree.setModel(null);
    tree.setCellRenderer(new a_2(itemIcons));
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    com.miretra.widgets.i.b.do_(tree);

    scrollPane = new JScrollPane(tree);

    // action buttons
    new__2("Switch");

    collapseAction = new CollapseAction();
    long_.add(byte_.n().byte_().a(collapseAction.e5()));

    // valueChanged hands each selection event to this handler with the windowlet as callback, and
    // eventBounced later receives the same event object back.
    selectionHandler = new k_2(200);
    // The windowlet itself is added as a listener only in for__2, once a model exists.
    tree.getSelectionModel().addTreeSelectionListener(new com.miretra.seaview.browser.windowlets.g(this, true));

    else_.if__2(new com.miretra.widgets.n.g());

    else_.a(tree);

    int_().Q(30);

  }

  public String getDefaultTitle() {
    return case_.int_().N() + " hierarchy";
  }

  public Component getContent() {
    return scrollPane;
  }

  protected void aX() {
    if__5(getDefaultTitle());
  }

  protected void for__2(q pmqt) {
    rootNode = new g(null, pmqt.new_());
    tree.setModel(new DefaultTreeModel(rootNode));
    tree.getSelectionModel().addTreeSelectionListener(this);
    // expand down the chain of single-child nodes
    com.miretra.widgets.i.e aNode = rootNode;
    // Expands the root, then keeps descending while the current node has exactly one child. For
    // root → A → B, where B has three children, the root, A and B are expanded and the loop stops
    // at B.
    do {
      final TreePath path = aNode.cu();
      tree.expandPath(path);
      if (aNode.getChildCount() == 1) {
        aNode = (com.miretra.widgets.i.e) aNode.getChildAt(0);
      } else {
        aNode = null;
      }
    } while (aNode != null);

    // Collapsing is enabled only while a model is loaded.
    collapseAction.p(true);
  }

  protected void for__3(q pmqt, u sc) {
    com.miretra.widgets.i.b.if_(tree);
  }

  protected void do__2(q pmqt) {
    // The listener is removed before the model is cleared, so clearing the tree does not send
    // selection events to this windowlet.
    tree.getSelectionModel().removeTreeSelectionListener(this);
    tree.setModel(null);
    // rootNode is null if do__2 runs before for__2 or runs twice.
    if (rootNode != null) {
      rootNode.cs();
    }
    rootNode = null;

    collapseAction.p(false);
  }

  public void navigated(aa n) {
    // Events from this windowlet are ignored, as are those whose if_() is false. The node is
    // reselected only if it differs by identity from the current one, which avoids loops.
    if ((n.getSource() != this) && n.if_()) {
      if (n.for_() != getSingleSelectedNode()) {
        setSelectedNode(n.for_(), true);
      }
    }
  }

  public void valueChanged(TreeSelectionEvent e) {
    selectionHandler.a(e, this, true);
  }

  public void eventBounced(Object obj) {
    TreeSelectionEvent e = (TreeSelectionEvent) obj;
    // Without a selection path nothing is broadcast.
    if (e.getPath() != null) {
      final g selNode = (g) e.getPath().getLastPathComponent();
      case_.a(new aa(this, selNode.a9()));
    }
  }

  public al getSingleSelectedNode() {
    final TreePath tp = tree.getSelectionPath();
    return tp == null ? null : ((g) tp.getLastPathComponent()).a9();
  }

  public com.miretra.seaview.browser.f getHiSelection() {
    return c_2.a(getSingleSelectedNode());
  }

  public void setSelectedNode(al el) {
    setSelectedNode(el, false);
  }

  public void setSelectedNode(al el, boolean expanding) {
    // Nothing happens when no model is loaded, when el is null, or when el is already selected.
    if ((rootNode != null) && (el != null) && (el != getSingleSelectedNode())) {

      // With expanding true the listener is detached, so the programmatic selection is not
      // broadcast. goUpFrom passes false, so its change is broadcast.
      if (expanding) {
        tree.getSelectionModel().removeTreeSelectionListener(this);
      }

      final TreePath complete = rootNode.a(el.try_(el.bv().new_()));

      // A null path leaves the current selection unchanged.
      if (complete != null) {
        tree.setSelectionPath(complete);
        tree.scrollPathToVisible(complete);
      }

      if (expanding) {
        tree.getSelectionModel().addTreeSelectionListener(this);
      }
    }
  }

  public aa getStandardInitialEventFor(q pmqt) {
    return new aa(case_, pmqt.new_(), null, null);
  }

  public aa getEventToBroadcast(aa ev, aa currentEvent) {
    return ev;
  }

  public aa getEventToPush(aa ev, aa currentEvent) {
    if (ev != null) {
      if (ev.for_() != null) {
        // An event is pushed only when its for_() is set and differs by identity from the current
        // event's for_(); otherwise null is returned.
        if ((currentEvent == null) || (currentEvent.for_() != ev.for_())) {
          return ev;
        }
      }
    }
    return null;
  }

  public boolean canGoUpFrom(aa ev) {
    if (ev.for_() != null) {
      return !ev.for_().bf();
    } else {
      return false;
    }
  }

  public void goUpFrom(aa ev) {
    if (canGoUpFrom(ev)) {
      final al newNode = ev.for_().bh();
      setSelectedNode(newNode, false);
    }
  }

  public boolean canPerformExternal(aa ev) {
    al n = ev.for_();
    if (n == null) {
      return false;
    } else {
      // The result is true only when ba() is true, bm() is non-empty and case_ accepts the
      // argument's bv().new_().
      if (n.ba() && (n.bm().size() != 0)) {
        if (n.case_(n.bv().new_())) {
          return true;
        } else {
          return false;
        }
      } else {
        return false;
      }
    }
  }

  /**
   * Action that collapses the hierarchy tree back to the selected node.
   */
  private class CollapseAction extends com.miretra.widgets.g.b {

    CollapseAction() {
      super(CodemapHierarchyWindowlet.this.byte_.n().a().a("Collapse to selection", "collapseall.gif"));
      p(false);
    }

    public void a(Action action) {

      q pmqt = CodemapHierarchyWindowlet.this.if__3();
      // With nothing loaded there is nothing to rebuild.
      if (pmqt == null) {
        return;
      }

      // The selection is captured first because the rebuild discards the model and its selection.
      al currNode = CodemapHierarchyWindowlet.this.getSingleSelectedNode();

      // if__2 is called before a, rebuilding the tree in its initially expanded state.
      CodemapHierarchyWindowlet.this.if__2(pmqt);
      CodemapHierarchyWindowlet.this.a(pmqt);

      if (currNode != null) {
        // The old node is reselected with the listener detached, so the rebuild does not broadcast
        // a navigation.
        CodemapHierarchyWindowlet.this.setSelectedNode(currNode, true);
      }

    }

  }

}
