/*
 * Both methods are defaults that form a chain: choiceChanged reads the group's selected value and
 * hands it to choiceSelected. The default choiceSelected throws, so an implementation must
 * override at least one of the two, or the first change fails.
 */
package com.miretra.widgets.actions;

/**
 * Told when the choice of a {@link ChoiceGroup} changes. Implementations override either
 * {@link #choiceChanged(ChoiceGroup)} or {@link #choiceSelected(Object)}.
 */
public interface ChoiceListener {

	/** The group's choice changed; passes the chosen value on by default. */
	default void choiceChanged(ChoiceGroup group) {
		choiceSelected(group.getSelectedValue());
	}

	/** The value now chosen. */
	default void choiceSelected(Object value) {
		throw new UnsupportedOperationException("a ChoiceListener implements choiceChanged or choiceSelected");
	}

}
