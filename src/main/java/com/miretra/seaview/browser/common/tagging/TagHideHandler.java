/*
 * Hides the tagged nodes and flagged edges of the current model through the tag-hide action, and
 * restores them through tag-unhide. hiddenCount and hiddenItems record what a hide did: perform
 * compares them before and after to decide whether anything changed, and the unhide path uses
 * hiddenItems to show again exactly the edges that were hidden. Model events reset the actions: a
 * modification disables both and forgets the recorded state, and a save enables hide.
 */
package com.miretra.seaview.browser.common.tagging;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.GraphNodeIterator;
import com.miretra.foundation.xb.TaggableElement;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.ActionRegistry;
import com.miretra.seaview.browser.interaces.ModelListener;
import com.miretra.seaview.tagging.PartialTagger;
import com.miretra.seaview.tagging.TagSet;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.ModelLoader;
import com.miretra.widgets.actions.ActionHandler;
import com.miretra.widgets.actions.HandledAction;
import com.miretra.widgets.frames.FrameElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;

public class TagHideHandler extends ActionHandler implements ModelListener {
	
	private final BrowserController controller;
	
	private final HandledAction hideAction, unhideAction;
	
	/**
	 * Incremented once per tagged node in each hide scan, and reset to 0 by unhideAll and
	 * onProjectModified.
	 */
	private int hiddenCount = 0;
	/**
	 * Raw list of the Edge objects hidden by hideEdges, kept so that restoreEdges can show the
	 * same edges again.
	 */
	private final List hiddenItems = new ArrayList();
	
	public TagHideHandler(BrowserController controller, ActionRegistry factory) {
		
		this.controller = controller;
		
		hideAction = factory.getAction("tag-hide");
		unhideAction = factory.getAction("tag-unhide");
		hideAction.setHandler(this);
		unhideAction.setHandler(this);
		
		// Calling the modification handler sets the starting state: both actions disabled and
		// nothing recorded as hidden.
		onProjectModified(null);
		controller.addModelListener(this);
		
	}

	@Override
	public void onProjectModified(ModelLoader loader) {
		
		hideAction.setEnabled(false);
		unhideAction.setEnabled(false);
		hiddenItems.clear();
		hiddenCount = 0;
		
	}

	@Override
	public void onProjectSaved(ModelLoader loader) {
		
		// Only hide is enabled here; unhide is enabled after a hide that changes something.
		hideAction.setEnabled(true);
		
	}

	@Override
	public void onProjectClosed(ModelLoader loader) {
		// intentionally empty implementation
	}

	@Override
	public void onProjectOpened(ModelLoader loader) {
		// intentionally empty implementation
	}

	@Override
	public void onComparisonChanged(ModelLoader loader, Snapshot snapshot) {
		// intentionally empty implementation
	}

	@Override
	public void onProjectTagged(ModelLoader loader) {
		// intentionally empty implementation
	}

	@Override
	public void onProjectRefreshed(ModelLoader loader) {
		// intentionally empty implementation
	}

	@Override
	public void onSelectionChanged(FrameElement selectionManager) {
		// intentionally empty implementation
	}

	@Override
	public void perform(Action action) {
		
		ModelLoader loader = controller.getModelLoader();
		if(loader == null || loader.getCurrentModel() == null) return;
		
		if (action == hideAction) {
			
			// Snapshots of both counters, so the increments below tell whether this hide did
			// anything.
			int origHiddenCount = hiddenCount, origNumItems = hiddenItems.size();
			
			// The scans below read tag state on nodes and a flag on edges, so the tagger runs
			// before them.
			runHideOperation(loader);
			hideElements(loader);
			hideEdges(loader);
			
			int hiddenIncrement = hiddenCount - origHiddenCount;
			int numItemIncrement = hiddenItems.size() - origNumItems;
			
			// For example, 4 tagged nodes and no flagged edges give hiddenIncrement 4, so the view
			// is refreshed; 0 and 0 only log a message.
			if(hiddenIncrement > 0 || numItemIncrement > 0) {
				
				loader.setLoaded(true);
				controller.refreshView(2, true);
				
				hideAction.setEnabled(false);
				// After a successful hide, only unhide is enabled.
				unhideAction.setEnabled(true);
				
			} else 
				HeadwayLogger.info("Hide op had no effect");
			
		} else if(action == unhideAction) {
			
			unhideAll(loader);
			restoreEdges(loader);
			
			loader.setLoaded(false);
			controller.refreshView(2, true);
			
			// Hide is left disabled here; only onProjectSaved turns it back on.
			unhideAction.setEnabled(false);
					
		} else 
			HeadwayLogger.info("HideHandler asked to execute unknown action " + action);
		
	}

	private void runHideOperation(ModelLoader loader) {
		
		PartialTagger tagger = new PartialTagger();
		tagger.setTagSet(new TagSet(loader));
		tagger.execute();
		
	}
	
	private void hideElements(final ModelLoader loader) {
		
		GraphNodeIterator it = loader.getCurrentModel().graph.nodeIterator();
		
		while(it.hasNext()) {
			
			TaggableElement element = (TaggableElement)it.next().data;
			if(element.isTagged()) {
				element.setHidden(true);
				hiddenCount++;
			}
			
		}
		
	}
	
	private void hideEdges(final ModelLoader loader) {
		
		EdgeIterator it = loader.getCurrentModel().graph.edgeIterator();
		while(it.hasNext()) {
			
			Edge edge = it.next();
			// Edges carrying flag 268435456 are hidden and recorded; restoreEdges clears the same
			// flag again.
			if(edge.hasFlag(268435456)) {
				edge.hide();
				hiddenItems.add(edge);
			}
			
		}
		
	}
	
	private void unhideAll(final ModelLoader loader) {
		
		GraphNodeIterator it = loader.getCurrentModel().graph.nodeIterator();
		
		while(it.hasNext()) {
			
			TaggableElement element = (TaggableElement)it.next().data;
			if(element.isHidden()) {
				element.setHidden(false);
				// Restored nodes also lose their tag, so a later hide skips them unless they are
				// tagged again.
				element.setTagged(false);
			}
			
		}
		
		hiddenCount = 0;
		
	}
	
	private void restoreEdges(final ModelLoader loader) {
		
		Iterator it = hiddenItems.iterator();
		while(it.hasNext()) {
			
			Edge edge = (Edge)it.next();
			// The flag is cleared before the edge is shown, so a later hideEdges scan skips it
			// unless it is flagged again.
			edge.setFlag(268435456, false);
			edge.show();
			
		}
		
		hiddenItems.clear();
		
	}
	
}
