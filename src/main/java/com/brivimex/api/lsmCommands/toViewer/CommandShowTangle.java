/*
 * Builds a showTangle command that serialises itself with Gson and sends the result through the
 * response. fqName starts out holding the current model's root node at project level "notset".
 * Callers may change that node in place or replace fqName entirely before execute.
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

public class CommandShowTangle extends Command
{
	protected String hierarchy;
	public static final String COMMAND_NAME="showTangle";

	public String getHierarchy()
	{
		return hierarchy;
	}

	public void setHierarchy(String hierarchy)
	{
		this.hierarchy = hierarchy;
	}

	protected Parameters fqName = new Parameters();

	public CommandShowTangle()
	{
		super(COMMAND_NAME);
		// Building this command needs a current model, since its root node is fetched right away.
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


	public Parameters getFqName()
	{
		return fqName;
	}

	public String toJson()
	{
		Gson gson = new GsonBuilder().create();
		ArrayList<String> parameterNames = new ArrayList<String>();
		// Any earlier parameter names are replaced here with an empty list before output.
		fqName.setParameters(parameterNames);
		// Gson leaves hierarchy out of the JSON while it is null.
		return gson.toJson(this);
	}

	@Override
	public void execute(ICommandResponse response)
	{
		response.send(this.toJson());
	}
}
