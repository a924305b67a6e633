/*
 * Common base for every command sent to the server: it carries a loopback payload, a sequence id
 * and a build flag on top of the command name kept by Command.
 */
package com.brivimex.api.commands;

import java.util.UUID;

public class ServerCommand extends Command {
	/**
	 * Null until set, unlike CommandResponse, whose loopback field starts as "".
	 */
	protected String loopbackPayload;

    public ServerCommand(String commandName) {
		super(commandName);
	}
	public void setLoopbackPayload(String loopbackPayload) {
		this.loopbackPayload = loopbackPayload;
	}

	public String getLoopbackPayload() {
		return loopbackPayload;
	}

    protected String sequenceId;
    public void setSequenceId(String sequenceId) { this.sequenceId = sequenceId; }
    public String getSequenceId() { return sequenceId; }

    /**
     * Defaults to false rather than null, so getBuild returns a value even when unset.
     */
    protected Boolean build = false;
    public Boolean getBuild() {return build;}
    public void setBuild(Boolean build) {this.build = build;}

    // Each command instance gets a random sequence id.
    {
        // The initializer runs before any subclass constructor body, so a later setSequenceId call
        // replaces the random value.
        sequenceId = UUID.randomUUID().toString();
    }
}
