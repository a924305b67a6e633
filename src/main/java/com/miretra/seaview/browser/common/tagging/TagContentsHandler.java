/*
 * Drives five tagging actions, each paired by array index with a Tagger: tag and untag the group
 * selection, clear, invert nodes and invert edges. The constructor stores each Tagger as its
 * action's user object and registers for model and tag-source events, and those events decide
 * which actions are enabled. perform reads the Tagger back from the action, gives it a fresh
 * TagSet and runs it on a TagOperationThread.
 */
package com.miretra.seaview.browser.common.tagging;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.ActionRegistry;
import com.miretra.seaview.browser.interaces.ModelListener;
import com.miretra.seaview.browser.interaces.TagSourceListener;
import com.miretra.seaview.tagging.GroupFilters;
import com.miretra.seaview.tagging.TagSource;
import com.miretra.seaview.tagging.operations.ClearTagger;
import com.miretra.seaview.tagging.operations.InvertEdgesTagger;
import com.miretra.seaview.tagging.InvertTagger;
import com.miretra.seaview.tagging.operations.SelectionTagger;
import com.miretra.seaview.tagging.operations.SpecBasedTagger;
import com.miretra.seaview.tagging.TagSet;
import com.miretra.seaview.tagging.Tagger;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.ModelLoader;
import com.miretra.widgets.actions.ActionHandler;
import com.miretra.widgets.actions.HandledAction;
import com.miretra.widgets.frames.FrameElement;

import javax.swing.Action;

public class TagContentsHandler extends ActionHandler implements ModelListener, TagSourceListener {
	
	private final BrowserController controller;
	
	/**
	 * buttons and operations are parallel arrays: the constructor relies on equal length and
	 * matching order, since buttons[i] carries operations[i].
	 */
	private final HandledAction[] buttons;
	private final Tagger[] operations;
	
	public TagContentsHandler(BrowserController controller, ActionRegistry factory) {
		
		this.controller = controller;
		
		buttons = new HandledAction[] {
				factory.getAction("tag-contents"),
				factory.getAction("untag-contents"),
				factory.getAction("tag-clear"),
				factory.getAction("tag-invert-nodes"),
				factory.getAction("tag-invert-edges")
		};
		operations = new Tagger[] {
				new SelectionTagger(true),
				new SelectionTagger(false),
				new ClearTagger(false),
				new InvertTagger(),
				new InvertEdgesTagger()
		};
		
		for(int i=0; i < buttons.length; i++) {
			
			buttons[i].setHandler(this);
			// Every action starts disabled until a project opens or the group selection gains
			// filters.
			buttons[i].setEnabled(false);
			buttons[i].setUserObject(operations[i]);
			
		} // for
		
		controller.addModelListener(this);
		controller.getTagSource().addListener(this);
		
	}

	@Override
	public void itemsAdded(TagSource model) {
		// Adding or removing tag-source items can change the group filters, so the first two
		// actions are re-evaluated.
		updateEnabledState();
	}
	
	@Override
	public void itemsRemoved(TagSource model) {
		updateEnabledState();
	}
	
	@Override
	public void itemChanged(TagSource model, HiViewObject item, int attr) {
		// intentionally empty implementation
	}
	
	@Override
	public void sourceCleared(TagSource model) {
		// intentionally empty implementation
	}

	@Override
	public void onProjectClosed(ModelLoader loader) {
		
		// Starts at 2: clear and the two inverts are disabled here. Indices 0 and 1 follow the
		// group selection through updateEnabledState.
		for(int i=2; i < buttons.length; i++)
			buttons[i].setEnabled(false);
		
	}

	@Override
	public void onProjectModified(ModelLoader loader) {
		
		// A modification disables all five actions, including the tag and untag actions that
		// updateEnabledState otherwise controls.
		for(int i=0; i < buttons.length; i++)
			buttons[i].setEnabled(false);
		
	}

	@Override
	public void onProjectSaved(ModelLoader loader) {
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
	public void onProjectOpened(ModelLoader loader) {
		// Starts at 2: clear and the two inverts are enabled here.
		for(int i=2; i < buttons.length; i++)
			buttons[i].setEnabled(true);
	}

	@Override
	public void onComparisonChanged(ModelLoader loader, Snapshot snapshot) {
		// intentionally empty implementation
	}

	@Override
	public void onProjectTagged(ModelLoader loader) {
		
		// Drops each Tagger's TagSet, so none keeps the set from its last run once the project has
		// been tagged.
		for(int i=0; i < operations.length; i++)
			operations[i].setTagSet(null);
		
	}

	/**
	 * Looks up the current group filters to apply a tagging op to (if any)
	 * and returns them, or null if there are none.
	 */
	private GroupFilters getSelectedTags() {
		
		GroupFilters result = null;
		
		try {
			
			// With no loader or no current model there is nothing to tag, so null is returned.
			if(controller.getModelLoader() != null && controller.getModelLoader().getCurrentModel() != null) {
				
				GroupFilters groupFilters = controller.getTagSource().getGroupSelection().getFilters();
				// An empty filter set counts as no selection, so the tag and untag actions stay
				// disabled for it.
				if(groupFilters != null && !groupFilters.isEmpty()) 
					result = groupFilters;
				
			}
			
		} catch(Exception ignore) {}
		
		return result;
		
	}
	
	private void updateEnabledState() {
		
		// Only indices 0 and 1, the tag and untag contents actions, depend on the selection.
		boolean enable = getSelectedTags() != null;
		
		for(int i=0; i < 2; i++)
			buttons[i].setEnabled(enable);

	}
	
	@Override
	public void perform(Action action) {
		
		if(controller.getModelLoader() == null || controller.getModelLoader().getCurrentModel() == null) {
			
			return;
			
		}
		
		// Each run gets a new TagSet built from the current loader, so nothing carries over from
		// earlier runs.
		TagSet tagSet = new TagSet(controller.getModelLoader());
		Tagger tagger = (Tagger)((HandledAction)action).getUserObject();
		
		// Only taggers that are SpecBasedTagger instances are seeded with the selected group
		// filters; other taggers receive the TagSet with no filters added here.
		if(tagger instanceof SpecBasedTagger) 
			tagSet.addFromSpec(getSelectedTags());
		
		tagger.setTagSet(tagSet);
		
		// The tagging runs on its own thread, so perform returns without waiting for it.
		new TagOperationThread(controller, tagger).start();
		
	}

}
