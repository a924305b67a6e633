/*
 * Builds a showViolation command whose Gson JSON wraps the current model's root node in
 * Parameters, tagged with project level "notset". A caller can retarget it with setSingleNode,
 * which edits the existing Parameters, or with setFqName, which replaces it. execute serialises
 * the object and sends the string through the given response.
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
 * Command sent to the viewer to show a violation; serialised to JSON with Gson.
 */
public class CommandShowViolation extends Command
{
	protected String hierarchy;
	public static final String COMMAND_NAME="showViolation";

	
	protected Parameters fqName = new Parameters();

	public CommandShowViolation()
	{
		super(COMMAND_NAME);
		// The constructor reads the current model's root node immediately, so a model must be
		// present.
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
	
	public String getHierarchy()
	{
		return hierarchy;
	}

	public void setHierarchy(String hierarchy)
	{
		this.hierarchy = hierarchy;
	}
	
	public String toJson() 
	{
		Gson gson = new GsonBuilder().create();
		ArrayList<String> parameterNames = new ArrayList<String>();
		// Serialising always resets the parameter names to an empty list, so earlier entries are
		// lost.
		fqName.setParameters(parameterNames);
		// Unset fields, hierarchy included, are dropped from the output because Gson skips nulls
		// unless told otherwise.
		return gson.toJson(this);
	}
	
	@Override
	public void execute(ICommandResponse response)
	{
		response.send(this.toJson());
	}
}
