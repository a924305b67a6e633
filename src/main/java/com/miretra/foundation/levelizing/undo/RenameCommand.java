/*
 * A layering event that renames the item behind the first given cell by handing a rename action to
 * the restructuring editor. The constructor captures the target item, the owning model and the
 * description. newName and cancelled are set afterwards, and execute renames only when a name is
 * present and the command is not cancelled.
 */
package com.miretra.foundation.levelizing.undo;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.CellBinding;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.restructuring.actions.ActionFactory;
import com.miretra.foundation.restructuring.actions.RestructuringAction;
import com.miretra.foundation.restructuring.actions.TransformationSet;
import com.miretra.foundation.restructuring.editing.RestructuringEditor;

import java.util.List;

/**
 * Renames the item the first of the given cells stands for, through the restructuring editor, so
 * that the rename is recorded with the other actions and can be undone. The new name is set
 * before it runs; a cancelled command renames nothing.
 */
public class RenameCommand extends LayeringEvent {

	protected final RestructuringEditor editor;
	/** The set of transformations the rename is recorded in (the current action list). */
	protected final TransformationSet rules;
	protected final String description;
	/** The item of the first cell, or null when it stands for none. */
	protected final CellBinding target;
	private final LayeringModel model;
	protected String newName;
	protected boolean cancelled = false;

	public RenameCommand(RestructuringEditor editor, TransformationSet rules, String description, List<Cell> cells) {
		this.editor = editor;
		this.rules = rules;
		// Only the first cell counts; a null or empty list leaves both target and model null.
		Cell cell = cells != null && !cells.isEmpty() ? cells.get(0) : null;
		// A cell whose item has no node is treated as having no item.
		this.target = cell != null && cell.getItem() != null && cell.getItem().getNode() != null ? cell.getItem() : null;
		this.model = cell != null && cell.getGrid() != null ? cell.getGrid().getOwningModel() : null;
		// A given description wins; otherwise the name getName(false) returns is used, so a target
		// named Foo gives "Rename Foo".
		this.description = description != null ? description
				: target != null ? "Rename " + target.getName(false) : "Rename";
	}

	@Override
	public String validate() {
		if (target == null) return "No item to rename";
		// Checked after the target, so a command lacking both reports only the missing item.
		return rules == null ? "No action list to record \"" + description + "\" in" : null;
	}

	/**
	 * Renames the target to the new name; returns the editor's error, or null.
	 */
	@Override
	public String execute() {
		// Cancelled, targetless or unnamed commands return null, the same as success, and change
		// nothing.
		if (cancelled || target == null || newName == null) return null;
		RestructuringAction rename = ActionFactory.createRename(target.getSourceNode(), newName);
		String error = editor.apply(rename);
		// Only a successful rename adds the source node to the affected nodes; an error marks the
		// command failed and is returned to the caller.
		if (error == null) getAffectedNodes().add(target.getSourceNode());
		else failed = true;
		return error;
	}

	@Override
	public LayeringModel getModel() {
		return model;
	}

	@Override
	public boolean modifiesModel() {
		return true;
	}

	@Override
	public String toString() {
		return description;
	}
}
