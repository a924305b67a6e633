/*
 * Routes source requests from the browser to source viewers. Selection changes from the aggregator
 * and direct openSource calls become ViewerState objects, which are scheduled on a DelayedRunner.
 * Its callback, execute, hands each state to the model loader's language pack and then to the
 * registered listeners. While the visibility toggle is off, selections are remembered but not
 * shown. Turning the toggle on runs the show-source action, which triggers the registered internal
 * or external viewer action named by the "default-viewer" option. The viewer chooser buttons write
 * that option back.
 */
package com.miretra.seaview.browser;

import com.miretra.brands.Branding;
import com.miretra.foundation.hiView.HiNode;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.interaces.SourceRequestListener;
import com.miretra.seaview.selection.NodeSelection;
import com.miretra.seaview.selection.SourceRequest;
import com.miretra.util.properties.Options;
import com.miretra.widgets.DelayedRunner;
import com.miretra.widgets.actions.ActionButtonGroup;
import com.miretra.widgets.actions.ActionFactory;
import com.miretra.widgets.actions.BoundActionHandler;
import com.miretra.widgets.actions.ButtonFactory;
import com.miretra.widgets.actions.ManagedAction;
import com.miretra.widgets.actions.SelectionListener;
import com.miretra.widgets.actions.ToggleHandler;
import com.miretra.widgets.settings.SettingsDialog;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFrame;

