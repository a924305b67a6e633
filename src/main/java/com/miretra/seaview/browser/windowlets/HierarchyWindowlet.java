package com.miretra.seaview.browser.windowlets;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.BrowserView;
import com.miretra.seaview.browser.common.HierarchySelector;
import com.miretra.seaview.browser.interaces.NodeSetOps;
import com.miretra.widgets.actions.SelectionListener;

import org.jdom2.Element;

/**
 * HierarchyWindowlet - Convenience base class for creation of a windowlet.
 */
public abstract class HierarchyWindowlet extends AbstractWindowlet implements NodeSetOps {

	/**
	 * The hierarchy model.
	 */
	protected final HierarchySelector hierarchy;
	
	
	/**
	 * Blocking event used to force a particular event.
	 */
	private BrowserEvent mBlockingEvent;
	
	
	/**
	 * Constructor for HierarchyWindowlet. 
	 * @param rc the regional controller.
	 * @param element frame element.
	 * @param header true if the maximize button panel is to be included, false otherwise.
	 */
	public HierarchyWindowlet(RegionalController rc, Element element, boolean header) {
		// The super constructor also registers this object for node-set operations, because this
		// class implements NodeSetOps.
		super(rc, element, header);
		
		// Unlike the super constructor, this needs a non-null element. Only the exact value "true"
		// enables flat hierarchies; absent or other values mean false.
		boolean acceptFlat = "true".equals(element.getAttributeValue("accept-flat"));
		this.hierarchy = new HierarchySelector(controller, new SelectionHandler(), acceptFlat, getElement().getAttributeValue("hierarchy"));
		// set selected index to first item
		if(this.hierarchy.getHierarchyCount() > 0) 
			hierarchy.select(hierarchy.getHierarchy(0));
	}
	
	
	/**
	 * Supports the addition of hierarchy related components, to the header panel,
	 * such as the hierarchy selection box.
	 */
	protected final void addHierarchyComponents() {
		// Selector components are added only when there is a real choice, that is, more than one
		// hierarchy.
		if(this.hierarchy.getHierarchyCount() > 1) { // checking the number of located hierarchies
			for(int i=0; i<hierarchy.getHierarchyCount(); i++) {
				// adding all hierarchy views for the tree views
				headerPanel.add(hierarchy.getComponent(i));
			}
		}
	}


	
	/**
	 * Returns the browser event corresponding to the new displayed hierarchy.
	 * @param ctx HiView context.
	 * @param preview optional preview window - if not null, reuse the BrowserEvent from this window.
	 */
	@Override
	public final BrowserEvent resolve(HiViewContext ctx, BrowserView preview) {
		// Resolution order: the preview's event if add2 accepts it, then a pending blocking event,
		// then a newly built event.
		BrowserEvent event = null;
		
		if(preview != null) { // preview is available
			event = preview.toViewObject(ctx);
			if(add2(event))
				return event;
		}
		
		// check if previously computed event is available
		if(mBlockingEvent != null) {
			event = mBlockingEvent;
			// Cleared so a blocking event is used for one resolve only.
			mBlockingEvent = null;
		}
		else { // build and return new event for the selected hierarchy
			event = buildEvent(ctx);
		}
		return event;
	}
	
	
	/**
	 * Builds and returns browser event corresponding to the selected hierarchy.
	 * @param ctx HiView context.
	 * @return browser event.
	 */
	protected abstract BrowserEvent buildEvent(HiViewContext ctx);
	

	/**
	 * Returns the view state holding the regional controller's current browser event.
	 */
	@Override
	public final BrowserView getView() {
		// A new BrowserView is built on each call, from whatever event is current.
		BrowserEvent event = regionalController.getCurrentNavigation();
		return new BrowserView(event);
	}

	
	/**
	 * SelectionHandler - hierarchy view selection listener and container model for
	 * the browser model.
	 */
	private class SelectionHandler implements SelectionListener {

		@Override
		public void onSelect(Object value) {
			// Selections that are not a ViewRoot are ignored.
			if(value instanceof ViewRoot) {
				// replace root with selected one
				regionalController.setHiViewSpec((ViewRoot)value);
				// Called only after the regional controller has the new root.
				onViewChanged();
			}
		}
	}

	
	/**
	 * Method invoked when the view in this hierarchy is changed.
	 */
	protected void onViewChanged() {
	}
}
