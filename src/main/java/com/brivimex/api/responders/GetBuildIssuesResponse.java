/*
 * Gson-serializable reply with cmdResponseFor set to "getBuildIssues"; its constructor takes no
 * payload, so buildIssues stays null until setBuildIssues is called before the object is
 * serialized under the buildIssues key.
 */
package com.brivimex.api.responders;

import com.google.gson.annotations.SerializedName;
import com.brivimex.api.data.BuildIssues;

/**
 * This class can serve up issues.
 *
 */

public class GetBuildIssuesResponse extends ServerResponse{

	
	public GetBuildIssuesResponse()
	{
		super();
		cmdResponseFor = "getBuildIssues";
	}
	
	public String getCmdResponseFor() {
		return cmdResponseFor;
	}
	
	public void setCmdResponseFor(String cmdResponseFor) {
		this.cmdResponseFor = cmdResponseFor;
	}
	
		
	  @SerializedName("buildIssues")
	  protected BuildIssues buildIssues = null;
	  
	public BuildIssues getBuildIssues() {
		return buildIssues;
	}
	public void setBuildIssues(BuildIssues issues) {
		buildIssues = issues;
	}
}
