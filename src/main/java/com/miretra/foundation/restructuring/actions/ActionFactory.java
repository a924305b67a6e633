/*
 * Builds refactoring actions in two ways: from live view objects when the user acts, or from
 * stored XML, where fromElement has only names. Actions made from names hold no objects until bind
 * resolves them against a view, and the private RenameAction and MoveAction keep what they need to
 * undo a change: the old name, or each moved node's former parent. Each getType string here is one
 * of the keys fromElement dispatches on, so the two must be kept in step.
 */
package com.miretra.foundation.restructuring.actions;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ImageRequest;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * Makes the refactoring actions: hides, unhides, moves into a new folder, the baseline step that
 * starts a set, and actions read back from XML.
 */
public final class ActionFactory {

	private ActionFactory() {
	}

	/**
	 * The first step of a seeded set: it changes nothing, and applying it measures the view as it
	 * stands, the current model (true) or the original model (false).
	 */
	public static RefactoringAction create(boolean current) {
		return new Baseline(current ? "Current model" : "Original model");
	}

	public static FilterDiff createHide(HiViewObject target, boolean recursive) {
		return new FilterDiff(target, recursive);
	}

	public static BulkFilterDiff createBulkHide(HiViewObject target) {
		return new BulkFilterDiff(target);
	}

	public static UnfilterDiff createUnhide(HiViewObject target) {
		return new UnfilterDiff(target);
	}

	/** Moves the nodes into a new folder called name under anchor. */
	public static RestructuringAction createMove(List nodes, HiViewObject anchor, String name) {
		return new MoveAction(nodes, anchor, name);
	}

	/** Gives the target a new name. */
	public static RestructuringAction createRename(HiViewObject target, String newName) {
		return new RenameAction("Rename " + target.getName(false) + " to " + newName, target, newName);
	}

	/** The action an element written by RefactoringAction.toElement describes. */
	public static RefactoringAction fromElement(Element e) {
		String type = e.getAttributeValue("type");
		String description = e.getAttributeValue("description");
		String target = e.getAttributeValue("target");
		RefactoringAction a;
		// hide and hide-all both become a FilterDiff, with the flag true only for hide-all; the
		// nested actions of a composite are read by recursion, and each must be a
		// RestructuringAction because it is cast to one. Any other or absent type throws
		// IllegalArgumentException.
		if ("baseline".equals(type))
			a = new Baseline(description);
		else if ("hide".equals(type) || "hide-all".equals(type))
			a = new FilterDiff(description, target, "hide-all".equals(type));
		else if ("unhide".equals(type))
			a = new UnfilterDiff(description, target);
		else if ("rename".equals(type))
			a = new RenameAction(description, target, e.getAttributeValue("name"));
		else if ("move".equals(type))
			a = new MoveAction(description, e.getAttributeValue("source"), target, e.getAttributeValue("folder"));
		else if ("composite".equals(type)) {
			CompositeAction c = new CompositeAction(description, target);
			for (Element child : e.getChildren("action"))
				c.actions.add((RestructuringAction) fromElement(child));
			a = c;
		} else
			throw new IllegalArgumentException("Unknown action type: " + type);
		// Only the literal false deactivates an action; an absent active attribute leaves it
		// active.
		a.active = !"false".equals(e.getAttributeValue("active"));
		return a;
	}

	private static final class Baseline extends RefactoringAction {

		Baseline(String description) {
			super(description, null, null);
		}

		@Override
		protected String getType() {
			return "baseline";
		}

		/**
		 * perform reports no problem and changes nothing in the view.
		 */
		@Override
		protected String perform(ImageRequest view) {
			return null;
		}
	}

	/** Gives its target a new name; undo gives back the old one. */
	private static final class RenameAction extends RestructuringAction {

		private final String newName;
		private String oldName;

		RenameAction(String description, HiViewObject target, String newName) {
			super(description, target);
			this.newName = newName;
		}

