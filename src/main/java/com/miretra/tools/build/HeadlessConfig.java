/*
 * Builds the config document as a JDOM element named headless, with operations and arguments
 * children, and also holds state loaded from an existing file. load reads operations and argument
 * scopes through HeadlessReader into two maps kept apart from the element tree. baseline and
 * outputDir are plain fields that setArgument does not touch.
 */
package com.miretra.tools.build;

import com.miretra.assemblies.seaview.headless.HeadlessOperation;
import com.miretra.assemblies.seaview.headless.HeadlessReader;
import com.miretra.assemblies.seaview.headless.ReportScope;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class HeadlessConfig extends Element {
	private static final long serialVersionUID = -3995202791473965261L;
	/**
	 * This and argumentsElement are added as children by the constructor, so adding and removing
	 * through them changes the live document.
	 */
	private Element operationsElement = new Element("operations");
	private Element argumentsElement = new Element("arguments");
	private Map operationMap = new HashMap();
	private Map argumentMap = new HashMap();
	private String baseline;
	private File outputDir; 
	
	public HeadlessConfig() {
		super("headless");
		addContent(operationsElement);
		addContent(argumentsElement);
	}
	
	public void removeOperation(Element operation) {
		operationsElement.removeContent(operation);
	}
	
	public void setBaseline(String baseline){
		this.baseline = baseline;
	}
	public String getBaseline(){
		return this.baseline;
	}
	
	public Element addOperation(Element operation) {		
		return operationsElement.addContent(operation);
	}
	
	/**
	 * Builds a name/value argument element and removes the first existing child with the same name
	 * before appending the new one. Setting output-dir a second time therefore moves it to the end
	 * of the list with the new value.
	 */
	public Element setArgument(String argumentName, String argumentValue) {
		Element argument = new Element("argument");
		argument.setAttribute("name", argumentName);
		argument.setAttribute("value", argumentValue);
		
		// replace any existing argument of the same name
		List<Element> arguments = argumentsElement.getChildren();
		for(Element currentArgument : arguments) {
			if(currentArgument.getAttributeValue("name").equals(argumentName)) {
				argumentsElement.removeContent(currentArgument);
				// getChildren returns the live child list, so stopping right after the removal
				// keeps the loop from carrying on over a list it has just changed.
				break;
			}
		}
		
		argumentsElement.addContent(argument);
		return argument;
	}
	
	public void setOutputDir(File outputDir){
		this.outputDir = outputDir;
	}
	public File getOutputDir(){
		return this.outputDir;
	}
	
	public Map getOperationMap(){ 
		return this.operationMap;
	}
	
	public Map getArgumentMap(){
		return this.argumentMap;
	}
	/**
	 * Adds to the maps without clearing them. Operations are keyed by name and arguments by scope
	 * name, and a later entry replaces an earlier one with the same key. When output-dir is
	 * present, it also sets the output directory field.
	 */
	public void load(File config) throws Exception {
		// load the operations contained within the config
		HeadlessReader headlessReader = new HeadlessReader(config.getAbsolutePath());
		for(HeadlessOperation operation : (List<HeadlessOperation>) headlessReader.getOperations()){
			this.operationMap.put(operation.getName(), operation);
		}
		
		// load the arguments
		for(Object key : headlessReader.getScopes().keySet()){
			this.argumentMap.put((String)key,  headlessReader.getScopes().get(key));
		}
		
		// set the output dir
		if(headlessReader.getScopes().get("output-dir") != null){
			this.setOutputDir(new File(((ReportScope)headlessReader.getScopes().get("output-dir")).value));
		}
	}

}
