/*
 * Server command named "report-metrics" that carries an output file name and a detail switch, both
 * null until set.
 */
package com.brivimex.api.commands;

public class ReportMetricsCommand extends ServerCommand {

	public static final String COMMAND_NAME = "report-metrics";

	public ReportMetricsCommand() {
		super(COMMAND_NAME);
	}

    protected String outFilename;
    public String getOutFilename() {
        return outFilename;
    }
    public void setOutFilename(String filename) {
        this.outFilename = filename;
    }
    /**
     * A Boolean, so null means unset and is distinct from false.
     */
    protected Boolean detailed;
    public Boolean getDetailed() {
        return detailed;
    }
    public void setDetailed(Boolean detailed) {
        this.detailed = detailed;
    }
}
