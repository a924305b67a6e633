/*
 * Builds the browser's named actions in its constructor and binds many of them to their handlers.
 * It takes the application's action factory, preloads it with ActionProperties for the controller,
 * and creates each action by id with a label and an icon. Up, back and forward share one
 * NavigationListener, and the help entries get their launchers when they are created. Most other
 * actions are created with no handler, and then a handler object constructed with getAction(id) is
 * bound to them. The class also serves as a WindowManager by finding windowlets by id through the
 * controller's client context.
 */
package com.miretra.seaview.browser.windowlets;

import com.miretra.brands.Branding;
import com.miretra.seaview.browser.ActionProperties;
import com.miretra.seaview.browser.ActionRegistry;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.NavigationListener;
import com.miretra.seaview.browser.actions.AssociateProjectAction;
import com.miretra.seaview.browser.actions.ClearCompareAction;
import com.miretra.seaview.browser.actions.CloseAction;
import com.miretra.seaview.browser.actions.WhatsNewAction;
import com.miretra.seaview.browser.actions.FindNodeAction;
import com.miretra.seaview.browser.actions.NewAction;
import com.miretra.seaview.browser.actions.PrioritizeRepositoryAction;
import com.miretra.seaview.browser.actions.OpenProjectAction;
import com.miretra.seaview.browser.actions.OpenLocalAction;
import com.miretra.seaview.browser.actions.PropertiesAction;
import com.miretra.seaview.browser.actions.PublishAction;
import com.miretra.seaview.browser.actions.PublishScriptAction;
import com.miretra.seaview.browser.actions.RefreshAction;
import com.miretra.seaview.browser.actions.RepositoryTrackerAction;
import com.miretra.seaview.browser.actions.SaveAction;
import com.miretra.seaview.browser.actions.ShowAsModuleIconAction;
import com.miretra.seaview.browser.actions.ContainerImplementationAction;
import com.miretra.seaview.browser.actions.ModuleToggleAction;
import com.miretra.seaview.browser.actions.TransformationsAction;
import com.miretra.seaview.browser.common.tagging.TagContentsHandler;
import com.miretra.seaview.browser.common.tagging.TagHideHandler;
import com.miretra.seaview.browser.interaces.WindowManager;
import com.miretra.widgets.frames.FrameElement;

public class WindowActions extends ActionRegistry implements WindowManager {

	/**
	 * Used only by getWindowlet; the constructor works with its parameter c.
	 */
	private final BrowserController controller;

