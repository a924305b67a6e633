/*
 * Holds one client view: its view id and domain id, the provider of the model it is built over,
 * and a ServerView. The ServerView wraps a Viewpoint tree over the hierarchy's context, a LayerSet
 * levelized from that tree's root, the Partition and the grouping name. Focus changes go straight
 * into the LayerSet, and update relevels it after nodes are exposed or collapsed. Node lookups run
 * through NodeFinder over the hierarchy the provider gives at the time of the call.
 */
package com.brivimex.api.viewhandler;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Hierarchy;
import com.miretra.foundation.hiView.Node;
import com.miretra.foundation.hiView.NodeFinder;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.Viewpoint;
import com.miretra.foundation.layering.LayerSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A view a client works on through the view handlers: its id and domain, the model it is built
 * over, and the levelized view itself (its tree, layers, partition, grouping and focus).
 */
public class ViewContext {

	/** Gives the model the view is built over, as loaded now. */
	public interface ModelProvider {

		Model getModel();
	}

	/** A loaded model: its hierarchy, whose tree starts at the root. */
	public static class Model {

		public final Hierarchy hierarchy;

		public Model(Hierarchy hierarchy) {
			this.hierarchy = hierarchy;
		}

		public HiViewObject getRoot() {
			// The root is taken from the hierarchy's context, which is the same context the
			// ViewContext constructor builds the ServerView over.
			return hierarchy.context.getRoot();
		}
	}

	/**
	 * A partition of a view: the part of the model it shows, with its settings; classMode false
	 * shows packages rather than classes.
	 */
	public static class Partition {

		private final String name;
		/**
		 * Unlike name, this is public and mutable, so class or package display can be switched
		 * after the partition is created.
		 */
		public boolean classMode;

		public Partition(String name, boolean classMode) {
			this.name = name;
			this.classMode = classMode;
		}

		public String getName() {
			return name;
		}
	}

	/** The levelized view of a partition: the tree, its layers, the exposed nodes and the focus. */
	public static class ServerView {

		/** The nodes exposed for themselves, kept while nodes are exposed. */
		public final List<Node> expandOptions = new ArrayList<Node>();

		private final Viewpoint tree;
		private final LayerSet layerSet;
		private final Partition partition;
		private final String grouping;

		public ServerView(HiViewContext view, Partition partition, String grouping) {
			// The LayerSet is built over the Viewpoint's root, so the tree must exist first; both
			// stay fixed for the view's life, and update relevels the same LayerSet.
			this.tree = new Viewpoint(view);
			this.layerSet = new LayerSet(tree.getRoot());
			this.partition = partition;
			this.grouping = grouping;
		}

		public Viewpoint getTree() {
			return tree;
		}

		public LayerSet getLayerSet() {
			return layerSet;
		}

		public Partition getPartition() {
			return partition;
		}

		/** The settings of the view's partition. */
		public Partition getPartitionSettings() {
			// This returns the same Partition object as getPartition, so a classMode change made
			// through either is seen by both.
			return partition;
		}

		public String getGrouping() {
			return grouping;
		}

		/**
		 * Puts the node in focus (none for null); unless <code>add</code> the former focus is cleared
		 * first.
		 */
		public void setFocus(Node node, boolean add) {
			// For example, setFocus(n, false) leaves only n focused, setFocus(n, true) adds n to
			// the current focus, and setFocus(null, false) clears it.
			if (!add)
				layerSet.clearFocus();
			if (node != null)
				layerSet.addFocus(node.getId());
		}

		/**
		 * This adds by id without clearing, just as setFocus does with add set.
		 */
		public void addFocus(long id) {
			layerSet.addFocus(id);
		}

		/** Levelizes the view again after nodes were exposed or collapsed. */
		public void update() {
			layerSet.update();
		}
	}

	private final String viewId;
	private final String domainId;
	private final ModelProvider modelProvider;
	private final ServerView view;

	public ViewContext(String viewId, String domainId, ModelProvider modelProvider, Partition partition, String grouping) {
		this.viewId = viewId;
		this.domainId = domainId;
		this.modelProvider = modelProvider;
		// The model is read once here to build the view; getHierarchy and findNode ask the
		// provider again on each call, so if the provider returns another model later, lookups use
		// that model while the view stays on the first.
		this.view = new ServerView(modelProvider.getModel().hierarchy.context, partition, grouping);
	}

	public String getViewId() {
		return viewId;
	}

	public String getDomainId() {
		return domainId;
	}

	public ModelProvider getModelProvider() {
		return modelProvider;
	}

	public ServerView getView() {
		return view;
	}

	public Hierarchy getHierarchy() {
		return modelProvider.getModel().hierarchy;
	}

	/** The node of the given name (and type, null for any) in the model, and whether it matched whole. */
	public NodeFinder.Result findNode(String name, String type) {
		// This searches the current hierarchy's context through NodeFinder, not the view's
		// Viewpoint.
		return NodeFinder.find(getHierarchy().context, name, type);
	}
}
