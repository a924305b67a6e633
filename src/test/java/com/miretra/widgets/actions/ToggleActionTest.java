/*
 * Builds a ToggleAction with one handler and one option and makes a toggle button and a check box
 * item from it with ButtonFactory. It then changes the state with a click and with perform. The
 * second test triggers a ManagedAction from ActionFactory before and after disabling it.
 */
package com.miretra.widgets.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

import org.junit.jupiter.api.Test;

/** A toggle action keeps one on/off state for all its buttons and tells its handlers and option. */
class ToggleActionTest {

	@Test
	void buttonsShareTheStateAndHandlersAndOptionAreTold() {
		ToggleAction action = new ToggleAction("Flatten");
		List<Boolean> told = new ArrayList<>();
		// The handler records each state it is passed, so the list shows the order of the changes.
		action.addHandler(new ToggleHandler() {
			@Override
			public void toggled(Action source, boolean selected) {
				told.add(selected);
			}
		});
		// The option's callback does nothing, and the test reads the option's isSelected instead.
		ToggleOption option = new ToggleOption() {
			@Override
			public void onFlattenToggled(Action a, boolean isOn) {
			}
		};
		action.setOption(option);

		ButtonFactory factory = new ButtonFactory();
		AbstractButton button = factory.createToggleButton(action);
		JCheckBoxMenuItem item = factory.createCheckBoxMenuItem(null, action);

		// A single click turns on the action, the menu item and the option together.
		button.doClick();
		assertTrue(action.isSelected());
		assertTrue(item.isSelected());
		assertTrue(option.isSelected());

		// perform switches the state back off without a click, and the handler has now seen true
		// and then false.
		action.perform();
		assertFalse(button.isSelected());
		assertEquals(List.of(true, false), told);
	}

	@Test
	void handlerActionRunsItsCurrentHandler() {
		ManagedAction action = new ActionFactory().createAction("Open", null, "Open a project");
		List<String> runs = new ArrayList<>();
		action.setHandler(new ActionHandler() {
			@Override
			public void perform(Action a) {
				runs.add("first");
			}
		});
		action.trigger();
		action.setEnabled(false);
		// The action is disabled, so this trigger does not run the handler, and runs keeps its
		// single entry.
		action.trigger();
		assertEquals(List.of("first"), runs);
		// The third argument of createAction becomes the action's short description.
		assertEquals("Open a project", action.getValue(Action.SHORT_DESCRIPTION));
	}
}
