/*
 * Groups the actions of one browser view with the data sources they act on and a filter string,
 * and runs an action by building an ActionEvent whose source is that group. The Handler also saves
 * the on/off state of toggle actions to a Storage and reads it back.
 */
package com.miretra.seaview.browser.common;

import com.miretra.seaview.browser.ProjectBrowser;
import com.miretra.util.storage.Storage;
import com.miretra.widgets.data.DataSource;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;

/**
 * The actions of a view of the browser (options dialogs, copies of what the view shows). The view
 * adds its actions and the data they work on to {@link #actionHandler}; an action is run through
 * {@link #performAction(Action)}, which subclasses may extend (to set a filter first, say).
 */
public class BrowserActions {

	/**
	 * Public and final so the view can register its actions and data sources directly; the same
	 * handler is the source of every event this class sends.
	 */
	public final Handler actionHandler = new Handler();

	protected final ProjectBrowser browser;

	public BrowserActions(ProjectBrowser browser) {
		this.browser = browser;
	}

	/** Runs the action on the view's data: the event carries the handler and the filter text. */
	public void performAction(Action action) {
		// With the handler as source and the filter as action command, an action reaches its data
		// through getSource() and the filter text through getActionCommand().
		action.actionPerformed(new ActionEvent(actionHandler, ActionEvent.ACTION_PERFORMED, actionHandler.getFilter()));
	}

	/** Holds the actions of a view, the data they work on and the filter they apply. */
	public static class Handler {

		private final List<DataSource> dataSources = new ArrayList<DataSource>();

		private final List<Action> actions = new ArrayList<Action>();

		/**
		 * Starts as the empty string rather than null, so an event's command is a string until
		 * setFilter is given null.
		 */
		private String filter = "";

		public void addDataSource(DataSource ds) {
			dataSources.add(ds);
		}

		public List<DataSource> getDataSources() {
			// A read-only view over the live list; adding goes through addDataSource.
			return Collections.unmodifiableList(dataSources);
		}

		public void addAction(Action action) {
			actions.add(action);
		}

		public List<Action> getActions() {
			return Collections.unmodifiableList(actions);
		}

		public String getFilter() {
			return filter;
		}

		public void setFilter(String filter) {
			this.filter = filter;
		}

		/** Saves the on/off state of the actions that have one, under their names. */
		public void save(Storage storage) {
			// Only actions whose SELECTED_KEY holds a Boolean are saved, each under its name, so
			// two actions with the same name share one entry.
			for (Action a : actions)
				if (a.getValue(Action.SELECTED_KEY) instanceof Boolean)
					storage.putBoolean(String.valueOf(a.getValue(Action.NAME)), (Boolean) a.getValue(Action.SELECTED_KEY));
		}

		public void restore(Storage storage) {
			// The action's current state is the default, so an action with nothing stored keeps
			// its state; actions whose state is not a Boolean are left untouched.
			for (Action a : actions)
				if (a.getValue(Action.SELECTED_KEY) instanceof Boolean)
					a.putValue(Action.SELECTED_KEY, storage.getBoolean(String.valueOf(a.getValue(Action.NAME)),
							(Boolean) a.getValue(Action.SELECTED_KEY)));
		}
	}
}
