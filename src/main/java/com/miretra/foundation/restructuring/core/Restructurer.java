/*
 * Holds one OperationHistory and uses it in two ways. applyTo replays it on a view's codemap keys.
 * collectActions wraps each operation in a Listed action and gives the API three ActionList
 * objects: all operations, the class mappings and the rest, as TransformationSet splits them. The
 * four list methods all return collectActions for whatever view is passed.
 */
package com.miretra.foundation.restructuring.core;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.ImageRequest;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.restructuring.Operation;
import com.miretra.foundation.restructuring.actions.RefactoringAction;
import com.miretra.foundation.restructuring.actions.TransformationSet;
import com.miretra.foundation.restructuring.api.ActionList;
import com.miretra.foundation.restructuring.api.ActionLists;
import com.miretra.foundation.restructuring.engine.ViewFactory;
import com.miretra.foundation.restructuring.history.OperationHistory;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.ProjectSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies a project's stored actions to views and lists them for the API: all actions, the class
 * mappings among them and the other refactorings.
 */
public class Restructurer {

	private final OperationHistory history;

	public Restructurer(OperationHistory history) {
		this.history = history;
	}

	/** The view of the model under the root, with the project's enabled actions applied. */
	public static HiViewContext createView(XbSettings model, ViewRoot root, ProjectSpec spec) {
		// Static: it reads the settings from the spec and does not involve any instance's history.
		return ViewFactory.createView(model, root, spec.getSettings());
	}

	/** Replays the actions on the view's codemap tree; failures are logged and left out. */
	public HiViewContext applyTo(HiViewContext view) {
		// The replay works on the given view, and the method returns that same object, so calls
		// can be chained.
		history.apply(view.getKeys(), null, null);
		return view;
	}

	/**
	 * The actions as the API lists them. They are listed as stored; the view (which may be null) is
	 * the one they were made for.
	 */
	public ActionLists collectActions(HiViewContext view) {
		// A new wrapper on each call, so the lists reflect the history as it is now, and each call
		// builds new Listed objects.
		TransformationSet set = new TransformationSet(history);
		// Each operation appears in the first list and in exactly one of the other two, since the
		// split depends only on whether source equals target.
		return new ActionLists(new ActionList(listed(set.getSequentialActions())),
				new ActionList(listed(set.getClassMappings())), new ActionList(listed(set.getRefactoringActions())));
	}

	public ActionLists getActionLists(HiViewContext view) {
		return collectActions(view);
	}

	/** The actions as the API sends them for the view (which may be null). */
	public ActionLists getActionsResult(HiViewContext view) {
		return collectActions(view);
	}

	/** The actions as the API lists them, for the given viewpoint (which may be null). */
	public ActionLists toActionList(HiViewContext viewpoint) {
		return collectActions(viewpoint);
	}

	private static List<RefactoringAction> listed(List ops) {
		List<RefactoringAction> list = new ArrayList<RefactoringAction>();
		// Each element is cast to Operation, so the history must hold only Operation objects.
		for (Object op : ops)
			list.add(new Listed((Operation) op));
		return list;
	}

	/** A stored action as the API shows it. */
	private static final class Listed extends RefactoringAction {

		Listed(Operation op) {
			// The description is the operation's toString, and its source and target become the
			// action's names.
			super(op.toString(), op.getSource(), op.getTarget());
			// Copying applied and problem lets isApplied and the reports show the stored outcome
			// without running anything.
			this.applied = op.isApplied();
			this.problem = op.getProblem();
		}

		@Override
		protected String getType() {
			return "listed";
		}

		/** A stored action replays on a codemap tree through its history, not on a view. */
		@Override
		protected String perform(ImageRequest view) {
			// This always returns an error, so applyTo on a Listed action records the message as
			// its problem and marks the action not applied.
			return "\"" + description + "\" applies to the codemap tree through its action list";
		}
	}
}
