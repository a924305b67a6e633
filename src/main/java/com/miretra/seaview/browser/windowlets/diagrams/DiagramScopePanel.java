/*
 * A wizard page where the user picks one or more scope items in a tree and a nesting depth, used
 * to fill a DiagramInitSettings. The tree root is wrapped in a ScopeNode, and the panel passes
 * itself as the Scope argument to every node it creates. Its accepts method admits only containers
 * that have children. checkSettings validates a throwaway settings object, but only while the page
 * is active, a flag toggled by activate and deactivate. commitTo writes origins, depth and the
 * root flag into the caller's settings and shows a message dialog when they are invalid or would
 * give an empty diagram. Each tree selection change calls updateStatus so the host can re-check
 * the page.
 */
package com.miretra.seaview.browser.windowlets.diagrams;

import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Scope;
import com.miretra.foundation.layering.DiagramInitSettings;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.common.FilteredViewNode;
import com.miretra.seaview.browser.common.NodeTextRenderer;
import com.miretra.widgets.TextTreeCellRenderer;
import com.miretra.widgets.settings.SettingsPage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class DiagramScopePanel extends SettingsPage
	implements Scope, TreeSelectionListener {

	/**
	 * Used to reach the project model for the validation in checkSettings and to build the node
	 * renderer.
	 */
	private final BrowserController controller;
	private JTree scopeTree;
	private FilteredViewNode rootNode;
	private final JComboBox depthCombo;
	
	/**
	 * False until activate is called; while false, checkSettings refuses with "Panel is not
	 * active" whatever the selection.
	 */
	private boolean active = false;
	
	public DiagramScopePanel(BrowserController controller, HiViewContext context) {

		this.controller = controller;
		
		this.scopeTree = new JTree();
		scopeTree.setModel(null);
		scopeTree.setCellRenderer(
			new TextTreeCellRenderer(
				new NodeTextRenderer(controller)
			)
		);
		// Discontiguous selection lets several unrelated subtrees be chosen as separate origins.
		scopeTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		com.miretra.foundation.ui.swing.TreeSupport.configure(this.scopeTree);
		// The listener is registered before setSelectionRow below, so the initial root selection
		// already reaches valueChanged and updateStatus.
		scopeTree.getSelectionModel().addTreeSelectionListener(this);
		
		HiViewObject ho = context.getRoot();
		
		// When the context root is an EntityNode, its parent becomes the tree root, so the tree
		// starts one level higher.
		if (ho instanceof EntityNode) {
			ho = ho.getParentNode();
		}
		
		// A null parent marks this as the top node; descendants come from ScopeNode.createChild.
		this.rootNode = new ScopeNode(null, ho);
		this.scopeTree.setModel(new DefaultTreeModel(this.rootNode));
		// Preselects the root row so getSelectedNode is non-null as soon as the page shows.
		this.scopeTree.setSelectionRow(0);
		
		this.depthCombo = new JComboBox();
		
		// Items "0" to "9" sit at indices 0 to 9 and "All" at index 10. getSelectedDepth relies on
		// each index equalling its depth.
		for(int i=0; i<10; i++) {
			depthCombo.addItem(String.valueOf(i));
		}
			
		depthCombo.addItem("All");
		// Index 1 is the item "1", a depth of one level below the chosen origins.
		this.depthCombo.setSelectedIndex(1);	// default is 1 level below root
		// Caps the maximum size at the preferred width plus 10 px so the box layout does not
		// stretch the combo across the row.
		Dimension dim = this.depthCombo.getPreferredSize();
		dim.width += 10;
		this.depthCombo.setMaximumSize(dim);	
		
		Box box = Box.createVerticalBox();
		addRow(box, new Object[]{}, 20);
		addRow(box, new Object[]{"Depth of content: ", this.depthCombo, null}, 20);
		
		setLayout(new BorderLayout());
		add(createTitledPanel(new JScrollPane(scopeTree), "Diagram scope:"), BorderLayout.CENTER);
		add(box, BorderLayout.SOUTH);
	
		updateStatus();
		
	}
	
	@Override
	public void activate() { this.active = true; }
	
	@Override
	public void deactivate() { this.active = false; }
	
	public String getTitle() { return "Initialize diagram based on existing code"; }

	public String getDescription() {
		return
			"Please select a scope and content depth for the diagram.<br>" +
			"For example, if you select the root node in the tree below " +
			"and a depth of 2, the resulting diagram will contain one cell for each of your " +
			"top-level design items and and each of these cells will in " +
			"turn contain a nested cell for each of its children.";
	}
	
	public void init(Object param) {}
	
	/**
	 * Returns null when the settings are acceptable, or else the first failing message. The checks
	 * run in order: active flag, a selected node, non-empty origins, then isValid on the settings.
	 */
	public String checkSettings() {
		
		if(this.active) {
			
			if(getSelectedNode() == null) {
				return "Please select a tree node";
			}
			
			List nodes = getSelectedItems();
			
			if(nodes!=null&&nodes.size()>0) {
		
				// This settings object exists only to run isValid and is then discarded;
				// setCreateDiagram(false) is set on it before the origins are applied.
				DiagramInitSettings atc = new DiagramInitSettings(this.controller.getProject().getModel());
				atc.setCreateDiagram(false);
				atc.setOrigins(nodes);
				atc.setDepth(getSelectedDepth());
				atc.setIncludeRoot(isRootIncluded());
				if (!atc.isValid())
					return "Selected nodes not in separate hierarchies";
							
				return null;
			
			} else {
				
				return "No origins selected";
				
			}
			
		} else {
		
			return "Panel is not active";
			
		}
		
	}
	
	/**
	 * The context must be a DiagramInitSettings, or the cast throws ClassCastException. It is
	 * mutated in place even when the method then returns false.
	 */
	public boolean commitTo(Object context) {
		
		DiagramInitSettings atc = (DiagramInitSettings)context;
		
		// Read once for the empty-diagram test below. setDepth calls getSelectedDepth again, which
		// yields the same value.
		int depth = getSelectedDepth();
		
		List nodes = getSelectedItems();
		
		if(nodes!=null&&nodes.size()>0) {

			atc.setOrigins(nodes);
			atc.setDepth(getSelectedDepth());
			atc.setIncludeRoot(isRootIncluded());
			if (!atc.isValid()) {
				JOptionPane.showMessageDialog(
					dialogParent,
					"<html>Your current settings will create unresolved cells in the " +
					"diagram." +
					"<br><br>Select item(s) where an item cannot be a descendant of another.",
					"Invalid settings",
					JOptionPane.INFORMATION_MESSAGE				
				);
				return false;
			}
			// disallow empty diagram if depth is not 0
			if (atc.isEmpty() && (depth > 0)) {
				JOptionPane.showMessageDialog(
					dialogParent,
					"<html>Your current settings will create any empty diagram. Select an item higher up the tree.",
					"Invalid settings",
					JOptionPane.INFORMATION_MESSAGE				
				);
				return false;
			}
			
			return true;
		
		} else {
			// Reached only when nothing is selected; the method then falls through to return
			// false.
			HeadwayLogger.info("Minor error in WizDiagramScopePanel - ok/next/finish should be disabled");
		}
		
		return false;
		
	}
	
	/**
	 * Maps each selected path's last component to its view object. It returns null rather than an
	 * empty list when nothing is selected, which is why callers test for both null and size.
	 */
	private List getSelectedItems() {
		TreePath paths[] = this.scopeTree.getSelectionPaths();
		if(paths!=null&&paths.length>0) {
			ArrayList nodes = new ArrayList();
			for(int i=0; i<paths.length; i++) {
				FilteredViewNode node = (FilteredViewNode)paths[i].getLastPathComponent();
				nodes.add(node.getViewObject());
			}
			return nodes;
		}
		return null;
	}
	
	private HiViewObject getSelectedNode() {
		// JTree returns the path of the first selected node here, so with several selections only
		// that one is checked.
		TreePath path = this.scopeTree.getSelectionPath();
		if(path!=null) {
			FilteredViewNode node = (FilteredViewNode)path.getLastPathComponent();
			return node.getViewObject();
		}
		return null;
	}
	
	/**
	 * Index 10 ("All") maps to Integer.MAX_VALUE, and -1 (no selection) maps to 1. Any other index
	 * is used as the depth, so picking "3" at index 3 gives 3.
	 */
	private int getSelectedDepth() {
		
		if (this.depthCombo.getSelectedIndex() == (this.depthCombo.getModel().getSize() - 1)) {
			return Integer.MAX_VALUE;
		} else {
			if (this.depthCombo.getSelectedIndex() == -1) {
				return 1;
			}
			return this.depthCombo.getSelectedIndex();
		}
	
	}
	
	/**
	 * Constant true, so every settings object built or committed here includes the root.
	 */
	private boolean isRootIncluded() {
		return true;
	}
	
	/**
	 * Releases the node tree and clears both fields. Any later call that touches scopeTree or
	 * rootNode then throws, so this must be the last call on the panel.
	 */
	public void dispose() {
		this.rootNode.release();
		rootNode = null;
		scopeTree.setModel(null);
		scopeTree = null;
	}

	/**
	 * Leaves and empty containers are rejected, so only items that could yield nested cells are
	 * offered.
	 */
	@Override
	public boolean accepts(HiViewObject ho) {
		// only return true if its a non-leaf node
		return ho.isContainer() && ho.getChildCount()>0;
	}
	
	/**
	 * Overriding createChild makes every descendant a ScopeNode bound to this panel as its Scope,
	 * so the accepts filter applies at every level.
	 */
	private class ScopeNode extends FilteredViewNode {
		
		ScopeNode(FilteredViewNode parent, HiViewObject ho) {
			super(parent, ho, DiagramScopePanel.this, false);
		}
		
		@Override
		protected FilteredViewNode createChild(FilteredViewNode parent, HiViewObject ho) {
			return new ScopeNode(parent, ho);
		}
		
	}
	
	/**
	 * Any selection change re-runs the host's status check.
	 */
	public void valueChanged(TreeSelectionEvent event) {
		updateStatus();
	}
}
