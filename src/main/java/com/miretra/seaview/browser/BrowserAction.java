/*
 * Base for the handlers of browser actions. The final perform(Action) ignores the action passed in
 * and calls perform(). perform() tests isActionEnabled and then calls performAction, which throws
 * unless a subclass overrides it. A subclass can also override perform() to skip the project test.
 */
package com.miretra.seaview.browser;

import com.miretra.widgets.actions.ActionDef;
import com.miretra.widgets.actions.ActionHandler;
import com.miretra.widgets.actions.ManagedAction;
import com.miretra.widgets.dialogs.MessageBox;

import javax.swing.Action;

/**
 * Handler of a browser action, working through the controller. A handler that needs an open
 * project (requirement 1) does nothing while none is open. Subclasses override
 * {@link #performAction()}, or {@link #perform()} to run without that test.
 */
public abstract class BrowserAction extends ActionHandler {

	/** Requirement: the action needs an open project. */
	public static final int NEEDS_PROJECT = 1;

	protected final BrowserController controller;

	/**
	 * Any value other than NEEDS_PROJECT, 0 for example, puts no condition on running.
	 */
	private final int requirement;

	/**
	 * Made on the first getMessageBox call and kept for the handler's life.
	 */
	private MessageBox messageBox;

	public BrowserController getController() {
		return controller;
	}

	public BrowserAction(BrowserController controller, Action action, int requirement) {
		super(action);
		this.controller = controller;
		this.requirement = requirement;
	}

	/** Serves the action the definition is (a registry's actions are their own definitions). */
	public BrowserAction(BrowserController controller, ActionDef def, int requirement) {
		// The definition must also be a Swing Action; if it is not, this cast throws
		// ClassCastException.
		this(controller, (Action) def, requirement);
	}

	@Override
	public final void perform(Action action) {
		perform();
	}

	protected void perform() {
		if (!isActionEnabled())
			return;
		performAction();
	}

	/** Whether the action can run now: not while the project it needs is missing. */
	protected boolean isActionEnabled() {
		// With requirement 1 and no project open this is false, so perform() returns without
		// calling performAction.
		return requirement != NEEDS_PROJECT || controller.isProjectOpen();
	}

	protected void performAction() {
		throw new UnsupportedOperationException(getClass().getName() + " overrides neither perform nor performAction");
	}

	/** A message box over the main window, titled with the action's name. */
	protected MessageBox getMessageBox() {
		// The title is the action's NAME value when there is an action with a name. Otherwise it
		// is the application's name.
		if (messageBox == null) {
			Object name = getAction() == null ? null : getAction().getValue(Action.NAME);
			messageBox = new MessageBox(name == null ? controller.getApplication().getName() : name.toString(),
					controller.getApplication().getMainWindow());
		}
		return messageBox;
	}
}
