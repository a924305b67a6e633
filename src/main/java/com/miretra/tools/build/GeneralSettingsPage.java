/*
 * A wizard page for general arguments: a required project-file picker and a baseline field.
 * setContext loads the project file from the config's local-project argument, and finish writes
 * both values back. local-project therefore survives a load and save, while the baseline always
 * starts from its default.
 */
package com.miretra.tools.build;

import com.miretra.assemblies.seaview.headless.ReportScope;
import com.miretra.widgets.filepicker.FilePickerFactory;
import com.miretra.widgets.filepicker.FilePickerPanel;
import com.miretra.widgets.wizard.WizardPage;

import java.awt.Dimension;
import java.io.File;

import javax.swing.Box;
import javax.swing.JTextField;

public class GeneralSettingsPage extends WizardPage {
	
	private JTextField baselineField;
	protected Box settingsBox;
	protected String defaultBaseline = "1.0.0";
	/**
	 * Capped at 512 by 32 pixels, so the picker does not stretch across the whole row.
	 */
	protected FilePickerPanel projectFileField = new FilePickerPanel(FilePickerFactory.getInstance().createPicker());

	
	public GeneralSettingsPage(){
		projectFileField.setMaximumSize(new Dimension(512, 32));
		this.settingsBox = Box.createVerticalBox();
		
		baselineField  = WizardPage.createTextField(10, null);
		
		WizardPage.addRow(settingsBox, new Object[]{"<html>Project file:", projectFileField, "(required)"}, 5);
		WizardPage.addRow(settingsBox, new Object[]{"Baseline:", baselineField}, 5);
		// Every new page shows 1.0.0 here; setContext never overwrites the baseline.
		this.baselineField.setText(this.defaultBaseline);
		this.add(settingsBox);
	}
	

	public String getPageName() {
		return "General";
	}

	@Override
	public String getInstructions() {
		return "General Settings.";
	}

	@Override
	public String toString() {
		return this.getPageName();
	}
	

	public boolean hasProjectFile(){
		return this.projectFileField.getFile() != null;  
	}

	public String getProjectFileError(){
		if(!this.hasProjectFile()){
			return "Project file parameter missing in General setting.";
		}
		return null;
	}
	
	@Override
	public void setContext(Object context) {
		HeadlessConfig config = (HeadlessConfig)context;
		
		// load the arguments to the general settings
		if(config.getArgumentMap().get("local-project") != null){

			// Argument values from a loaded config are ReportScope objects whose value holds the
			// path. refreshText then shows the picker's new file in the text field.
			this.projectFileField.getPicker().setSelectedFile(new File(((ReportScope)config.getArgumentMap().get("local-project")).value));
			this.projectFileField.refreshText();		
		}
	}


	@Override
	public String getHeading() {
		return this.getPageName();
	}

	@Override
	public String getTypeName() {
		return null;
	}


	
	/**
	 * Writes local-project as the absolute path, or as an empty string when no file is chosen, and
	 * writes the baseline text. It returns false only when no project file is chosen, and both
	 * values are written even in that case.
	 */
	@Override
	public boolean finish(Object aContext) {
		HeadlessConfig config = (HeadlessConfig)aContext;

		config.setArgument("local-project", projectFileField.getFile() != null ?  projectFileField.getFile().getAbsolutePath() : "");
		config.setBaseline(this.baselineField.getText());
		
		return this.projectFileField.getFile() != null;
	}

}
