/*
 * Gson-serializable reply shaped like the build response, except that the constructor sets
 * cmdResponseFor to "projectSaved"; the given BuildResult is written under buildResult and can be
 * replaced later through setBuildResult.
 */
package com.brivimex.api.responders;

import com.google.gson.annotations.SerializedName;
import com.brivimex.api.data.BuildResult;

/**
 * This class can serve up a Build Result.
 *
 */

public class ProjectSavedResponse extends ServerResponse{

	
	public ProjectSavedResponse(BuildResult bldResult)
	{
		super();
		cmdResponseFor = "projectSaved";
		buildResult = bldResult;
	}
	
	public String getCmdResponseFor() {
		return cmdResponseFor;
	}
	
	public void setCmdResponseFor(String cmdResponseFor) {
		this.cmdResponseFor = cmdResponseFor;
	}
	
		
	  @SerializedName("buildResult")
	  protected BuildResult buildResult = null;
	  
	public BuildResult getBuildResult() {
		return buildResult;
	}
	public void setBuildResult(BuildResult bldResult) {
		buildResult = bldResult;
	}

	
	  
}
