/*
 * Builds Swing menus, menu items and tool bar buttons from actions. For ToggleAction and
 * ActionModel it makes check box items and toggle buttons that share the action's on/off model.
 * Many public methods are aliases that forward to one another; the work is done by the
 * four-argument addMenuItem, the two createCheckBoxMenuItem methods, createButton,
 * createToggleButton and createRadioMenuItem. Every tool bar button passes through
 * setUpToolButton, which sets its tooltip, its icon-only look and its focus.
 */
package com.miretra.widgets.actions;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

/**
 * Makes menus, menu items and tool bar buttons for actions. Toggle actions get check box items
 * and toggle buttons that share the action's on/off model.
 */
public class ButtonFactory {

	public JMenu addMenu(JMenuBar bar, String text, char mnemonic) {
		JMenu menu = new JMenu(text);
		menu.setMnemonic(mnemonic);
		bar.add(menu);
		return menu;
	}

	public JMenuItem addMenuItem(JMenu menu, Action action) {
		// -1 and null mean no mnemonic and no accelerator.
		return addMenuItem(menu, action, -1, null);
	}

	public JMenuItem addMenuItem(JMenu menu, Action action, int mnemonic) {
		return addMenuItem(menu, action, mnemonic, null);
	}

	/**
	 * Adds an item for the action; a negative mnemonic or a null accelerator is left out. A
	 * toggle action gets a check box item.
	 */
	public JMenuItem addMenuItem(JMenu menu, Action action, int mnemonic, KeyStroke accelerator) {
		// A ToggleAction goes through createCheckBoxMenuItem with no menu, so the item is added to
		// the menu only once, further down.
		JMenuItem item = action instanceof ToggleAction ? createCheckBoxMenuItem(null, (ToggleAction) action)
				: new JMenuItem(action);
		if (mnemonic >= 0) {
			item.setMnemonic(mnemonic);
		}
		if (accelerator != null) {
			// Set on the item only; the action's own accelerator value is left alone.
			item.setAccelerator(accelerator);
		}
		// With a null menu the item is returned without being added anywhere.
		if (menu != null) {
			menu.add(item);
		}
		return item;
	}

	/** Same as {@link #addMenuItem(JMenu, Action)}. */
	public JMenuItem addToMenu(JMenu menu, Action action) {
		return addMenuItem(menu, action);
	}

	/** A check box item on the action's on/off model, added to the menu when one is given. */
	public JCheckBoxMenuItem createCheckBoxMenuItem(JMenu menu, ToggleAction action) {
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(action);
		// The shared model is set after construction and replaces the item's own, so every item
		// and toggle button on the action shows one state.
		item.setModel(action.getToggleModel());
		if (menu != null) {
			menu.add(item);
		}
		return item;
	}

	/**
	 * A check box item sharing the on/off state of the action model, added to the menu when one is
	 * given.
	 */
	public JCheckBoxMenuItem createCheckBoxMenuItem(JMenu menu, ActionModel action) {
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(action);
		// bindButton also hands the item to the toggle handlers the model already has.
		action.bindButton(item);
		if (menu != null) {
			menu.add(item);
		}
		return item;
	}

	/** Same as {@link #createButton(Action)}: a tool bar button for the action. */
	public AbstractButton createToolBarButton(Action action) {
		return createButton(action);
	}

	public JCheckBoxMenuItem addCheckBoxMenuItem(JMenu menu, ToggleAction action) {
		return createCheckBoxMenuItem(menu, action);
	}

	/** Same as {@link #addCheckBoxItem(JMenu, Action)}. */
	public JCheckBoxMenuItem createCheckBoxItem(JMenu menu, Action action) {
		return addCheckBoxItem(menu, action);
	}

	/** A check box item; the state is the action's own when it is a toggle action. */
	public JCheckBoxMenuItem addCheckBoxItem(JMenu menu, Action action) {
		if (action instanceof ToggleAction) {
			return createCheckBoxMenuItem(menu, (ToggleAction) action);
		}
		// A plain action's check box keeps its own state, separate from any other item on the same
		// action.
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(action);
		if (menu != null) {
			menu.add(item);
		}
		return item;
	}

	public JRadioButtonMenuItem createRadioMenuItem(JMenu menu, Action action, int mnemonic, KeyStroke accelerator) {
		JRadioButtonMenuItem item = new JRadioButtonMenuItem(action);
		if (mnemonic >= 0) {
			item.setMnemonic(mnemonic);
		}
		if (accelerator != null) {
			item.setAccelerator(accelerator);
		}
		if (menu != null) {
			menu.add(item);
		}
		return item;
	}

	/** A tool bar button: icon only when the action has one, with its description as tooltip. */
	public AbstractButton createButton(Action action) {
		// A ToggleAction gets a toggle button on its shared model.
		AbstractButton button = action instanceof ToggleAction ? createToggleButton(action) : new JButton(action);
		setUpToolButton(button, action);
		return button;
	}

	/** A tool bar button whose key stroke is added to its tooltip. */
	public AbstractButton createButton(Action action, KeyStroke key) {
		// The key stroke is written into the action, so menu items on the same action pick it up
		// as their accelerator too. key must not be null, because its code and modifiers are read
		// below.
		action.putValue(Action.ACCELERATOR_KEY, key);
		AbstractButton button = createButton(action);
		String tip = button.getToolTipText();
		// The tooltip becomes the description followed by the key stroke's text in parentheses.
		button.setToolTipText((tip == null ? "" : tip + " ") + "(" + KeyStroke.getKeyStroke(key.getKeyCode(), key.getModifiers()) + ")");
		return button;
	}

	/** A toggle button; for a toggle action it shares the action's on/off model. */
	public AbstractButton createToggleButton(Action action) {
		JToggleButton button = new JToggleButton(action);
		if (action instanceof ToggleAction) {
			// Only a ToggleAction shares its model; other actions get a toggle button with a state
			// of its own.
			button.setModel(((ToggleAction) action).getToggleModel());
		}
		setUpToolButton(button, action);
		return button;
	}

	/** Same as {@link #createToggleButton(Action)}. */
	public AbstractButton createToggle(Action action) {
		return createToggleButton(action);
	}

	private void setUpToolButton(AbstractButton button, Action action) {
		if (action.getValue(Action.SMALL_ICON) != null) {
			// With an icon, only the icon is shown; without one, the name stays as the button's
			// text.
			button.setHideActionText(true);
		}
		Object tip = action.getValue(Action.SHORT_DESCRIPTION);
		// Falls back to the name; String.valueOf gives "null" when neither value is set.
		button.setToolTipText(tip != null ? tip.toString() : String.valueOf(action.getValue(Action.NAME)));
		// Not focusable, so clicking it leaves keyboard focus where it was.
		button.setFocusable(false);
	}

}
