/*
 * A field that shows one selected hierarchy node as a label, beside a dropdown button that pops up
 * a single-selection tree for picking another node. The panel listens to the hierarchy: opening a
 * context selects its root and enables the dropdown, and closing one clears the selection and
 * drops the tree. The tree is built lazily on the first dropdown from ChildFilteredNode, which
 * uses this panel as its Scope at every level. Picking a tree node hides the popup and calls
 * setSelected, which renders the label and notifies the change listeners.
 */
package com.miretra.seaview.browser.common;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Scope;
import com.miretra.seaview.browser.ChangeSet;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.interaces.HiViewListener;
import com.miretra.widgets.LabelTreeCellRenderer;
import com.miretra.widgets.actions.DropdownButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A field to edit a single node, with a tree lookup.
 */
public class NodeSelectorPanel extends JPanel implements Scope, HiViewListener,
    ActionListener, TreeSelectionListener {

  /**
   * The Controller
   */
  protected final RegionalController controller;

  /**
   * For label display
   */
  private final JLabel label;

  private final DropdownButton dropdownButton;

  private final JTree tree;

  /**
   * It renders qualified names for the label, whereas the tree cells use short names.
   */
  private final NodeTextRenderer labelRenderer;

  private final JPopupMenu popup;

  private final java.util.List listeners = new ArrayList();

  private HiViewObject selected;

  /**
   * Null until the first dropdown after a context opens, and reset to null on close.
   */
  private FilteredViewNode rootNode = null;

  /**
   * When set, its result is inverted by accepts.
   */
  private Scope filter;

  /**
   * Creates a new field with the specified title for the button.
   */
  public NodeSelectorPanel(RegionalController controller, String title) {

    this.controller = controller;

    label = new JLabel();

    dropdownButton = new DropdownButton(title);
    dropdownButton.addListener(this);

    tree = new JTree();
    tree.setModel(null);
    // The cells use a separate unqualified renderer, so the tree shows short names while the label
    // shows qualified ones.
    tree.setCellRenderer(new LabelTreeCellRenderer(new NodeTextRenderer(
        controller.getController(), false, false)));

    tree.getSelectionModel().setSelectionMode(
        TreeSelectionModel.SINGLE_TREE_SELECTION);

    JScrollPane scrollPane = new JScrollPane(tree);
    scrollPane.setPreferredSize(new Dimension(250, 350));

    popup = new JPopupMenu();
    popup.add(scrollPane);

    setLayout(new BorderLayout());
    add(dropdownButton, BorderLayout.WEST);
    add(label, BorderLayout.CENTER);

    labelRenderer = new NodeTextRenderer(controller.getController(), true,
        false);
    // Starts in the closed state: the dropdown is disabled and there is no tree model. Because
    // selected is already null, setSelected does nothing here and no listeners fire.
    contextClosed((HiViewContext) null);

  }

  /**
   * Returns the selected view-node.
   */
  public HiViewObject getSelected() {
    return selected;
  }

  /**
   * Sets the selected view node.
   */
  public void setSelected(HiViewObject node) {

    // The check is by identity, so setting the current node again neither re-renders nor notifies
    // the listeners.
    if (selected != node) {

      selected = node;

      labelRenderer.render(label, selected, false);

      ChangeEvent ev = new ChangeEvent(this);
      for (int i = 0; i < listeners.size(); i++)
        ((ChangeListener) listeners.get(i)).stateChanged(ev);

    }

  }

  /**
   * Sets the filter for the subtree display - can be null to only filter out
   * childless nodes.
   */
  public void setFilter(Scope filter) {
    this.filter = filter;
  }

  /**
   * Adds a change listener.
   */
  public void addChangeListener(ChangeListener listener) {
    listeners.add(listener);
  }

  // ======================================================================
  // === HiViewListener implementation

  @Override
  public void contextOpened(HiViewContext context) {
    setSelected(context.getRoot());
    dropdownButton.setPopupEnabled(true);
  }

  @Override
  public void contextClosed(HiViewContext context) {
    // Listeners are notified that the selection is now null, unless it already was.
    setSelected((HiViewObject) null);
    dropdownButton.setPopupEnabled(false);
    // With this dropped, the next dropdown rebuilds the tree from the hierarchy that is open then.
    rootNode = null;
    tree.setModel(null);
  }

  @Override
  public void contextChanged(HiViewContext context, ChangeSet changes) {
    labelRenderer.render(label, selected, false);
  }

  @Override
  public void contextModified(HiViewContext context, ChangeSet changes) {
    // A modification is handled just like a change, by re-rendering the label, since the selected
    // node's name may have changed.
    contextChanged(context, changes);
  }

  @Override
  public void contextReset(HiViewContext context) {
  }

  // === end HiViewListener implementation
  // ======================================================================

  // === ActionListener implementation

  /**
   * Pops up a tree, showing the selected node.
   */
  @Override
  public void actionPerformed(ActionEvent event) {

    if (rootNode == null) {
      // The root's children, and through createChild every deeper level, are chosen by this
      // panel's accepts.
      rootNode = new ChildFilteredNode(null, controller.getHiView().getRoot());
      tree.setModel(new DefaultTreeModel(rootNode));
    }

    // It expects a selection, which contextOpened provides by selecting the root before it enables
    // the dropdown.
    TreePath path = rootNode.pathTo(selected.pathFrom(selected.getContext().getRoot()));
    // The listener is detached while the current node is highlighted, so the programmatic
    // selection does not call valueChanged, which would hide the popup and reselect.
    tree.removeTreeSelectionListener(this);
    tree.setSelectionPath(path);
    tree.addTreeSelectionListener(this);

    // The popup opens just below the panel, offset by one pixel.
    popup.show(this, 1, getHeight() + 1);

  }

  // === end ActionListener implementation
  // ======================================================================

  // === TreeSelectionListener implementation

  @Override
  public void valueChanged(TreeSelectionEvent e) {
    popup.setVisible(false);
    TreePath path = tree.getSelectionPath();
    // A cleared selection (null path) keeps the current node.
    if (path != null)
      setSelected(((FilteredViewNode) path.getLastPathComponent()).getViewNode());
  }

  // === end TreeSelectionListener implementation
  // ======================================================================

  // ======================================================================
  // === Scope implementation

  /**
   * Filters any childless nodes, or applies the inverse of the set filter.
   */
  @Override
  public boolean accepts(HiViewObject node) {
    // With a filter, a node is accepted only when the filter rejects it. Without one, only nodes
    // with at least one child are accepted, so leaves never appear in the tree.
    return filter != null ? !filter.accepts(node) : node.childCount() > 0;

  }

  // === end Scope implementation
  // ======================================================================

  private class ChildFilteredNode extends FilteredViewNode {

    ChildFilteredNode(FilteredViewNode parent, HiViewObject node) {
      // Passing the panel as the scope means the children are chosen by the panel's accepts, not
      // by the node's own unresolved check.
      super(parent, node, NodeSelectorPanel.this, false);
    }

    @Override
    protected FilteredViewNode createChild(FilteredViewNode parent,
        HiViewObject child) {
      // Without this override, deeper levels would be plain FilteredViewNodes that use their own
      // scope and skip the panel's filter.
      return new ChildFilteredNode(parent, child);
    }

  }
}
