/*
 * Keeps a map from string keys to managed actions. createAction builds an action through
 * actionFactory, attaches an optional handler and registers it. registerExistingAction adopts the
 * action of a handler the language pack supplies. The getters look actions up and can fail when a
 * key is absent. actionFactory must be set before any createAction call.
 */
package com.miretra.seaview.browser;

import com.miretra.seaview.browser.interaces.ActionProvider;
import com.miretra.util.ExternalLauncher;
import com.miretra.widgets.actions.ActionFactory;
import com.miretra.widgets.actions.ActionHandler;
import com.miretra.widgets.actions.BoundActionHandler;
import com.miretra.widgets.actions.ManagedAction;
import com.miretra.widgets.app.Application;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

/**
 * Maintains actions by key.
 */
public class ActionRegistry implements ActionProvider {

	protected ActionFactory actionFactory;

	/**
	 * Raw map from key to ManagedAction. A key can be registered only once.
	 */
	protected Map actions = new HashMap();

	protected ManagedAction createAction(String key, String text,
			String iconName, ActionHandler handler) {
		// Same as the five-argument form with a null description.
		return createAction(key, text, iconName, handler, null);
	}

	protected ManagedAction createAction(String key, String text,
			String iconName, ActionHandler handler, String desc) {
		ManagedAction action = actionFactory.createAction(text, iconName, desc);
		if (handler != null)
			action.setHandler(handler);

		// The action is already built at this point, so a duplicate key fails only after creation.
		registerAction(key, action);

		return action;
	}

	protected void registerAction(String key, ManagedAction action) {
		action.setKey(key);
		// put returns the previous mapping, so a non-null result means the key was already taken.
		if (actions.put(key, action) != null)
			throw new IllegalStateException("Duplicate action key '" + key
					+ "'");

	}

	protected void registerExistingAction(BrowserController controller, String key) {
		BoundActionHandler address = controller.getContext().getLanguagePack().lookupFactory(key);
		// When the language pack has no handler for the key, nothing is registered and no error is
		// raised.
		if (address != null)
			registerAction(key, (ManagedAction) address.getAction());

	}

	@Override
	public ManagedAction getAction(String key) {
		return getAction(key, true);
	}

	/** Same as {@link #getAction(String, boolean)}. */
	public ManagedAction findAction(String key, boolean required) {
		return getAction(key, required);
	}

	/** The bound handler of the action with the key; null when there is no such action or its handler is not a bound one. */
	public BoundActionHandler getHandler(String key) {
		ManagedAction action = getAction(key, false);
		return action != null && action.getActionHandler() instanceof BoundActionHandler
				? (BoundActionHandler) action.getActionHandler() : null;
	}

	public ManagedAction getAction(String key, boolean required) {
		ManagedAction action = (ManagedAction) actions.get(key);
		// With required false, an unknown key yields null. The one-argument getAction always
		// passes true.
		if (required && action == null)
			throw new IllegalArgumentException("No such action key '" + key
					+ "'");

		return action;
	}

	/**
	 * Handler that launches its stored command with the owner's main window, for example as the
	 * parent of any dialog.
	 */
	public class ExternalLaunchAction extends ActionHandler {
		final Application owner;

		final String command;

		public ExternalLaunchAction(Application owner,
				String command) {
			this.owner = owner;
			this.command = command;
		}

		@Override
		public void perform(Action action) {
			ExternalLauncher.launch(owner.getMainWindow(), command);
		}

	}

}