public class SourceViewerManager implements SourceRequestListener,
		SelectionListener, DelayedRunner.Callback {

	private final BrowserController controller;

	private final ClientLanguagePack clientLanguagePack;

	/**
	 * <p>
	 * May be null.
	 */
	private Options options = null;

	private final List<SourceViewerListener> listeners = new ArrayList<SourceViewerListener>();

	/**
	 * Requests pass through this runner, which later calls execute with the scheduled ViewerState.
	 */
	private final DelayedRunner requestQueue = new DelayedRunner(50);

	private ActionButtonGroup viewerChooser = null;

	private ViewerVisibilityAction visibilityAction = null;

	private ShowSourceViewerAction showSourceAction = null;

	/**
	 * The current request.
	 */
	private SourceRequest currentRequest = null;


	public SourceViewerManager(BrowserController controller) {
		this.controller = controller;
		// The pack is captured once here and used for the factory lookups. execute instead asks
		// the model loader for its pack each time it runs.
		this.clientLanguagePack = controller.getContext().getLanguagePack();
		// set aggregator
		controller.getSelectionAggregator().addListener(this);
	}

	public void addListener(SourceViewerListener sl) {
		listeners.add(sl);

	}

	/** Same as {@link #addListener(SourceViewerListener)}. */
	public void addSourceViewerListener(SourceViewerListener sl) {
		addListener(sl);
	}

	/** The toggle that shows and hides the source viewers: same as {@link #getVisibilityAction()}. */
	public ViewerVisibilityAction getViewerToggle() {
		return getVisibilityAction();
	}

	/** The choice of viewer (internal or external): same as {@link #getViewerChooser()}. */
	public ActionButtonGroup getViewerGroup() {
		return getViewerChooser();
	}

	/** Same as {@link #getViewerGroup()}. */
	public ActionButtonGroup getViewerChoices() {
		return getViewerChooser();
	}

	/**
	 * Invoked when the selection changes in the aggregator.
	 *
	 * <p>
	 * Calls {@link #selectionChanged(SourceRequest)} for the new selection.
	 */
	@Override
	public void sourceRequested(SourceRequest request) {
		sourceRequested(request, null);
	}

	/**
	 * Passes the request on to {@link #selectionChanged(SourceRequest)}; the
	 * viewer is not used.
	 *
	 * @see #sourceRequested(SourceRequest)
	 */
	private void sourceRequested(SourceRequest request, SourceViewerListener viewer) {
		selectionChanged(request);
	}

	/**
	 * Invoked every time the aggregator selection changes.
	 *
	 * <P>
	 * In this situation we always update all viewers with the new selection.
	 */
	@Override
	public void selectionChanged(SourceRequest request) {
		selectionChanged(request, null);
	}

	private void selectionChanged(SourceRequest request, SourceViewerListener uiToUpdate) {
		// The request is stored even when nothing is shown, so that toggling the viewer on later
		// can show the latest selection.
		currentRequest = request;
		showCurrentSource();
	}


	private void showCurrentSource() {
		// Nothing has been requested yet, for example before the first selection.
		if (this.currentRequest == null)
			return;

		if (this.getVisibilityAction().isSelected()) {
			NodeSelection selectedNodes = currentRequest.getSelection();

			if (selectedNodes != null) {
				HiNode node = selectedNodes.getFirstNode();
				if (node != null) {
					openSource(currentRequest, node, 1);
				}
			}

		}
	}


	/**
	 * Queues a request to show the source of the specified node, starting at
	 * the specified line.
	 */
	@Override
	public void openSource(SourceRequest request, HiNode node,
			int defaultStartLine) {
		openSource(request, node, defaultStartLine, null);
	}

	/**
	 * If a viewer is given, only that viewer is notified; otherwise all viewers
	 * are.
	 *
	 * @see #openSource(SourceRequest, HiNode, int)
	 */
	private void openSource(SourceRequest agg, HiNode node, int defaultStartLine,
			SourceViewerListener viewer) {
		postRequest(new ViewerState(node, defaultStartLine, viewer));
	}

	public void postRequest(ViewerState state) {
		// The manager itself is the callback, so the state comes back through execute.
		requestQueue.schedule(state, this, true);
	}

	/**
	 * Passes the queued request to the language pack and then to the listeners.
	 */
	@Override
	public void execute(Object arg) {
		ViewerState state = (ViewerState) arg;

		// pass the request to the language pack viewer
		try {
			((ClientLanguagePack) controller.getModelLoader().getLanguagePack()).applyTo(state);
		} catch (Exception ex) {
			// A failure in the language pack is logged only while the viewer is switched on.
			// Either way, the listeners below are still notified.
			if (this.getVisibilityAction().isSelected()) {
				HeadwayLogger.error(" SourceViewerManager problem " + ex.getMessage());
				HeadwayLogger.logStackTrace(ex);
			}

		}

		if (state.enabled) {
			/*
			 * Notify the targeted listener, or all listeners if none is
			 * targeted.
			 */
			for (int i = 0; i < listeners.size(); i++) {

				SourceViewerListener ui = listeners.get(i);

				// A null source means the state was not aimed at one viewer.
				if (state.source == null || ui == state.source) {
					ui.showSource(state);
				}
			}
		}
	}

	@Override
	public void requestDiscarded(SourceRequest p) {
	}

	public ViewerVisibilityAction getVisibilityAction() {
		if (visibilityAction == null) {
			// Created lazily and starting unselected, so no viewer is shown until the user
			// switches it on.
			visibilityAction = new ViewerVisibilityAction();
			visibilityAction.setSelected(false);
		}

		return visibilityAction;
	}

	public class ViewerVisibilityAction extends ToggleHandler {
		@Override
		public void toggled(Action source, boolean currentState) {

			if (isSelected()) {

				// The lookup yields null when the language pack offers neither viewer. In that
				// case, switching on shows nothing.
				BoundActionHandler action = 
				SourceViewerManager.this.getAction("src_viewer");
				if (action != null) {
					action.perform(null);
					// After the viewer action has run, the remembered request is replayed so the
					// viewer opens on the current selection.
					showCurrentSource();
				}
			} else {
				for (int i = 0; i < listeners.size(); i++) {
					// Switching off hides every listener. No further source is shown until the
					// toggle is selected again.
					listeners.get(i).setVisible(false);
				}
			}

		}

		public void refreshVisibility() {
			// Clears the selection through the shared field, the same object getVisibilityAction
			// returns.
			visibilityAction.setSelected(false, false);
		}

	}

	/** Same as {@link #getAction(String)}: the viewer action of the key, or null. */
	public BoundActionHandler getViewer(String key) {
		return getAction(key);
	}

	/** Same as {@link #getViewerChooser()}: the choice of viewer. */
	public ActionButtonGroup getGroup() {
		return getViewerChooser();
	}

	public BoundActionHandler getAction(String key) {
		BoundActionHandler boundAction = null;

		// "src_viewer" is offered only when at least one of the two viewer factories exists. Its
		// handler is created once and reused.
		if ("src_viewer".equals(key)) {

			if (clientLanguagePack.lookupFactory("src_langpack_viewer") != null
					|| clientLanguagePack.lookupFactory("src_cmdline_viewer") != null) {

				if (showSourceAction == null)
					showSourceAction = new ShowSourceViewerAction(
							controller);

				boundAction = showSourceAction;
			}

		} else if ("src_cmdline_config".equals(key)) {

			boolean hasExternal = clientLanguagePack
					.lookupFactory("src_cmdline_viewer") != null;

			// A new configuration handler is built on each call, and only when an external viewer
			// factory exists. Any other key yields null.
			if (hasExternal) {
				boundAction = new ConfigureExternalViewerAction(
						controller);
			}

		}

		return boundAction;
	}

	public class ShowSourceViewerAction extends BoundActionHandler {
		public ShowSourceViewerAction(BrowserController controller) {
			super(controller
					.getApplication()
					.getActionFactory()
					.createAction("Show source viewer...",
							clientLanguagePack.getAppName()));
		}

		@Override
		public void perform(Action action) {
			// Does nothing while the viewer is switched off.
			if (getVisibilityAction().isSelected()) {

				// getOptions2 fills in a default on first use, so a null key here means neither
				// viewer factory exists.
				String key = getOptions2().getString("default-viewer");

				if (key != null) {

					if (key
							.equals("src_langpack_viewer")) {

						ManagedAction internal = controller
								.getContext().getActions()
								.getAction("src_langpack_viewer");

						// Opens the viewer through the registered action of the same key.
						internal.trigger();

					} else if (key
							.equals("src_cmdline_viewer")) {

						ManagedAction external = controller
								.getContext().getActions()
								.getAction("src_cmdline_viewer");

						external.trigger();

					}

				} else {
					HeadwayLogger.warning("No source viewer enabled.");
				}

			}
		}
	}

	public class ConfigureExternalViewerAction extends
			BoundActionHandler {
		public ConfigureExternalViewerAction(BrowserController controller) {
			super(controller.getApplication().getActionFactory().createAction(
					"Configure external viewer...", null));
		}

		@Override
		public void perform(Action action) {
			ExternalViewerSettingsPanel sp = new ExternalViewerSettingsPanel(
					controller, getOptions2());
			new ExternalViewerDialog(controller.getApplication()
					.getMainWindow(), sp).showDialog((Object) null);
		}

		private class ExternalViewerDialog extends SettingsDialog {
			private ExternalViewerSettingsPanel panel;

			public ExternalViewerDialog(JFrame owner,
					ExternalViewerSettingsPanel panel) {
				super(owner, panel);
				this.panel = panel;
			}

			@Override
			public void setVisible(boolean visible) {
				super.setVisible(visible);

				// On hiding, the changes are applied, and the panel is released and dropped.
				if (!visible) {
					applyChanges();
					panel.release();
					panel = null;
				}
			}

		}
	}

	/**
	 * Returns an options set for viewers and providers. If creating for the first
	 * time, will also set the default viewer to the first enabled candidate.
	 */
	public Options getOptions2() {
		// The options are loaded once from the application's "source-viewers" preferences and then
		// cached in the field.
		if (options == null) {
			options = controller
					.getApplication().getPreferences()
					.getOptions("source-viewers");

			String factory = options.getString("default-viewer");
			// With no stored default, the internal viewer wins over the external one. If neither
			// factory exists, the option stays null.
			if (factory == null
					&& clientLanguagePack
							.lookupFactory("src_langpack_viewer") != null)
				options.setString("default-viewer",
						"src_langpack_viewer");
			else if (factory == null
					&& clientLanguagePack
							.lookupFactory("src_cmdline_viewer") != null)
				options.setString("default-viewer",
						"src_cmdline_viewer");

		}

		return options;
	}

	public ActionButtonGroup getViewerChooser() {
		if (viewerChooser == null) {
			// The manager is the group's selection listener, so choosing a button reaches
			// onSelect.
			viewerChooser = new ActionButtonGroup(this);

			String owningApp = getOptions2()
					.get("default-viewer");

			// Without a default viewer, the group stays empty.
			if (owningApp != null) {
				ButtonFactory bm = new ButtonFactory();
				ActionFactory af = controller.getApplication().getActionFactory();

				if (clientLanguagePack
						.lookupFactory("src_langpack_viewer") != null) {
					AbstractButton internalViewer = bm.createButton(af
							.createAction("Use internal viewer"));

					viewerChooser
							.add(
									internalViewer,
									"src_langpack_viewer");
				}
				
				// The external button also requires the brand to allow an external viewer.
				// Otherwise the group may offer only the internal button.
				if (clientLanguagePack
						.lookupFactory("src_cmdline_viewer") != null && Branding.getBrand().externalSourceViewerAvailable()) {
					AbstractButton externalViewer = bm.createButton(af
							.createAction("Use external viewer"));

					viewerChooser
							.add(
									externalViewer,
									"src_cmdline_viewer");
				}

				try {
					viewerChooser.select(owningApp);
				} catch (Exception ex) {
					// If selecting the stored key throws, the internal viewer is selected instead.
					viewerChooser.select("src_langpack_viewer");
				}
			}
		}

		return viewerChooser;
	}

	@Override
	public void onSelect(Object selectionKey) {
		// options has been loaded by getViewerChooser before the group can report a choice. The
		// chosen key becomes the stored default.
		if (selectionKey != null)
			options.setString("default-viewer", selectionKey
					.toString());

		// Re-running the show action opens the newly chosen viewer at once, but only if that
		// action already exists and the viewer is switched on.
		if (showSourceAction != null)
			showSourceAction.perform(null);

	}

}
