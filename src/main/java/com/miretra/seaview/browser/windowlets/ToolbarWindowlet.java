/*
 * Puts a JToolBar above a BasicWindowlet's content; subclasses fill it before the first
 * getComponent.
 */
package com.miretra.seaview.browser.windowlets;

import com.miretra.seaview.browser.RegionalController;

import java.awt.BorderLayout;

import javax.swing.JToolBar;

import org.jdom2.Element;

/**
 * A composition windowlet with a tool bar above its content.
 */
public abstract class ToolbarWindowlet extends BasicWindowlet {

	protected final JToolBar toolBar = new JToolBar();

	/**
	 * @param floatable whether the tool bar can be dragged out of the windowlet
	 */
	public ToolbarWindowlet(RegionalController region, Element element, boolean floatable) {
		super(region, element);
		// Set once here; the bar is placed on the panel later, by initLayout.
		toolBar.setFloatable(floatable);
	}

	@Override
	protected void initLayout() {
		super.initLayout();
		// Added after the content, which sits in CENTER, so the bar goes above it.
		panel.add(toolBar, BorderLayout.NORTH);
	}
}