	/**
	 * Every action that a handler object below is given through getAction(id) is created first in
	 * this constructor, so creation comes before binding.
	 */
	public WindowActions(BrowserController c) {
		this.controller = c;
		// create new action factory.
		actionFactory = c.getApplication().getActionFactory(); 
		// preload some convenient action factory properties for action backends
		actionFactory.addProperties(new ActionProperties(c));
		
		// One listener instance handles up, back and forward.
		NavigationListener navigationListener = new NavigationListener(c);
		
		// The fourth argument is the handler; with null the action has none when created, and many
		// are bound by the handler objects constructed further down.
		createAction("new", "New...", "new.gif", null);
		createAction("open", "Open...", "open.gif", null);
		// "open" and "open_local" share the same label and icon but are bound to different
		// handlers: OpenProjectAction and OpenLocalAction.
		createAction("open_local", "Open...", "open.gif", null);
		createAction("open_central", "Open from repository", "open.gif", null);
		createAction("save", "Save", "save.gif", null);
		createAction("save_as", "Save as", "save_as.gif", null);
		createAction("close", "Close", null, null);
		createAction("exit", "Quit", "home.gif", null);
		createAction("transformations", "Transformations...", "transforms.gif", null);
		createAction("props", "Properties...", "properties.gif", null);
		createAction("refresh", "Refresh", "refresh.gif", null);
		// The five-argument form also gives a longer description of the action.
		createAction("associate", "Association...", "link-repository.gif", null, "Associate a local project with a repository project");
		createAction("up", "Go to parent", "parent.gif", navigationListener);
		createAction("back", "Go back", "previous.gif", navigationListener);
		createAction("forward", "Go forward", "next.gif", navigationListener);
		createAction("repository-new", "Create new repository...", null, null);
		createAction("find_node", "Find", "find.gif", null);
		createAction("compare", "What's new?", "snap-compare.gif", null, "What's new? (highlight all items and dependencies that have been added since an earlier version)");
		createAction("clear-compare", "Clear what's new", "snap-compare-clear.gif", null, "Remove what's new (remove highlighting of new items and dependencies)");
		createAction("repository-tracker", "Tracker", "tracker.gif", null, "Open web app for current repository");
		createAction("publish", "Publish", "snap-publish.gif", null, "Publish the current model to a repository");
		createAction("publish_script", "Run publish script", null, null);
		// hide/show nodes
		createAction("tag-contents", "Tag selected items", "tag.gif", null);
		createAction("untag-contents", "Untag selected items", "untag.gif", null);
		createAction("tag-invert-nodes", "Invert tag items", "tag-invert.gif", null);
		createAction("tag-invert-edges", "Invert dependency tags", "tag-invert-edge.gif", null);
		createAction("tag-clear", "Clear all tags", "tag-clear.gif", null);
		createAction("tag-hide", "Hide tagged", "tag-hide.gif", null);
		createAction("tag-unhide", "Unhide all", "tag-show.gif", null);
		// add application help related actions
		createAction("activate", "Activate", null, new LicenceAction(c));
		// Unlike the actions above, the help and about actions get their handlers directly when
		// they are created.
		createAction("ihelp", "Context help", "help_contents.gif", new HelpAction(c));
		createAction("help", "Help topics", null, new HelpLauncher(c.getApplication()));
		createAction("about", "About", null, new LicenseDialogs(c.getApplication(), c.getSession().getProduct()));
		// add online help topics
		if(Branding.getBrand().getDevGuideURL() != null) // Developer Guide
			createAction("devguide", "Developer guide", null, new ExternalLaunchAction(c.getApplication(), Branding.getBrand().getDevGuideURL()));
		// Each online help entry is created only when the brand supplies a non-null URL, so its id
		// is missing from the registry otherwise.
		if(Branding.getBrand().getFlavorHelpURL() != null) // Flavor Help Guide
			createAction("help_flavor_guide", "Online flavor help", null, new ExternalLaunchAction(c.getApplication(), Branding.getBrand().getFlavorHelpURL()));
		if(Branding.getBrand().getTutorialURL() != null) // Tutorials
			createAction("demos", "Online demos and tutorials", null, new ExternalLaunchAction(c.getApplication(), Branding.getBrand().getTutorialURL()));
		if(Branding.getBrand().getWebAppProductURL() != null) // Web Application
			createAction("help_tracker", "Web application", null, new ExternalLaunchAction(c.getApplication(), Branding.getBrand().getWebAppProductURL()));
		// show check for updates action if relevant for the platform/product
		if(Branding.getBrand().canCheckForUpdates()) {
			// Created only when the brand reports that it can check for updates.
			createAction("help_check_for_updates", "Check for updates", null, new UpdateCheckAction(c.getApplication(), c.getSession().getProduct(), true));
		}
		// release notes
		String platform = c.getSession().getProduct().getPlatform();
		// getPlatform is called with equals, so it must not return null here. Only "dotnet" is
		// renamed: "dotnet" gives the release notes URL plus "/net", and any other value such as
		// "java" is appended unchanged as "/java".
		if(platform.equals("dotnet"))
			platform = "net";
		// Created unconditionally, without the null check that the other online help URLs get.
		createAction("help_release_notes", "Release notes", null, new ExternalLaunchAction(c.getApplication(), 
				 Branding.getBrand().getReleaseNotesURL() + "/" + platform));
		
		// create edit actions
		createAction("codemap-undo", "Undo", "undo.gif", null);
		createAction("codemap-redo", "Redo", "redo.gif", null);
		createAction("codemap-delete", "Cut", "delete.gif", null);
		createAction("codemap-paste", "Paste", "paste.gif", null);
		createAction("codemap-select-tagged", "Select visible tagged items within selection", "tag-select.gif", null);
		createAction("codemap-show-child-graph", "Show dependency graph viewer", "graph.gif", null);
		createAction("codemap-export-xforms", "Export actions as transformations", "transforms.gif", null);
		createAction("codemap-export-lsm", "Export LSM as image", "export.gif", null);
		createAction("codemap-export-spec", "Export Spec as image", "export.gif", null);
		createAction("codemap-show-actions", "Show actions", "clipboard-task.png", null);
		createAction("show-module-icon", "Show all containers as modules", null, null);
		createAction("show-as-module-icon", "Show all containers as logical modules (only affects icons)", null, null);
		createAction("show-as-not-module-icon", "Show all containers as implementations (only affects icons)", null, null);
		// filtering
		createAction("filter-out", "Filter out (hide)", "funnel-hide.gif", null);
		createAction("filter-in", "Filter in (isolate)", "funnel-isolate.gif", null);
		createAction("filter-out-tagged", "Filter out (hide) tagged items", "funnel-hide-tagged.gif", null);
		createAction("filter-in-tagged", "Filter in (isolate) tagged items", "funnel-isolate-tagged.gif", null);
		createAction("unfilter-contents", "Unfilter contents", "funnel-unhide.gif", null);
		createAction("unfilter-all", "Unfilter all (clear filter)", "funnel-unhide-all.gif", null);
		createAction("filter-to-previous", "Previous filter", "funnel-back.gif", null);
		createAction("filter-to-next", "Next filter", "funnel-forward.gif", null);		
		
		// The constructed handlers are not kept in any field of this class; each one receives its
		// own action from getAction.
		new NewAction(c, getAction("new"));
		new OpenProjectAction(c, getAction("open"));
		new OpenLocalAction(c, getAction("open_local"));
		// The same SaveAction class serves both entries, with false for "save" and true for
		// "save_as".
		new  SaveAction(c, getAction("save"), false);
		new SaveAction(c, getAction("save_as"), true);
		new CloseAction(c, getAction("close"));
		new PropertiesAction(c, getAction("props"));
		new TransformationsAction(c, getAction("transformations"));
		
		new RefreshAction(c, getAction("refresh"));
		new  AssociateProjectAction(c, getAction("associate"));
		new  WhatsNewAction(c, getAction("compare"));
		new  ClearCompareAction(c, getAction("clear-compare"));
		new  PublishAction(c, getAction("publish"));
		new PublishScriptAction(c, getAction("publish_script"));
		new PrioritizeRepositoryAction(c, getAction("repository-new"));
		new  FindNodeAction(c, getAction("find_node"));
		new  ModuleToggleAction(c, getAction("show-module-icon"));
		new  ShowAsModuleIconAction(c, getAction("show-as-module-icon"));
		new  ContainerImplementationAction(c, getAction("show-as-not-module-icon"));
		new  RepositoryTrackerAction(c, getAction("repository-tracker"));
		// ExitAction is an inner class of the controller, so it is constructed through c.new.
		c.new ExitAction(getAction("exit"));
		// TAGGING handlers.
		new TagContentsHandler(c, this);
		new TagHideHandler(c, this);
		
		// Unlike createAction, this call takes only the controller and an id, with no label or
		// icon.
		registerExistingAction(c, "publish_seek");
		
		// install the viewer actions 
		registerExistingAction(c, "src_langpack_viewer");
		registerExistingAction(c, "src_cmdline_viewer");
		registerExistingAction(c, "src_viewer");
		registerExistingAction(c, "src_cmdline_config");
	}

	/** The windowlet with the id, looked up in the frames of the controller's client context. */
	@Override
	public FrameElement getWindowlet(String id) {
		// The lookup is delegated entirely to the client context; whatever findElement returns for
		// the id, including when nothing matches, is passed back unchanged.
		return controller.getClientContext().findElement(id);
	}

}
