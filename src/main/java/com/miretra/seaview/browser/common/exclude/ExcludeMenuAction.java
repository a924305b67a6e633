/*
 * Adds an "Exclude from model" item to the browser's popup menu and, when it runs, turns the
 * chosen model node into exclude patterns. populate offers the item only under a
 * LayeringTechnology and only for excludable nodes, and gives the shared registry action this
 * handler and the node as its target. perform reads that target back, appends patterns to a copy
 * of the project's current excludes, stores the list, reloads the model and marks the project
 * modified.
 */
package com.miretra.seaview.browser.common.exclude;

import com.miretra.foundation.hiView.ModelNode;
import com.miretra.foundation.layering.LayeringTechnology;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.ProjectSettings;
import com.miretra.seaview.browser.common.HierarchyNode;
import com.miretra.seaview.browser.ProjectBrowser;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.util.patterns.ExcludePattern;
import com.miretra.widgets.popup.PopupContributor;
import com.miretra.widgets.popup.PopupTarget;
import com.miretra.widgets.actions.ActionHandler;
import com.miretra.widgets.actions.BoundAction;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ExcludeMenuAction extends ActionHandler implements PopupContributor {

	private ProjectBrowser browser;

	private RegionalController context;
	
	public ExcludeMenuAction (RegionalController context) {
		this.context = context;
		browser = context.getBrowser();
	}
	
	public void populate(JPopupMenu menu, PopupTarget target) {
		
		
		// This check also guards the cast to LayeringTechnology in addExcludePatterns, which only
		// runs for nodes offered here.
		if (browser.getContext().getTechnology() instanceof LayeringTechnology) {
			
			HierarchyNode hn = (HierarchyNode)target;
			ModelNode n = hn.getModelNode();
			if (n != null && n.isExcludable()) {
				BoundAction action = browser.getApplication().getActionRegistry().getAction("Exclude from model");
				JMenuItem item = new JMenuItem(action);
				// The registry action is shared, so the handler and target set here are what
				// perform later reads, and the latest populate wins.
				action.setHandler(this);
				action.setTarget(n);
				menu.add(item);
			}
		}
	}
	
	
	@Override
	public void perform(Action action) {
		try {
			BoundAction ra = (BoundAction)action;

			ModelNode n = (ModelNode)ra.getTarget();
			
			ProjectSettings s = browser.getProject().getSettings();
			// Copying keeps the existing patterns first and appends the new ones after them;
			// duplicates are not filtered.
			List list = new ArrayList();
			for (ExcludePattern pattern : (List<ExcludePattern>)s.getExcludes()) {
				list.add(pattern);
			}

			addExcludePatterns(n, list);
			
			s.setExcludes(list);
			HeadwayLogger.info("Exclude list updated : Count = " + list.size());
			
			// reload the model...
			browser.reloadModel(true, true);
			
			browser.getProject().setModified(true);
		} 
		catch (Exception ex) {
			HeadwayLogger.severe("Unable to perform exclude for hinode " + ex.getMessage());
			HeadwayLogger.logStackTrace(ex);
		}
	}

	/**
	 * Walks the node, its children and its linked nodes depth first, and only concrete, excludable
	 * nodes yield a pattern; a non-concrete node with two concrete excludable children and no
	 * links adds two patterns.
	 */
	private void addExcludePatterns(ModelNode n, List list) {
		if (n.isConcrete() && n.isExcludable()) {
			String pattern = ((LayeringTechnology)browser.getContext().getTechnology()).getExcludesPatternFor(n);
			list.add(new ExcludePattern(browser.getContext().getTechnology().getExcludesFactory(), pattern));
		}
		
		for (ModelNode child : (List<ModelNode>)n.getChildren()) {
			addExcludePatterns(child, list);
		}
		if (n.getLinkedNodes() != null) {
			for (ModelNode call : (List<ModelNode>)n.getLinkedNodes()) {
				addExcludePatterns(call, list);
			}
		}
	}

}
