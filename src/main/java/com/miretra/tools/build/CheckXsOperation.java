/*
 * Provides the wizard panel for the check-xs operation: three HTML radio buttons and two text
 * fields, each registered under its argument name. prepare fills the output-file field from the
 * config's output directory. toElement later reads every control back into the arguments before
 * the inherited code builds the element. Any edits made between those two calls are therefore what
 * gets saved.
 */
package com.miretra.tools.build;

import com.miretra.widgets.wizard.WizardPage;

import java.io.File;

import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jdom.Element;

public class CheckXsOperation extends AbstractOperation {
	private JTextField outputFileField;
	private JTextField identifierField;
	/**
	 * Starts selected, unlike verbose and all. It is created at field initialisation, so it
	 * already exists when the constructor adds it as the first row.
	 */
	private JRadioButton failOnOffendersButton = new HtmlRadioButton("fail-on-offenders:", "Default value is true, if fail-on-violation is set to true then a runtime exception will be thrown if a violation is found.", true);
	private JRadioButton verboseButton;
	private JRadioButton allButton;
	
	
	/**
	 * Rows appear in the order they are added: the three buttons first, then the output file, then
	 * the identifier.
	 */
	public CheckXsOperation(){
		WizardPage.addRow(this.panel, new Object[]{failOnOffendersButton}, 5);
		
		verboseButton = new HtmlRadioButton("verbose", "If set to true then the detected offenders will be output to the console.", false);
		WizardPage.addRow(this.panel, new Object[]{verboseButton}, 16);
		
		allButton = new HtmlRadioButton("all", "Increase the KALOI", false);
		WizardPage.addRow(this.panel, new Object[]{allButton}, 16);
		
		this.outputFileField = WizardPage.createTextField(64, null);
		this.outputFileField.putClientProperty("isAOutput", true);
		WizardPage.addRow(this.panel, new Object[]{new JLabel("Output file:"), this.outputFileField}, 5);
		
		this.identifierField = WizardPage.createTextField(64, null);
		WizardPage.addRow(this.panel, new Object[]{"identifier-on-offender:", this.identifierField}, 5);

        // and register them
        this.registerOptions();
	}
	
	/**
	 * These keys match the argument names that toElement writes, linking each name to the control
	 * that holds its value.
	 */
	private void registerOptions(){
		this.controls.put("verbose", verboseButton);
		this.controls.put("all", allButton);
		this.controls.put("fail-on-offenders", failOnOffendersButton);
		this.controls.put("output-file", this.outputFileField);
		this.controls.put("identifier-on-offender", this.identifierField);

	}
	
	@Override
	public String getTypeName() {
		return "check-xs";
	}

	@Override
	public String getTitle() {
		return "check-xs";
	}

	@Override
	public String getDescription() {
		return "The check-xs operation is most likely to be useful when you wish to enforce KALOI (keep a lid on it) in a continuous build environment. KALOI promotes the idea that where a codebase has XS (or not) it is undesirable for items with XS to increase, or to be introduced, even if that codebase has a large accumulative XS value to begin with.";
	}

	@Override
	public Boolean getApplied() {
		return this.applied;
	}

	@Override
	public void setApplied(Boolean flag) {
		this.applied = flag;
	}
	
	/**
	 * Reads every control at call time, so the element reflects the panel as it is now. output-dir
	 * comes from outputDir and is left out while that is unset.
	 */
	@Override
	public Element toElement(){
		arguments.put("verbose", Boolean.toString(this.verboseButton.isSelected()));
		arguments.put("all", Boolean.toString(this.allButton.isSelected()));
		arguments.put("fail-on-offenders", Boolean.toString(this.failOnOffendersButton.isSelected()));
		arguments.put("output-file", this.outputFileField.getText());
		arguments.put("output-dir", this.outputDir != null ? this.outputDir.getAbsolutePath() : null);
		arguments.put("identifier-on-offender", this.identifierField.getText());
		
		return super.toElement();
	}
	
	/**
	 * Runs the inherited prepare first, then points csvFile at xs-offenders.xml inside the
	 * config's output directory and shows its absolute path. This replaces any text already in the
	 * field. With an output directory of /work/out, the field reads /work/out/xs-offenders.xml.
	 * With no output directory set, java.io.File treats the name as relative, so it resolves
	 * against the working directory.
	 */
	public void prepare(HeadlessConfig config){
		super.prepare(config);
		
		this.csvFile = new File(config.getOutputDir(), "xs-offenders.xml");
		this.outputFileField.setText(this.csvFile.getAbsolutePath());
	}

}
