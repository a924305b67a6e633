/*
 * Builds a showItemNode command whose JSON holds the current model's root node, wrapped in
 * Parameters at project level "notset". setSingleNode changes the node inside the existing
 * Parameters, while setFqName swaps in a new Parameters object. execute turns the object into JSON
 * with Gson and passes the string to the response unchanged.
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
 * Command sent to the viewer to show an item node; serialised to JSON with Gson.
 */
public class CommandShowItemNode extends Command
{
	protected String hierarchy;
	protected Parameters fqName = new Parameters();
	
	public static final String COMMAND_NAME="showItemNode";
	
	public CommandShowItemNode()
	{
		super(COMMAND_NAME);
		// The root node is taken from the current model at construction time, not when the command
		// is sent.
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
		// The parameter list is reset to empty on every serialisation, discarding anything a
		// caller stored there.
		fqName.setParameters(parameterNames);
		// Null fields such as an unset hierarchy are omitted, because the GsonBuilder here does
		// not enable null serialisation.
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
