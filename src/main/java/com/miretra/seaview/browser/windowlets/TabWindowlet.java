/*
 * Wraps one tab of a tabbed window. It reports the tab's perspective count and selector
 * visibility, and lazily builds a panel that shows the perspectives. It leaves placing the
 * selector to the caller.
 */
package com.miretra.seaview.browser.windowlets;

import com.miretra.seaview.browser.BrowserController;
import com.miretra.widgets.frames.PerspectivesConfig;
import com.miretra.widgets.frames.ViewSelector;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The content of one tab of a tabbed window: the tab's perspectives as one view, with their
 * selector as its toolbar.
 */
public class TabWindowlet {

	private final TabbedWindowlet.Tab tab;

	/**
	 * Null until getView first runs.
	 */
	private TabView view;

	public TabWindowlet(TabbedWindowlet.Tab tab) {
		this.tab = tab;
	}

	/** The number of perspectives (views) of the tab. */
	public int getViewCount() {
		return tab.perspectives.getPerspectiveCount();
	}

	/** Whether the tab's perspective selector is shown. */
	public boolean isToolBarShown() {
		return tab.perspectives.isSelectorVisible();
	}

	/** Where the selector goes beside the perspectives: at their left, as in the single window. */
	public String getToolBarPlacement() {
		// Always WEST; the tab's settings do not change it.
		return BorderLayout.WEST;
	}

	/** The component showing the tab's perspectives; made on first use. */
	public TabView getView() {
		// Made once and reused, so every caller gets the same panel.
		if (view == null)
			view = new TabView(tab.perspectives);
		return view;
	}

	/** The panel of a tab's perspectives. */
	public static class TabView extends JPanel {

		private final PerspectivesConfig perspectives;

		private final ViewSelector selector;

		TabView(PerspectivesConfig perspectives) {
			super(new BorderLayout());
			this.perspectives = perspectives;
			// A ViewSelector made for this panel from the same perspectives.
			this.selector = new ViewSelector(perspectives);
			// Only the perspectives go in here. The selector from getToolBar is not added, so the
			// caller places it, for example at getToolBarPlacement.
			add(perspectives.getPerspectivePanel(), BorderLayout.CENTER);
		}

		/** The buttons that switch between the perspectives. */
		public JComponent getToolBar() {
			return perspectives.getPerspectivePanel().getSelector();
		}

		/** The controller follows the perspective shown (its region becomes the current one). */
		public void setController(BrowserController controller) {
			// Until this is called, switching perspective does not change the controller's current
			// region.
			perspectives.getPerspectivePanel().attach(controller);
		}

		/** The perspective shown, as a selection. */
		public ViewSelector getSelector() {
			return selector;
		}
	}
}
