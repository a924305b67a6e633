package com.miretra.widgets.popup;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * 
 * Captures the background popup state for a pop operation. In addition to the original
 * mouse event that caused the popup, the event contains a target object that anchors
 * the context and a value associated with that target. An example might be a JTree
 * that will identify the target (<code>TreePath</code>) and the value
 * (logical object represented by node).
 *
 */
public class PopupEvent {
	
	/**
	 * 
	 * The original mouse event.
	 */
	protected final MouseEvent event;
		
	/**
	 * 
	 * A handle back to the associated popup builder for handlers to use.
	 */
	protected final PopupMenuBuilder builder;
	
	/**
	 * 
	 * The target identifying the context of the event (e.g., <code>TreePath</code>).
	 */
	private Object target;

	/**
	 * 
	 * The value (e.g., the node object).
	 */
	private Object value;
	
	/**
	 * 
	 * Additional menu positioning information measured horizontally in pixels from the
	 * mouse position in the event. The popup handler may set this to something other
	 * than zero to better position the popup menu.
	 */
	private int menuX = 0;

	/**
	 * 
	 * Additional menu positioning information measured vertically in pixels from the
	 * mouse position in the event. The popup handler may set this to something other
	 * than zero to better position the popup menu. For example, this value will be 
	 * set by the <code>TreePopupHandler</code> so that the menu aligns with the nearest
	 * grid row.
	 */
	private int menuY = 0;
	
	/**
	 * 
	 * Constructs a new <code>PopupEvent</code> for the specified mouse event. The handle
	 * back to the builder is also included.
	 */
	public PopupEvent(PopupMenuBuilder builder, MouseEvent event) {
		// Handlers reach the builder through this event.
		this.builder = builder;
		this.event = event;
	}
	
	/**
	 * 
	 * The original mouse event.
	 */
	public final MouseEvent getEvent() {
		return event;
	}
	
	/**
	 * 
	 * The source component of the mouse event.
	 */
	public final Component getComponent() {
		// Needs a non-null mouse event; the constructor does not check for one.
		return event.getComponent();
	}
	
	/**
	 * 
	 * Target object (e.g., <code>TreePath</code>)
	 */
	public final Object getTarget() {
		// Null when the click hit no target; in that case PopupHandler skips selection only if the
		// value is also null.
		return target;
	}
	
	/**
	 * 
	 * Logical object associated with target object (e.g., node)
	 */
	public final Object getValue() {
		return value;
	}

	/**
	 * 
	 * Gets the additional menu x positioning information measured horizontally in pixels 
	 * from the mouse position in the event.
	 */
	public final int getMenuX() {
		return menuX;
	}

	/**
	 * 
	 * Gets the additional menu y positioning information measured vertically in pixels 
	 * from the mouse position in the event.
	 */
	public final int getMenuY() {
		return menuY;
	}

	/**
	 * 
	 * Target object (e.g., <code>TreePath</code>)
	 */
	public final void setTarget(Object target) {
		this.target = target;
	}
	
	/**
	 * 
	 * Logical object associated with target object (e.g., node)
	 */
	public final void setValue(Object value) {
		this.value = value;
	}

	/**
	 * 
	 * Some handlers may move the menu to a more convenient position. This setting is
	 * measured horizontally in pixels from the mouse position in the event.
	 */
	public final void setMenuX(int mX) {
		// This value is added to the event's x when PopupHandler shows the menu. 0 leaves the menu
		// at the mouse point.
		menuX = mX;
	}

	/**
	 * 
	 * Some handlers may move the menu to a more convenient position. For example, the 
	 * tree popup handler will move the context menu so that its top is aligned with the 
	 * grid row where the mouse was clicked. This setting is measured vertically in pixels 
	 * from the mouse position in the event.
	 */
	public final void setMenuY(int mY) {
		// This value is added to the event's y when the menu is shown. The tree and table handlers
		// set it to reach the next row boundary.
		menuY = mY;
	}

}
