/*
 * A wizard page that picks the directory for build logs and reports. finish accepts only an
 * existing directory. It records that directory both as the output-dir argument and as the output
 * directory that later pages use to build file names.
 */
package com.miretra.tools.build;

import com.miretra.brands.Branding;
import com.miretra.widgets.wizard.FileChooserPage;

import java.text.MessageFormat;

import javax.swing.JFileChooser;

public class OutputDirPage extends FileChooserPage {
   /**
    * MessageFormat treats the single quotes round Arial as quoting, so the heading reads
    * face=Arial without them. {0} lies outside the quotes and is still replaced.
    */
   private static final MessageFormat TITLE_FORMAT = new MessageFormat("<html><body><font face='Arial' weight=100>{0}");
   static final Object[] TITLE_ARGS = new Object[] {"<font color=blue><i> " + Branding.getBrand().getAppName() + "</i>" + 
            " Build Configuration Wizard: <font color=magenta>Choose location of Build logs and reports output"};
	
	public OutputDirPage() {
		super(new JFileChooser());
		
		// only directories can be chosen
		this.fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	}

	public String getHeading() {
		return TITLE_FORMAT.format(TITLE_ARGS);
	}

	public String getInstructions() {
		return "Please point at the location where you would like to place the Build operations results: the checking logs and reports files. " +
				"Depending on the operations you specify, these will be CSV, XML or text formatted reports. ";
	}

	public void setContext(Object config){
		super.setContext(config);
		HeadlessConfig hc = (HeadlessConfig)config;

		// Preselects the directory already in the config, so reopening the page shows the earlier
		// choice.
		if(hc.getOutputDir() != null){
			this.selectFile(hc.getOutputDir());
		}
	}
	
	public boolean finish(Object config) {
		HeadlessConfig hc = (HeadlessConfig)config;
		
		// isDirectory is false for a path that does not exist, so a typed folder name that has not
		// been created yet makes finish return false.
		if(super.getSelectedFile() != null && super.getSelectedFile().isDirectory()){
			hc.setArgument("output-dir", super.getSelectedFile().getAbsolutePath());
			hc.setOutputDir(super.getSelectedFile());
			return true;
		}
		return false;
	}
}
