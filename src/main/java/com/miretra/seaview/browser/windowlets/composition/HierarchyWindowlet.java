/*
 * Shows the open model's node hierarchy as a single-selection Swing tree and keeps it in step with
 * desktop navigation. onOpen builds a ModelTreeNode root and installs it in the tree, and onClose
 * disposes it; between the two the windowlet itself listens to the selection model. A user
 * selection goes through the selection bouncer to eventBounced, which asks the desktop to
 * navigate. Incoming navigated events select the matching node with that listener detached, so
 * they are not sent back out. The collapse action is enabled only while a model is open.
 */
package com.miretra.seaview.browser.windowlets.composition;

import com.miretra.foundation.hiView.ModelContext;
import com.miretra.foundation.hiView.ModelNode;
import com.miretra.foundation.hiview.NodeFilter;
import com.miretra.seaview.browser.HiSelection;
import com.miretra.seaview.browser.NavigationEvent;
import com.miretra.seaview.browser.NavigationPolicy;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.ViewUpdate;
import com.miretra.seaview.browser.common.ModelTreeNode;
import com.miretra.seaview.browser.common.RenderContext;
import com.miretra.seaview.browser.common.SelectionFactory;
import com.miretra.seaview.browser.common.exclude.ExcludeMenuAction;
import com.miretra.seaview.browser.windowlets.SelectionListenerAdapter;
import com.miretra.seaview.browser.windowlets.ToolbarWindowlet;
import com.miretra.widgets.ContextTreeCellRenderer;
import com.miretra.widgets.EventBouncer;
import com.miretra.widgets.actions.BaseAction;
import com.miretra.widgets.providers.DefaultProvider;
import com.miretra.widgets.tree.ExpandableTreeNode;
import com.miretra.widgets.tree.TreeUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdom2.Element;

