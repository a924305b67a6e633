/*
 * Adds Tag and Untag entries to a popup menu, either for the item under the mouse or, when there
 * is none, for the current tag source. populateMenu builds one shared TagSet and picks a layout
 * from whether it holds a group target, nodes, edges or both. createMenuItem attaches a new,
 * preconfigured Tagger to each entry's action. Choosing an entry calls perform, which runs that
 * Tagger on a TagOperationThread, so the tag set and mark are fixed when the menu is built, not
 * when the item is clicked.
 */
package com.miretra.seaview.browser.common.tagging;

import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.common.BrowserMouseContext;
import com.miretra.seaview.tagging.TagSource;
import com.miretra.seaview.tagging.ClosureTagger;
import com.miretra.seaview.tagging.operations.EdgeEndTagger;
import com.miretra.seaview.tagging.operations.EdgeTagger;
import com.miretra.seaview.tagging.operations.GroupDependencyTagger;
import com.miretra.seaview.tagging.operations.GroupItemTagger;
import com.miretra.seaview.tagging.operations.NodeTagger;
import com.miretra.seaview.tagging.operations.SelectionTagger;
import com.miretra.seaview.tagging.TagSet;
import com.miretra.seaview.tagging.Tagger;
import com.miretra.widgets.actions.ActionHandler;
import com.miretra.widgets.actions.HandledAction;
import com.miretra.widgets.popup.PopupEvent;
import com.miretra.widgets.popup.PopupMenuContributor;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * For popup menu tags
 */
public class TagPopupMenuBuilder extends ActionHandler implements PopupMenuContributor {
	
	private final BrowserController controller;
	private final TagSource tagSource;
	
	/** For a view that has a selection only: the items selected there are tagged. */
	public TagPopupMenuBuilder(BrowserController controller, final com.miretra.seaview.selection.SelectionSource selectionSource) {
		// The anonymous TagSource turns the current selection into a TagSpec, and returns null for
		// a null or empty selection.
		this(controller, new TagSource() {
			@Override
			public com.miretra.seaview.tagging.TagSpec getSpec() {
				com.miretra.seaview.selection.Selection selection = selectionSource.getSelection();
				return selection == null || selection.isEmpty() ? null : new com.miretra.seaview.tagging.TagSpec(selection.getItems());
			}

			@Override
			public com.miretra.seaview.selection.Selection getSelection() {
				return selectionSource.getSelection();
			}

			/** The selection is read when the menu opens, so no one needs telling of its changes. */
			@Override
			public void addListener(com.miretra.seaview.browser.interaces.TagSourceListener listener) {
			}
		});
	}

	public TagPopupMenuBuilder(BrowserController controller, TagSource tagSource) {
		
		this.controller = controller;
		this.tagSource = tagSource;
		
	}
	
