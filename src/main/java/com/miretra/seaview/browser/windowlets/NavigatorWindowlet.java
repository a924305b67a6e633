/*
 * Adds a navigation tool bar to ToolbarWindowlet and maps opening and closing a model onto
 * onSelectionAdded and onSelectionCleared. Refresh handling is not defined here, so subclasses
 * still implement onRefresh. addToolButtons must be called by the subclass before the first
 * getComponent, so the buttons are there when the tool bar is laid out. showNode sends navigation
 * through the region, which calls navigated on every windowlet.
 */
package com.miretra.seaview.browser.windowlets;

import com.miretra.foundation.hiView.ModelContext;
import com.miretra.foundation.hiView.ModelNode;
import com.miretra.seaview.browser.NavigationEvent;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.selection.NodeSelection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;

import org.jdom2.Element;

/**
 * A composition windowlet that navigates its region: its tool bar offers the region's navigation
 * (back, forward, up), and it is told when a model is taken into its view
 * ({@link #onSelectionAdded}) and let go of ({@link #onSelectionCleared}).
 */
public abstract class NavigatorWindowlet extends ToolbarWindowlet {

	/** The navigation buttons put on the tool bar by {@link #addToolButtons()}. */
	protected final ToolButtons toolButtons = new ToolButtons();

	public NavigatorWindowlet(RegionalController region, Element element, boolean floatable) {
		super(region, element, floatable);
	}

	/** A model was taken into the view. */
	protected abstract void onSelectionAdded(ModelContext context);

	/** The model of the view was let go of. */
	protected abstract void onSelectionCleared(ModelContext context);

	@Override
	protected void onOpen(ModelContext context) {
		onSelectionAdded(context);
	}

	@Override
	protected void onClose(ModelContext context) {
		onSelectionCleared(context);
	}

	/** Puts the region's navigation (back, forward, up) on the tool bar. */
	protected void addToolButtons() {
		// Adds the buttons in the order back, forward, up, using the region's shared actions so
		// their enabled state follows the region's history. Each call adds all three again.
		for (Action action : new Action[] { region.backAction, region.forwardAction, region.upAction }) {
			toolBar.add(action);
			// Recorded so getCount tells how many navigation buttons were added.
			toolButtons.actions.add(action);
		}
	}

	/** Navigates the region to the node. */
	protected void showNode(ModelNode node) {
		// Broadcasts to the region, so this windowlet's navigated also hears it.
		desktop.navigate(new NavigationEvent(this, node));
	}

	/** Takes back what this windowlet had selected from the browser's selection. */
	public void clear() {
		// Sends an empty selection on behalf of this windowlet.
		browser.getSelectionAggregator().select(this, new NodeSelection(Collections.emptyList()));
	}

	/** The navigation actions on the tool bar. */
	public static class ToolButtons {

		private final List<Action> actions = new ArrayList<Action>();

		public int getCount() {
			return actions.size();
		}
	}
}