		/**
		 * Used by fromElement: the target is known by name only until it is bound.
		 */
		RenameAction(String description, String targetName, String newName) {
			super(description, null, targetName);
			this.newName = newName;
		}

		@Override
		protected String getType() {
			return "rename";
		}

		@Override
		public Element toElement(boolean includePreconditions) {
			// The new name goes in a name attribute, which fromElement reads back.
			return super.toElement(includePreconditions).setAttribute("name", newName);
		}

		@Override
		protected String change() {
			// The current name is taken at each change, so undo restores whatever it was just
			// before, not the name at construction.
			oldName = target.getName(false);
			target.setName(newName);
			return null;
		}

		@Override
		protected String undoChange() {
			target.setName(oldName);
			return null;
		}
	}

	/** Moves items into a new folder under the anchor; the new folder is its target. */
	private static final class MoveAction extends RestructuringAction {

		private final List<HiViewObject> nodes = new ArrayList<HiViewObject>();
		private final List<HiViewObject> origins = new ArrayList<HiViewObject>();
		private HiViewObject anchor;
		private final String folder;

		MoveAction(List items, HiViewObject anchor, String folder) {
			// The anchor's qualified name is the target name; target itself stays null until
			// change creates the folder.
			super("Move " + items.size() + " item(s) into " + folder, null, anchor.getQualifiedName());
			for (Object o : items)
				nodes.add((HiViewObject) o);
			this.anchor = anchor;
			this.folder = folder;
			// sourceName joins the nodes' qualified names with ';'; for example a.b and a.c give
			// a.b;a.c, which bind splits again.
			this.sourceName = names(nodes);
		}

		MoveAction(String description, String sources, String anchorName, String folder) {
			super(description, sources, anchorName);
			this.folder = folder;
		}

		private static String names(List<HiViewObject> items) {
			StringBuilder b = new StringBuilder();
			for (HiViewObject o : items)
				b.append(b.length() > 0 ? ";" : "").append(o.getQualifiedName());
			return b.toString();
		}

		@Override
		protected String getType() {
			return "move";
		}

		@Override
		public Element toElement(boolean includePreconditions) {
			return super.toElement(includePreconditions).setAttribute("folder", folder);
		}

		@Override
		protected String bind(ImageRequest view) {
			anchor = view.find(targetName);
			if (anchor == null)
				return "Cannot find " + targetName + ", so cannot apply \"" + description + "\"";
			nodes.clear();
			// Any name not found empties nodes, so a half-bound move cannot run; execute then
			// reports Nothing to move.
			for (String name : sourceName.split(";")) {
				HiViewObject o = view.find(name);
				if (o == null) {
					nodes.clear();
					return "Cannot find " + name + ", so cannot apply \"" + description + "\"";
				}
				nodes.add(o);
			}
			return null;
		}

		@Override
		public String execute() {
			// Overrides execute so that a move with no bound anchor or no nodes fails without
			// calling change.
			problem = anchor == null || nodes.isEmpty() ? "Nothing to move" : change();
			applied = problem == null;
			lastApplied = applied;
			return problem;
		}

		@Override
		protected String change() {
			// The clash is checked with getName() before anything is created, so a refused move
			// leaves the view unchanged.
			for (Object child : anchor.getChildren())
				if (folder.equals(((HiViewObject) child).getName()))
					return "Name already exists in parent: " + folder;
			target = anchor.addFolder(folder);
			origins.clear();
			for (HiViewObject o : nodes) {
				// origins is filled in step with nodes, one former parent per node.
				origins.add(o.getParent());
				target.addChild(o);
			}
			return null;
		}

		@Override
		protected String undoChange() {
			// Children are put back newest first, then the folder made by change is removed and
			// target cleared.
			for (int i = nodes.size() - 1; i >= 0; i--)
				origins.get(i).addChild(nodes.get(i));
			target.remove();
			target = null;
			return null;
		}
	}
}
