/*
 * Wizard page that offers a Normal or Detail choice for the code-base model, with an extra
 * checkbox for dependencies found in Spring config files. init copies a JavaProjectSettings
 * subject into the controls, and commitTo writes them back. Both methods cast the subject to
 * JavaProjectSettings, so any other subject throws ClassCastException.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.widgets.wizard.BinaryChoicePanel;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class GranularityPanel extends BinaryChoicePanel{

	private JCheckBox injectedDependenciesBox = new JCheckBox("<html>Include injected dependencies<br>Add any dependencies from Spring config files found on the classpath.");

	public GranularityPanel() {
		super("Normal", 
				"The code-base model stops at outer classes. Dependencies between members residing in different classes are rolled up to the class level", 
				"Detail", 
				"The code-base model will include all inner classes and class members (methods and fields), and their dependencies",
				"<html><b>Note: </b>Detail mode is more memory-intensive and may require additional memory allocation for very large code-bases");
		// The strut, separator and checkbox go into the inherited optionsBox after the two
		// choices, so they appear below them.
		optionsBox.add(Box.createVerticalStrut(2));
		optionsBox.add(new JSeparator(SwingConstants.HORIZONTAL));
		optionsBox.add(injectedDependenciesBox);
	}
	
	@Override
	public String getDescription() {
		return "The reverse-engineering process discovers ALL the dependencies between ALL classes and class members. However, you can choose whether you want to view the resulting model in detail or normal mode. ";
	}

	@Override
	public String getTitle() {
		return "Granularity";
	}
	
	@Override
	public void init(Object subject){
		// The subject must be a JavaProjectSettings, or the cast throws ClassCastException.
		JavaProjectSettings settings = ((JavaProjectSettings)subject);
		// The first option is Normal, so it is selected exactly when detail mode is off; commitTo
		// applies the same inversion in reverse.
		setFirstOptionSelected(!settings.isDetailMode());
		injectedDependenciesBox.setSelected(settings.isIncludeInjectedDependency());
	}
	
	@Override
	public boolean commitTo(Object subject){
		JavaProjectSettings settings = ((JavaProjectSettings)subject);	
		settings.setDetailMode(!isFirstOptionSelected());
		settings.setIncludeInjectedDependency(injectedDependenciesBox.isSelected());
		// commitTo always returns true, so this page never rejects a commit.
		return true;
	}
	
}
