/*
 * Base for key-bound Swing actions. It only stores the controller and the view it is given, and
 * subclasses implement actionPerformed with them.
 */
package com.miretra.seaview.browser.windowlets.codemap.keyactions;

import com.miretra.widgets.layering.actions.LayeringController;
import com.miretra.widgets.layering.actions.LayeringView;

import javax.swing.AbstractAction;

/**
 * An action bound to a key of a layering view: it acts on the view (scrolling, its selection) and
 * through the controller of the view's layering, which may be null for actions needing none.
 */
public abstract class KeyAction extends AbstractAction {

	/**
	 * A fixed serial version, because AbstractAction is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	protected final LayeringController controller;

	protected final LayeringView view;

	protected KeyAction(LayeringController controller, LayeringView view) {
		this.controller = controller;
		this.view = view;
	}
}
