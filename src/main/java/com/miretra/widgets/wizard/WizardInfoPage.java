/*
 * Holds a heading and instructions fixed at construction and returns them in place of the title
 * and description that WizardPanel would otherwise fall back on.
 */
package com.miretra.widgets.wizard;

/**
 * A wizard page that only informs: a heading and instructions, with whatever the subclass adds to
 * its border layout (a logo, a text pane).
 */
public class WizardInfoPage extends WizardPage {

	private final String heading;
	private final String instructions;

	public WizardInfoPage(String heading, String instructions) {
		// Passes true for doLayout, as the no-argument WizardPage constructor does.
		super(true);
		this.heading = heading;
		this.instructions = instructions;
	}

	@Override
	public String getHeading() {
		return heading;
	}

	@Override
	public String getInstructions() {
		return instructions;
	}
}
