/*
 * Adds an optional menu bar to BasicWindowlet and maps the model hooks onto two simpler ones.
 * Opening a model calls onSelectionAdded and closing it calls onSelectionCleared. A refresh of any
 * kind calls the two in turn, cleared then added, and ignores which parts the update names.
 */
package com.miretra.seaview.browser.windowlets;

import com.miretra.foundation.hiView.ModelContext;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.ViewUpdate;
import com.miretra.seaview.selection.NodeSelection;

import java.awt.BorderLayout;
import java.util.Collections;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.jdom2.Element;

/**
 * A composition windowlet with menus above its content. It is told when a model is taken into
 * its view ({@link #onSelectionAdded}) and let go of ({@link #onSelectionCleared}); a refresh of
 * the model lets go of it and takes it again.
 */
public abstract class MenuWindowlet extends BasicWindowlet {

	/** The bar of the menus made by {@link #createMenu(String)}; shown only when it has one. */
	protected final JMenuBar menuBar = new JMenuBar();

	/**
	 * The menu bar stays empty until a subclass calls createMenu.
	 */
	public MenuWindowlet(RegionalController region, Element element) {
		super(region, element);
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

	@Override
	protected void onRefresh(ModelContext context, ViewUpdate update) {
		// Clearing comes first, so a subclass never holds two models at once. The ViewUpdate flags
		// are not looked at.
		onSelectionCleared(context);
		onSelectionAdded(context);
	}

	/** Adds a menu of the given name to the windowlet's menu bar. */
	public JMenu createMenu(String name) {
		JMenu menu = new JMenu(name);
		// The bar is put on the panel only by initLayout, which getComponent runs just once. Menus
		// made after the first getComponent do not bring up a bar that was left out.
		menuBar.add(menu);
		return menu;
	}

	/** Takes back what this windowlet had selected from the browser's selection. */
	public void clear() {
		// Sends an empty selection on behalf of this windowlet, replacing what it had sent before.
		browser.getSelectionAggregator().select(this, new NodeSelection(Collections.emptyList()));
	}

	@Override
	protected void initLayout() {
		super.initLayout();
		// With no menus the bar is left off, so it takes no space.
		if (menuBar.getMenuCount() > 0)
			panel.add(menuBar, BorderLayout.NORTH);
	}
}
