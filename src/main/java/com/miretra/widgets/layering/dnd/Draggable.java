package com.miretra.widgets.layering.dnd;

/**
 * <p>Title: Draggable</p>
 * <p>Description: Interface for allowing an object to express whether it can
 * be dragged from a tree/table cell.</p>
 *
 */
public interface Draggable
{

	/**
	 * @return true if drag should be allowed, false otherwise.
	 * @exception Exception if there is a reason that we should not
	 * allow DND.
	 */
	public boolean canStartDrag() throws Exception;


	/**
	 * @return true if drag is allowed for this object at all, false
	 * otherwise.
	 */
	public boolean isDragAllowed();

}
