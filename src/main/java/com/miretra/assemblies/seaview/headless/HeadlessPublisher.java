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
        // Always the "build" feature, whatever mode this was created with.
        return Branding.getBrand().getBrandedFeature("build");
    }

    @Override
    protected void execute(HeadlessContext c) throws Exception {

        super.execute(c);

        Repository r = openRepository(c);

        // -- command line options --
        String projectName = getArgument(projectOption, c);
        ProjectSpec spec = createProjectSpec(c);
        if (spec == null)
            throw new IllegalStateException("project-spec needs to be defined when publishing.");

        String label = getArgument(labelOption, c);
        Date snapshotDate = null;
        String dateString = getArgument(dateOption, c);
        if (dateString != null) {
            // Parsed with the default locale's date format. An unparseable date throws
            // ParseException out of execute.
            DateFormat dateFormat = DateFormat.getDateInstance();
            snapshotDate = dateFormat.parse(dateString);
        }

        String rpkey = getArgument(rpkeyOption, c);
        String skip = getArgument(skipOption, c);
        String overwrite = getArgument(overwriteOption, c);
        String autopublish = getArgument(OptionKeys.autopublishOption, c);

        String doDiagrams = getArgument(diagramsOption, c);
        String doSandboxes = getArgument(actionsOption, c);
        // The actions option wins. The sandboxes option is read only when actions is absent.
        if (doSandboxes == null) {
            doSandboxes = getArgument(sandboxesOption, c);
        }

        SnapshotPublisher c2 = new SnapshotPublisher(c.getApplication());
        c2.getContext().setAssembly(c.getApplication().getAssembly());
        c2.getContext().setProjectSpec(spec);
        c2.getContext().setRepository(r);
        if (spec.getSettings() != null)
            c2.getContext().setDiagrams(spec.getSettings().getDiagrams());
        
        // Only "true" in any case enables diagrams. Anything else, or missing diagram settings,
        // leaves them off.
        if (doDiagrams != null && doDiagrams.toLowerCase().equals("true")) {
            if (spec.getSettings() != null) {
                if (spec.getSettings().getDiagrams() != null) {
                    c2.setPublishDiagrams(true);
                }
            }
        }
        
        if (doSandboxes != null && doSandboxes.toLowerCase().equals("true")) {
            if (spec.getSettings() != null) {
                if (spec.getSettings().getActions() != null) {
                    c2.getContext().setActions(spec.getSettings().getActions());
                    
                    c2.setPublishActions(true);
                }
            }
        }

        c2.setProjectName(projectName);
        c2.setLabel(label);
        c2.setDate(snapshotDate);
        c2.setRpKey(rpkey);
        c2.setInteractive(false);
        // Skip and overwrite default to false, while autopublish defaults to true when absent.
        c2.setSkip((skip == null ? false : skip.toLowerCase().equals("true")));
        c2.setOverwrite((overwrite == null ? false : overwrite.toLowerCase().equals("true")));

        c2.setAutoPublish((autopublish == null ? true : autopublish.toLowerCase().equals("true")));

        c2.publish();

        HeadwayLogger.info("Done");

    }

}
