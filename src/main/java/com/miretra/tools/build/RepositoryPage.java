/*
 * A wizard page that chooses the project repository and a project inside it, built on the shared
 * repository selection page. finish succeeds only when both are chosen, and then writes the
 * repository location string and the project name as arguments.
 */
package com.miretra.tools.build;

import com.miretra.brands.Branding;
import com.miretra.seaview.RepositoryLocation;
import com.miretra.seaview.wizard.PlacementStep;
import com.miretra.seaview.wizard.RepositorySelectionPage;

import java.text.MessageFormat;

public class RepositoryPage extends RepositorySelectionPage {
	/**
	 * MessageFormat reads 'Arial' as quoted text, so the output has face=Arial without the quotes.
	 * {0} is still filled in.
	 */
	private static final MessageFormat TITLE_FORMAT = new MessageFormat("<html><body><font face='Arial' weight=100>{0}");
	
	public RepositoryPage(PlacementStep wizard) {
		super(wizard);
	}

	/**
	 * Builds the argument array on each call, using the current brand's app name.
	 */
	public String getHeading() {
		Object[] args = new Object[1];
		args[0] = "<font color=blue><i> " + Branding.getBrand().getAppName() + "</i>" + " Build Configuration Wizard: <font color=magenta>Select a project repository";
		return TITLE_FORMAT.format(args);
	}

	public String getInstructions() {
		return "Please point at the location of your existing " + Branding.getBrand().getAppName()+ " project repository. This is the repository that the Build operations "
				+ "will operate upon.";
	}

	public void setContext(Object config) {
		if (((HeadlessConfig)config).getArgumentMap().get("repository") != null) {
		}
	}

	public boolean finish(Object config) {
		HeadlessConfig hc = (HeadlessConfig)config;
		if (super.getSelectedRepository() != null && super.getSelectedProject() != null) {
			hc.setArgument("repository", new RepositoryLocation(super.getSelectedRepository().getLocation()).asString());
			hc.setArgument("project", super.getSelectedProject().getName());
			return true;
		}
		return false;
	}
}
