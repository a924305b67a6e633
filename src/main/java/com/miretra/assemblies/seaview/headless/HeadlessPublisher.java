/*
 * Publishes a project snapshot into a repository from the command line. execute opens the
 * repository, reads the project spec and the options, configures a SnapshotPublisher's context and
 * flags from them, then calls publish once with no interaction.
 */
package com.miretra.assemblies.seaview.headless;

import com.miretra.assemblies.seaview.OptionKeys;
import com.miretra.brands.Branding;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.ProjectSpec;
import com.miretra.seaview.Repository;
import com.miretra.seaview.pages.publish.SnapshotPublisher;

import java.text.DateFormat;
import java.util.Date;

/**
 * Command-line publisher of project snapshots.
 */
public class HeadlessPublisher extends HeadlessOperation {
    
    public HeadlessPublisher(String mode) {
        super(mode);
    }
    
    @Override
    protected void clearTasks() {
    }

    @Override
    protected String getDescription() {
        return "Headless publisher";
    }

    @Override
    protected String getFeatureName() {
        // The feature is always the branded build feature, whatever mode was given.
        return Branding.getBrand().getBrandedFeature("build");
    }

    @Override
    protected void execute(HeadlessContext c) throws Exception {

        super.execute(c);

        Repository r = openRepository(c);

        // -- command line options --
        String projectName = getArgument(projectOption, c);
        // A spec is required before anything is configured for publishing.
        ProjectSpec spec = createProjectSpec(c);
        if (spec == null)
            throw new IllegalStateException("project-spec needs to be defined when publishing.");

        String label = getArgument(labelOption, c);
        Date snapshotDate = null;
        String dateString = getArgument(dateOption, c);
        if (dateString != null) {
            // Parsed with the default locale's date format; a string in any other form throws
            // ParseException and stops the run.
            DateFormat dateFormat = DateFormat.getDateInstance();
            snapshotDate = dateFormat.parse(dateString);
        }

        String rpkey = getArgument(rpkeyOption, c);
        String skip = getArgument(skipOption, c);
        String overwrite = getArgument(overwriteOption, c);
        String autopublish = getArgument(OptionKeys.autopublishOption, c);

        String doDiagrams = getArgument(diagramsOption, c);
        // The actions option takes precedence; the sandboxes option is read only when the actions
        // option is absent.
        String doSandboxes = getArgument(actionsOption, c);
        if (doSandboxes == null) {
            doSandboxes = getArgument(sandboxesOption, c);
        }

        SnapshotPublisher publisher = new SnapshotPublisher(c.getApplication());
        publisher.getContext().setAssembly(c.getApplication().getAssembly());
        publisher.getContext().setProjectSpec(spec);
        publisher.getContext().setRepository(r);
        // Diagrams from the settings are handed to the context even when diagram publishing stays
        // off.
        if (spec.getSettings() != null)
            publisher.getContext().setDiagrams(spec.getSettings().getDiagrams());
        
        // Diagrams are published only when the option is "true" in any letter case and the spec's
        // settings define diagrams.
        if (doDiagrams != null && doDiagrams.toLowerCase().equals("true")) {
            if (spec.getSettings() != null) {
                if (spec.getSettings().getDiagrams() != null) {
                    publisher.setPublishDiagrams(true);
                }
            }
        }
        
        // Actions are published only when the option is "true" in any case and the settings define
        // actions, which are then set on the context.
        if (doSandboxes != null && doSandboxes.toLowerCase().equals("true")) {
            if (spec.getSettings() != null) {
                if (spec.getSettings().getActions() != null) {
                    publisher.getContext().setActions(spec.getSettings().getActions());
                    
                    publisher.setPublishActions(true);
                }
            }
        }

        publisher.setProjectName(projectName);
        publisher.setLabel(label);
        publisher.setDate(snapshotDate);
        publisher.setRpKey(rpkey);
        publisher.setInteractive(false);
        // Skip and overwrite default to false; any value other than "true" also counts as false.
        publisher.setSkip((skip == null ? false : skip.toLowerCase().equals("true")));
        publisher.setOverwrite((overwrite == null ? false : overwrite.toLowerCase().equals("true")));

        // Auto-publish is on when the option is absent.
        publisher.setAutoPublish((autopublish == null ? true : autopublish.toLowerCase().equals("true")));

        publisher.publish();

        HeadwayLogger.info("Done");

    }

}
