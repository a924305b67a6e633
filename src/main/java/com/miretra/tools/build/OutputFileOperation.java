/*
 * The base for operations that write one output file. It adds the output-file row and registers
 * its control, and on prepare sets the field to outputFileName inside the config's output
 * directory. Subclass constructors assign outputFileName after this constructor has run, so the
 * name is read only in prepare. For example, report-xs.xml with /work/out gives
 * /work/out/report-xs.xml.
 */
package com.miretra.tools.build;

import com.miretra.widgets.wizard.WizardPage;

import java.io.File;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.jdom.Element;

public abstract class OutputFileOperation extends AbstractOperation {
	protected JTextField outputField = WizardPage.createTextField(64, null);
	protected String outputFileName;

 
	
	public OutputFileOperation(){
		this.outputField.putClientProperty("isAOutput", true);
		// output field
		WizardPage.addRow(this.panel, new Object[]{new JLabel("Output file:"), this.outputField}, 5);
		this.controls.put("output-file", this.outputField);
	}

	@Override
	public void prepare(HeadlessConfig config){
		super.prepare(config);
		
		this.csvFile = new File(config.getOutputDir(), this.outputFileName);
		this.outputField.setText(this.csvFile.getAbsolutePath());
	}
	
	@Override
	public Element toElement(){
		arguments.put("output-file", this.outputField.getText());
		return super.toElement();
	}

}
