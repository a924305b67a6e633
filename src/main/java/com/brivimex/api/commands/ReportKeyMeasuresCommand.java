/*
 * Server command named "report-key-measures" that says which repository and depot to report on,
 * the file name to write the output to, and whether the report is detailed.
 */
package com.brivimex.api.commands;

public class ReportKeyMeasuresCommand extends ServerCommand {

	public static final String COMMAND_NAME = "report-key-measures";

	public ReportKeyMeasuresCommand() {
		super(COMMAND_NAME);
	}

    protected String repository;
    public String getRepository() {
        return repository;
    }
    public void setRepository(String repository) {
        this.repository = repository;
    }
    protected String depot;
    public String getDepot() {
        return depot;
    }
    public void setDepot(String depot) {
        this.depot = depot;
    }
    protected String outFilename;
    public String getOutFilename() {
        return outFilename;
    }
    /**
     * The parameter name differs from the field, but the value is stored in outFilename.
     */
    public void setOutFilename(String filename) {
        this.outFilename = filename;
    }
    /**
     * A Boolean rather than a boolean, so null (never set) is a third state, distinct from false.
     */
    protected Boolean detailed;
    public Boolean getDetailed() {
        return detailed;
    }
    public void setDetailed(Boolean detailed) {
        this.detailed = detailed;
    }
}
