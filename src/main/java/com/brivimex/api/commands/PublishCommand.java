/*
 * Server command named "publish" that carries the settings for publishing a snapshot. Repository
 * and depot say where it goes, label, date and publishKey describe it, and the remaining fields
 * choose what is skipped, overwritten or included. Each setting is a String that stays null until
 * its setter runs.
 */
package com.brivimex.api.commands;

import com.miretra.brands.Branding;

public class PublishCommand extends ServerCommand {

    public static final String COMMAND_NAME = "publish";


	public PublishCommand() {
		super(COMMAND_NAME);
	}

	@Override
	public String getDescription() {
		return "Publish a snapshot";
	}

    /**
     * Looks up the active brand's feature name for "build" on each call, so the value follows
     * whichever brand Branding returns at that moment.
     */
    @Override
    public String getFeature() {return Branding.getBrand().getBrandedFeature("build");}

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
    protected String label;
    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    /**
     * Held as plain text, and nothing here checks or parses its format.
     */
    protected String date;
    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }
    protected String publishKey;
    public String getPublishKey() {
        return publishKey;
    }
    public void setPublishKey(String publishKey) {
        this.publishKey = publishKey;
    }
    /**
     * These options are yes/no in kind but are held as Strings, not Booleans. Null means unset,
     * and any parsing happens wherever the value is read.
     */
    protected String skip;
    public String getSkip() { return skip; }
    public void setSkip(String skip) { this.skip = skip; }
    protected String overwrite;
    public String getOverwrite() { return overwrite; }
    public void setOverwrite(String overwrite) { this.overwrite = overwrite; }
    protected String publishArchitectureArtifacts;
    public String getPublishArchitectureArtifacts() {return publishArchitectureArtifacts;}
    public void setPublishArchitectureArtifacts(String publishArchitectureArtifacts) {this.publishArchitectureArtifacts = publishArchitectureArtifacts;}
    protected String diagrams;
    public String getDiagrams() {return diagrams;}
    public void setDiagrams(String diagrams) {this.diagrams = diagrams;}
    protected String spec;
    public String getSpec() {return spec;}
    public void setSpec(String spec) {this.spec = spec;}
    protected String actions;
    public String getActions() {return actions;}
    public void setActions(String actions) {this.actions = actions;}
}
