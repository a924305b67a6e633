/*
 * Command "createArchView" carrying three string parameters, fromVid, hierarchy and did. Each is
 * null unless the JSON supplies it. It is registered in CommandFactory, so JSON is re-parsed into
 * this class.
 */
package com.brivimex.api.commands;

public class CreateArchViewCommand extends ServerCommand {

	public static final String COMMAND_NAME = "createArchView";

	public CreateArchViewCommand() {
		super(COMMAND_NAME);
	}

	protected String fromVid;
	protected String hierarchy;

	protected String did;

	public String getFromVid() {
		return fromVid;
	}

	public void setFromVid(String fromVid) {
		this.fromVid = fromVid;
	}

	public String getHierarchy() {
		return hierarchy;
	}

	public void setHierarchy(String hierarchy) {
		this.hierarchy = hierarchy;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

}
