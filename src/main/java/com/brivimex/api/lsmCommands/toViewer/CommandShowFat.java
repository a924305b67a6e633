/*
 * Builds a showFat command for the viewer whose JSON carries the current model's root node inside
 * a Parameters object. The constructor seeds fqName with that node at project level "notset".
 * Callers may swap the node with setSingleNode or replace the whole object with setFqName before
 * execute. execute then serialises the object with Gson and sends the text through the response.
 */
package com.brivimex.api.lsmCommands.toViewer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.miretra.foundation.hiView.json.NodeJson;
import com.miretra.foundation.hiView.json.Parameters;
import com.miretra.seaview.AppFactory;
import com.brivimex.api.commands.Command;
import com.brivimex.api.responders.ICommandResponse;

import java.util.ArrayList;

/**
 * Command sent to the viewer to show a fat item; serialised to JSON with Gson.
 */
public class CommandShowFat extends Command
{	
	protected String hierarchy;
	public static final String COMMAND_NAME="showFat";

	protected Parameters fqName = new Parameters();

	public CommandShowFat()
	{
		super(COMMAND_NAME);
		// The current model is read when the command is constructed, so one must already be
		// loaded.
		NodeJson node  = new NodeJson(AppFactory.getInstance().getCurrentModel().getRootNode());
		node.setProjectLevel("notset");
		this.setSingleNode(node);
	}
	
	public void setSingleNode(NodeJson model)
	{
		this.fqName.setNodes(model);	
	}

	public void setFqName(Parameters fqName)
	{
		this.fqName = fqName;
	}

	/**
	 * @return the fqName
	 */
	public Parameters getFqName()
	{
		return fqName;
	}
	
	public String toJson() 
	{
		Gson gson = new GsonBuilder().create();
		ArrayList<String> parameterNames = new ArrayList<String>();
		// Each call replaces any parameter names with an empty list, so values set earlier never
		// reach the JSON.
		fqName.setParameters(parameterNames);
		// Gson writes this object's instance fields and skips nulls by default, so hierarchy
		// appears only once set.
		return gson.toJson(this);
	}
	
	@Override
	public void execute(ICommandResponse response)
	{
		response.send(this.toJson());
	}


	public String getHierarchy()
	{
		return hierarchy;
	}

	public void setHierarchy(String hierarchy)
	{
		this.hierarchy = hierarchy;
	}
}
