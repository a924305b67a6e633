/*
 * Gson-serializable reply whose constructor sets the inherited cmdResponseFor to "build" and
 * stores the given BuildResult, written under the buildResult key; the accessors only read or
 * replace these two fields, and a null result stays null.
 */
package com.brivimex.api.responders;

import com.google.gson.annotations.SerializedName;
import com.brivimex.api.data.BuildResult;

public class BuildResponse extends ServerResponse{

	
	public BuildResponse(BuildResult bldResult)
	{
		super();
		cmdResponseFor = "build";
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
