/*
 * The last wizard page: it picks where the config XML is saved and writes the whole HeadlessConfig
 * there on finish. setContext must run first, because it stores the config whose output directory
 * supplies the default conf.xml. applyOperations applies that default again before passing on.
 */
package com.miretra.tools.build;

import com.miretra.widgets.filepicker.FilePicker;
import com.miretra.widgets.filepicker.FilePickerFactory;
import com.miretra.widgets.wizard.WizardPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;

public class ConfigFilePage extends WizardPage {
	private ConfigFileChooser configChooser;
	private FilePicker chooserSettings = FilePickerFactory.getInstance().createPicker();
	HeadlessConfig config;

	public ConfigFilePage(){
		this(false);
	}
	
	public ConfigFilePage(boolean addOptionBox) {
		super(addOptionBox);
		
		//file selection mode, extensions...
		chooserSettings.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// Uses save mode and offers only the .xml filter, with the all-files filter switched off.
		chooserSettings.setSaveMode(true);
		chooserSettings.addExtensionFilter(".xml", "XML configuration file");
		chooserSettings.setAcceptAllFileFilterUsed(false);
		

		
		this.configChooser = new ConfigFileChooser(chooserSettings);
		this.configChooser.setEnabledFlag(true);
		this.add(this.configChooser);
	}

	@Override
	public String getHeading() {
		return "Configuration file location.";
	}

	@Override
	public String getInstructions() {
		return "Select the target file location.";
	}
	
	@Override
	public void setContext(Object context){
		this.config = (HeadlessConfig)context;
		this.configChooser.loadFile(new File(config.getOutputDir(), "conf.xml"));
	}
	
	/**
	 * Resets the chooser to conf.xml under the current output directory, replacing any path
	 * entered earlier. With an output directory of /work/out, the target becomes
	 * /work/out/conf.xml.
	 */
	@Override
	public void applyOperations(){
		this.configChooser.loadFile(new File(config.getOutputDir(), "conf.xml"));
		
		super.applyOperations();
	}

	@Override
	public String getTypeName() {
		return null;
	}

	/**
	 * Writes the context through the shared XML outputter to the picker's selected file. Any
	 * exception, including one from having no selection or from a failed write, makes it return
	 * false. The stream is closed in finally, and errors on close are ignored.
	 */
	@Override
	public boolean finish(Object aContext) {
		FileOutputStream output = null;
		
		try{
			output = new FileOutputStream(this.chooserSettings.getSelectedFile());
			com.miretra.util.xml.XmlUtils.OUTPUTTER.output((HeadlessConfig)aContext, output);
		}catch(Exception ex){
			return false;
		}finally{
			if(null != output){
				try{
					output.close();
				}catch(IOException iox){}
			}
		}
		
		return true;
	}
}
