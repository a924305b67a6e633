/*
 * Checks whether the actions stored for a repository project can be replayed on a model built from
 * the configured project spec. execute opens the repository and reads the project's actions. It
 * builds a root key from the spec and applies the action history to it. When output-dir is given,
 * it also writes the actions as a timestamped restructuring document to actions.xml. Any failure
 * while applying or writing surfaces as an IllegalArgumentException, so a normal return means the
 * history applied.
 */
package com.miretra.assemblies.seaview.headless;

import com.miretra.brands.Branding;
import com.miretra.foundation.dependency.DefaultKeys;
import com.miretra.foundation.restructuring.history.ActionSet;
import com.miretra.foundation.restructuring.history.HistoryListener;
import com.miretra.foundation.restructuring.history.OperationHistory;
import com.miretra.foundation.restructuring.history.RootKeys;
import com.miretra.seaview.Depot;
import com.miretra.seaview.ProjectSpec;
import com.miretra.seaview.Repository;
import com.miretra.util.progress.ProgressMonitor;
import com.miretra.util.xml.XmlUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.Date;

import org.jdom.Element;

public class HeadlessActionChecker extends AbstractHeadlessTask {

  public HeadlessActionChecker (String name) {
    super(name);
    // The mode selects the branded feature returned by getFeatureName, which
    // HeadlessOperation.execute asks the host to require.
    setMode("build");
  }

  @Override
  protected void execute(HeadlessContext ctx) throws Exception {
    super.execute(ctx);
    
    Repository repository = openRepository(ctx);
    // The project option is mandatory here. A depot that is not found, or one without stored
    // actions, makes the check do nothing rather than fail.
    Depot project = repository.findDepotByName(getArgument(HeadlessOperation.projectOption, ctx, true));
    if ( project != null ) {
      Element actionXml = JdomBridge.toJdom1(project.getActionsAsElement());
      if ( actionXml != null ) {
        ProjectSpec projectSpec = createProjectSpec(ctx);
        if ( projectSpec == null )
          throw new IllegalStateException("project-spec needs to be defined when publishing.");
        
        DefaultKeys rootKey = 
          RootKeys.createRootKey(
              (com.miretra.foundation.xb.XbModel)new com.miretra.seaview.ModelBuilder(projectSpec).build(),
              ctx.getHost().getLanguagePack().getCodemapViewBuilder(), 
              projectSpec.getSettings());
        
        ActionSet actions = new ActionSet(actionXml);
        if ( actions.isAvailable() ) { 
          try {
            OperationHistory opHistory = actions.getHistory();
            // The history is replayed onto the root key with no listener and no progress monitor.
            // An exception here is caught below and reported the same way as a write failure.
            opHistory.apply(rootKey, (HistoryListener) null, (ProgressMonitor) null);

            Element r = actions.toElement("restructuring");
            r.setAttribute("generated-at", new Date().toString());

            // Without output-dir nothing is written, but the history has still been applied.
            if ( hasOption(HeadlessOperation.outputDirOption) ) {
              File outputDir = new File(getArgument(HeadlessOperation.outputDirOption, ctx, true));
              outputDir.mkdirs(); //ensure we have output dir
              File outputAction = new File(outputDir, "actions.xml");
              XmlUtils.OUTPUTTER.output(r, new PrintWriter(outputAction));
            }
          } catch (Exception e2) {
            throw new IllegalArgumentException("Error in writing actions" );
          }
        }
      }
      
    }
  }

  @Override
  protected void clearTasks() {
    //unused
  }

  @Override
  protected String getDescription() {
    return "Headless Operation to determine if Actions can be applied";
  }

  @Override
  protected String getFeatureName() {
    return Branding.getBrand().getBrandedFeature(mode);
  }
  
}