public class HierarchyWindowlet extends ToolbarWindowlet implements
		TreeSelectionListener, NavigationPolicy, EventBouncer.Listener {

	final private JTree tree;
	final private JScrollPane scrollPane;
	final private EventBouncer selectionBouncer;
	/**
	 * Toolbar action that is disabled at construction, enabled by onOpen and disabled again by
	 * onClose.
	 */
	final private CollapseAction collapseAction;

	/**
	 * Null whenever no model is open; setSelectedNode relies on this to ignore requests while
	 * closed.
	 */
	private ModelTreeNode rootNode = null;

	public HierarchyWindowlet(RegionalController controller, Element e)
			throws Exception {

		super(controller, e, false);

		RenderContext renderContext = new RenderContext(this.browser);

		// configure tree
		this.tree = new HierarchyTree();
		ToolTipManager.sharedInstance().registerComponent(tree);
		// The tree starts with no model; onOpen installs one and onClose clears it again.
		this.tree.setModel(null);
		this.tree.setCellRenderer(new ContextTreeCellRenderer(renderContext));
		// createSelectionModel is an overridable hook, and the mode is set after it so whatever
		// model it returns is forced to single selection.
		this.tree.setSelectionModel(this.createSelectionModel());
		this.tree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		TreeUtils.configure(tree);

		this.scrollPane = new JScrollPane(this.tree);

		// add to window
		initLayout();

		this.toolBar.addSeparator();
		this.collapseAction = new CollapseAction();
		this.toolBar.add(this.browser.getWidgetFactory().getToolBarFactory().createButton(
				this.collapseAction.getAction()));

		// make it bounce events
		selectionBouncer = new EventBouncer(200);
		// This adapter stays registered for the windowlet's whole life, unlike the direct listener
		// that onOpen adds and onClose removes.
		tree.getSelectionModel().addTreeSelectionListener(
				new SelectionListenerAdapter(this, true));

		// link tree selection to providers
		providers.addProvider(new DefaultProvider());
		providers.addComponent(tree);
		this.getGoToProvider().setKeyCode(62);

        providers.addProvider(new ExcludeMenuAction(controller));
	}

	protected TreeSelectionModel createSelectionModel() {
		return new DefaultTreeSelectionModel();
	}

	public String getDefaultTitle() {
		// The container term comes from the desktop's terminology, so a term of "Package" gives
		// the title "Package hierarchy".
		return this.desktop.getTerminology().getContainerTerm() + " hierarchy";
	}

	public Component getContent() {
		return this.scrollPane;
	}

	@Override
	protected void updateTitle() {
		this.setTitle(getDefaultTitle());
	}

	/**
	 * Passed to every ModelTreeNode built in onOpen; the default is the non-compact form.
	 */
	protected boolean isCompact() {
		return false;
	}

	@Override
	protected void onOpen(ModelContext context) {

		this.rootNode = new ModelTreeNode(null, context.getRootNode(),
				getNodeFilter(), isCompact());

		this.tree.setModel(new DefaultTreeModel(this.rootNode));
		// Added on each open and removed in onClose, so selections only lead to navigation while a
		// model is shown.
		this.tree.getSelectionModel().addTreeSelectionListener(this);

		// expand out rootnode and any children with unique children of their own
		ExpandableTreeNode node = this.rootNode;

		// Expands down a chain of only children. For example, a root with one child A, where A has
		// three children, expands the root, then A, and stops.
		while (true) {

			this.tree.expandPath(node.getTreePath());
			if (node.getChildCount() != 1) {
				break;
			}
			node = (ExpandableTreeNode) node.getChildAt(0);
		}

		this.collapseAction.setActionEnabled(true);
	}

	/**
	 * Also passed into the ModelTreeNode built in onOpen; null here means no filter is given.
	 */
	protected NodeFilter getNodeFilter() {
		return null;
	}

	@Override
	protected void onRefresh(ModelContext newContext, ViewUpdate update) {

		// repaint current view
		TreeUtils.refresh(this.tree);
	}

	@Override
	protected void onClose(ModelContext modelContext) {

		// The listener is removed before the model is cleared, because replacing a JTree's model
		// clears its selection, and that event must not trigger navigation.
		this.tree.getSelectionModel().removeTreeSelectionListener(this);
		this.tree.setModel(null);

		if (this.rootNode != null) {
			this.rootNode.dispose();
		}
		this.rootNode = null;

		this.collapseAction.setActionEnabled(false);
	}

	// ////////////////////////////////////////////////////////////
	// NAVIGATION METHODS
	// ////////////////////////////////////////////////////////////

	public void navigated(NavigationEvent event) {
		// The listener is detached while selecting, so a navigation that came from the desktop is
		// not turned into a second navigation event.
		this.setSelectedNode(event.getNode(), true);
	}

	public void valueChanged(TreeSelectionEvent event) {
		this.selectionBouncer.bounce(event, this, true);
	}

	public void eventBounced(Object theEvent) {

		TreeSelectionEvent event = (TreeSelectionEvent) theEvent;

		// An event without a path has no node to navigate to.
		if (event.getPath() == null) {
			return;
		}

		// The cast holds because every node in the tree comes from the ModelTreeNode root built in
		// onOpen.
		ModelTreeNode node = (ModelTreeNode) event.getPath().getLastPathComponent();

		this.desktop.navigate(new NavigationEvent(this, node.getModelNode()));
	}

	public ModelNode getSingleSelectedNode() {
		TreePath path = this.tree.getSelectionPath();
		// Returns null when the tree has no selection, including when no model is open.
		return path == null ? null : ((ModelTreeNode) path.getLastPathComponent())
				.getModelNode();
	}

	@Override
	public HiSelection getHiSelection() {
		return SelectionFactory.forNode(getSingleSelectedNode());
	}

	/**
	 * Sets the selected node in this windowlet.
	 * 
	 * @param node
	 *            the node to select.
	 */
	public void setSelectedNode(ModelNode node) {
		setSelectedNode(node, false);
	}

	/**
	 * Sets the selected node in this windowlet, optionally ensuring that the
	 * selection listener is removed and re-added from the selection model while
	 * the new selection is set, to ensure that no event is broadcast resulting
	 * from this selection.
	 * 
	 * @param node
	 *            the node to select.
	 * @param removeListenerTemporarily
	 *            <code>true</code> to temporarily un-register the selection
	 *            listener while the new selection is made.
	 */
	public void setSelectedNode(ModelNode node,
			boolean removeListenerTemporarily) {

		// The nodes are compared by identity. The method returns early when no model is open or
		// the node is already selected, so no redundant selection event fires.
		if (this.rootNode == null || node == getSingleSelectedNode()) {
			return;
		}

		if (removeListenerTemporarily) {
			this.tree.getSelectionModel().removeTreeSelectionListener(this);
		}

		// The node's path from its context root is mapped to a tree path. If the root cannot find
		// it, the result is null and the current selection is left unchanged.
		TreePath branch = this.rootNode.findPath(node.getPathFrom(node.getContext()
				.getRootNode()));

		if (branch != null) {
			this.tree.setSelectionPath(branch);
			this.tree.scrollPathToVisible(branch);
		}

		if (removeListenerTemporarily) {
			this.tree.getSelectionModel().addTreeSelectionListener(this);
		}

	}

	@Override
	public NavigationEvent getStandardInitialEventFor(ModelContext context) {
		// By default a newly opened model navigates to its root node, with no further details and
		// no selection.
		return new NavigationEvent(this.desktop, context.getRootNode(), null,
				null);
	}

	public NavigationEvent getEventToBroadcast(NavigationEvent proposed,
			NavigationEvent current) {
		return proposed;
	}

	public NavigationEvent getEventToPush(NavigationEvent proposed,
			NavigationEvent current) {
		// Nothing is pushed when there is no proposal, the proposal has no node, or it targets the
		// same node as the current event. For example, clicking the node that is already current
		// pushes null.
		return proposed == null || proposed.getNode() == null
				|| (current != null && current.getNode() == proposed.getNode()) ? null
				: proposed;
	}

	// ////////////////////////////////////////////////////////////
	// PARENT LEVEL NAVIGATION
	// ////////////////////////////////////////////////////////////

	public boolean canGoUpFrom(NavigationEvent event) {
		// The event is expected to carry a node; the root has no parent to go up to.
		return !event.getNode().isRoot();
	}

	public void goUpFrom(NavigationEvent event) {

		if (!this.canGoUpFrom(event))
			return;

		ModelNode parent = event.getNode().getParentNode();
		// Passing false keeps the listener attached, so going up is broadcast through valueChanged
		// just like a user click.
		this.setSelectedNode(parent, false);

	}

	public boolean canPerformExternal(NavigationEvent event) {

		ModelNode node = event.getNode();
		if (node == null)
			return false;

		// Only nodes that can be reached from their context's root can be shown in this tree.
		if (!node.isReachableFrom(node.getContext().getRootNode()))
			return false;

		return true;
	}

	// ////////////////////////////////////////////////////////////
	// ACTIONS
	// ////////////////////////////////////////////////////////////

	private class HierarchyNode extends ModelTreeNode {
		public HierarchyNode(ModelTreeNode parent, ModelNode fileNodeInfo,
				NodeFilter filter, boolean compact) {
			super(parent, fileNodeInfo, filter, compact);
		}
	}

	// //////////// COLLAPSE TO SELECTION

	private class CollapseAction extends BaseAction {

		CollapseAction() {
			super(HierarchyWindowlet.this.browser.getWidgetFactory().getActionFactory().create("Collapse to selection",
					"collapseall.gif"));
			// Stays disabled until onOpen enables it, since there is no tree to act on before
			// then.
			this.setActionEnabled(false);
		}

		@Override
		public void perform(Action source) {
			// Remembers the current selection, passes the whole model to onElementHovered and
			// onElementSelected, then restores the selection without broadcasting it. Nothing
			// happens when no model is open.
			ModelContext model = HierarchyWindowlet.this.getModel();
			if (model != null) {
				ModelNode node = HierarchyWindowlet.this.getSingleSelectedNode();
				HierarchyWindowlet.this.onElementHovered(model);
				HierarchyWindowlet.this.onElementSelected(model);
				if (node != null) {
					HierarchyWindowlet.this.setSelectedNode(node, true);
				}
			}
		}

	}

	// ////////////////////////////////////////////////////////////

	private class HierarchyTree extends JTree {
		@Override
		public String getToolTipText(MouseEvent evt) {

			// The tooltip is the text form of the model node under the mouse, or none when the
			// pointer is not over a row.
			TreePath path = tree.getPathForLocation(evt.getX(), evt.getY());

			return path == null ? null : ((ModelTreeNode) path
					.getLastPathComponent()).getModelNode().toString();
		}

		public HierarchyTree() {

			// A wait cursor is shown from the moment an expand or collapse begins, and the default
			// cursor comes back once it completes.
			addTreeWillExpandListener(new TreeWillExpandListener() {
				public void treeWillExpand(TreeExpansionEvent e)
						throws ExpandVetoException {
					HierarchyTree.this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				}

				public void treeWillCollapse(TreeExpansionEvent e)
						throws ExpandVetoException {
					HierarchyTree.this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				}
			});

			addTreeExpansionListener(new TreeExpansionListener() {
				public void treeExpanded(TreeExpansionEvent e) {
					HierarchyTree.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}

				public void treeCollapsed(TreeExpansionEvent e) {
					HierarchyTree.this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			});
		}
	}
}
