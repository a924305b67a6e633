/*
 * Holds the manager of action lists, the codemap tree they apply to, a transform manager and a
 * metrics builder owned for the session's life, and its change listeners. Several getters return
 * the same manager or tree under different names for different callers. Setting the tree through
 * setDecomposer or attach refreshes the current list and notifies listeners, whereas setModel only
 * stores it. Edits are allowed only with a tree and an unshared current list.
 */
package com.miretra.foundation.restructuring.session;

import com.miretra.foundation.dependency.DefaultKeys;
import com.miretra.foundation.restructuring.actionlist.ActionList;
import com.miretra.foundation.restructuring.actionlist.ActionListManager;
import com.miretra.foundation.restructuring.history.OperationHistoryCollection;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The restructuring state of an open model: its action lists (one current, which the codemap
 * edits) and the codemap tree they apply to. Listeners hear of every change.
 */
public class RestructuringSession {

	private final ActionListManager lists = new ActionListManager();
	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();
	private DefaultKeys model;
	/**
	 * Receives this session during field initialisation, before metricsBuilder below is set.
	 */
	private final TransformManager transformManager = new TransformManager(this);
	private final com.miretra.foundation.metrics.MetricsBuilder metricsBuilder = new com.miretra.foundation.metrics.MetricsBuilder();

	public ActionListManager getActionLists() {
		return lists;
	}

	/** The lists, as the action list toolbar sees them: histories. */
	public OperationHistoryCollection getHistories() {
		return lists;
	}

	/** The lists, whose current one holds the actions being edited. */
	public ActionListManager getHistory() {
		return lists;
	}

	/** The current list, or null when there is none. */
	public ActionList getEditSet() {
		return lists.getCurrent();
	}

	/** The state of the edits: the current list, which tells what can be undone and redone. */
	public ActionList getState() {
		return getEditSet();
	}

	public DefaultKeys getModel() {
		return model;
	}

	public void setModel(DefaultKeys model) {
		this.model = model;
	}

	/** The codemap tree the lists apply to (the model). */
	public DefaultKeys getDecomposer() {
		return model;
	}

	/** Sets the tree and refreshes the current list against it. */
	public void setDecomposer(DefaultKeys keys) {
		this.model = keys;
		refresh(false);
	}

	/** The transform replaying the current list on the views being built. */
	public TransformManager getTransformManager() {
		return transformManager;
	}

	/** Computes the metrics of the main view as it is built. */
	public com.miretra.foundation.metrics.MetricsBuilder getMetricsBuilder() {
		return metricsBuilder;
	}

	/** Makes the (main) view's tree the one the lists apply to. */
	public void attach(com.miretra.foundation.hiView.HiViewContext view) {
		setDecomposer(view.getKeys());
	}

	/** Whether any item of the codemap tree is hidden (false without a tree). */
	public boolean hasHiddenItems() {
		return model != null && hasHidden(model.getRoot());
	}

	private static boolean hasHidden(com.miretra.foundation.hiView.HiViewObject node) {
		// A node counts when it is hidden itself or holds a non-empty hidden collection. The
		// depth-first search stops at the first such node.
		if (node.isHidden() || (node.getHidden() != null && !node.getHidden().isEmpty()))
			return true;
		for (com.miretra.foundation.hiView.HiViewObject child : node.getChildren())
			if (hasHidden(child))
				return true;
		return false;
	}

	/** Edits need a loaded model and a current list that is not shared. */
	public boolean isEditable() {
		// Example: with a tree loaded and a shared current list this returns false, so edits must
		// go to a list that is not shared.
		return model != null && lists.getCurrent() != null && !lists.getCurrent().isShared();
	}

	/** Refreshes the current list against the tree; with rebuild, replays it from the start. */
	public void refresh(boolean rebuild) {
		ActionList current = lists.getCurrent();
		if (model == null || current == null)
			return;
		// A rebuild resets the list and replays it on the tree from its first action; otherwise
		// the list is refreshed from its current state. Listeners are told structural only for a
		// rebuild.
		if (rebuild) {
			current.reset();
			current.apply(model, null, null);
		} else
			current.refresh(model);
		fireChanged(rebuild);
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	/** Tells the listeners; structural says whether the tree itself changed, which they read off the tree. */
	public void fireChanged(boolean structural) {
		ChangeEvent e = new ChangeEvent(this);
		// Listeners are iterated over a copy, so one may add or remove listeners from stateChanged
		// without disturbing the loop.
		for (ChangeListener l : new ArrayList<ChangeListener>(listeners))
			l.stateChanged(e);
	}
}