	@Override
	public void populateMenu(JPopupMenu menu, PopupEvent info) {
		
		// Without a loaded model the menu gets no tagging entries.
		if(controller.getModelLoader() == null || controller.getModelLoader().getCurrentModel() == null) {
			
			return;
			
		}
		
		TagSet tagSet = new TagSet(controller.getModelLoader());
		
		Object target = ((BrowserMouseContext)info).getTargetObject();
		
		boolean hasNodeTags = false, hasEdgeTags = false, hasGroupTags = false;
		
		// A target under the mouse takes precedence: it alone is added, the group layout is used,
		// and the tag source is not read.
		if(target != null) {
			
			tagSet.add(target);
			hasGroupTags = true;
			
		} else {
		
			tagSet.addFromSource(tagSource);
			hasNodeTags = tagSet.hasNode();
			hasEdgeTags = tagSet.hasGraphElement();
			
		}
		
		// A mix of nodes and edges gets only two flat entries, Tag selected and Untag selected,
		// instead of the submenus.
		if(hasNodeTags && hasEdgeTags) {
			
			menu.add(createMenuItem(new SelectionTagger(), tagSet, true, "Tag selected", "tag.gif"));
			
			menu.add(createMenuItem(new SelectionTagger(), tagSet, false, "Untag selected", "untag.gif"));
			
		} else if(hasGroupTags || hasNodeTags || hasEdgeTags) {
			
			JMenu[] subMenus = new JMenu[] {
					new JMenu("Tag"), new JMenu("Untag")
			};
			
			for(int i=0; i < subMenus.length; i++) {
				
				menu.add(subMenus[i]);
				
				// Index 0 builds the Tag submenu with mark true, and index 1 the Untag submenu
				// with mark false; each gets its own tagger instances, so the two marks stay
				// apart.
				boolean mark = i==0;
				String icon = mark ? "tag.gif" : "untag.gif";
				
				subMenus[i].setIcon(controller.getApplication().getSettings().getIconRegistry().getIconDef(icon).getImageIcon());
				
				if(hasNodeTags) {
					
					subMenus[i].add(createMenuItem(new NodeTagger(), tagSet, mark, "Selected"));
					
					JMenu usesSelected;
					subMenus[i].add(usesSelected = new JMenu("Uses selected"));
					// ClosureTagger with byte 1 serves "Uses selected" and byte 0 serves "Used by
					// selected"; the boolean picks Directly (false) or Indirectly (true).
					usesSelected.add(createMenuItem(new ClosureTagger((byte) 1, false), tagSet, mark, "Directly"));
					usesSelected.add(createMenuItem(new ClosureTagger((byte) 1, true), tagSet, mark, "Indirectly"));
					
					JMenu usedBySelected;
					subMenus[i].add(usedBySelected = new JMenu("Used by selected"));
					usedBySelected.add(createMenuItem(new ClosureTagger((byte) 0, false), tagSet, mark, "Directly"));
					usedBySelected.add(createMenuItem(new ClosureTagger((byte) 0, true), tagSet, mark, "Indirectly"));
					
				} else if(hasEdgeTags) {
					
					subMenus[i].add(createMenuItem(new EdgeTagger(), tagSet, mark, "Selected"));
					// EdgeEndTagger byte 0 backs the 'From' entry and byte 1 the 'To' entry.
					subMenus[i].add(createMenuItem(new EdgeEndTagger((byte) 0), tagSet, mark, "'From' items"));
					subMenus[i].add(createMenuItem(new EdgeEndTagger((byte) 1), tagSet, mark, "'To' items"));
					
				} else if(hasGroupTags) {
					
					// The labels embed the target's toString, so the group name shown is whatever
					// that method returns.
					subMenus[i].add(createMenuItem(new GroupItemTagger(), tagSet, mark, "Items in group '" + target.toString() + "'"));
					
					subMenus[i].add(createMenuItem(new GroupDependencyTagger(), tagSet, mark, "Dependencies in group '" + target.toString() + "'"));
					
				}
				
			}
			
		}
		
	}
	
	private JMenuItem createMenuItem(Tagger tagger, TagSet tagSet, boolean mark, String name) {
		
		return createMenuItem(tagger, tagSet, mark, name, null);
		
	}
	
	private JMenuItem createMenuItem(Tagger tagger, TagSet tagSet, boolean mark, String name, String iconFile) {
		
		// Each entry gets a new action carrying its own Tagger as user object, which perform reads
		// back.
		HandledAction action = controller.getAppFrame().getActionFactory().createAction(name, iconFile);
		
		action.setHandler(this);
		action.setUserObject(tagger);
		
		// Every tagger in one menu shares the same TagSet; the mark passed here decides between
		// tag and untag.
		tagger.setTagSet(tagSet);
		tagger.setActive(mark);
		
		JMenuItem item = new JMenuItem(action);
		
		item.setToolTipText(null);
		
		return item;
		
	}
	
	@Override
	public void perform(Action action) {
		
		Tagger tagger = (Tagger)((HandledAction)action).getUserObject();
		// Runs the tagger prepared in createMenuItem on its own thread; the tag set is not rebuilt
		// at click time.
		new TagOperationThread(controller, tagger).start();
		
	}

}
