/*
 * Copies the actions stored for a repository project, unchanged, into the XML file named by
 * output-file. An unknown project is an error, while a project without actions writes nothing.
 * getFeatureName returns null, so no host feature is required.
 */
package com.miretra.assemblies.seaview.headless;

import com.miretra.seaview.Depot;
import com.miretra.seaview.Repository;
import com.miretra.util.xml.XmlUtils;

import java.io.File;
import java.io.PrintWriter;

import org.jdom.Element;

public class HeadlessActionCollector extends AbstractHeadlessTask {

  public HeadlessActionCollector (String name) {
    super(name);
  }

  @Override
  protected void execute(HeadlessContext ctx) throws Exception {
    super.execute(ctx);
    
    Repository repository = openRepository(ctx);
    Depot project = repository.findDepotByName(getArgument(HeadlessOperation.projectOption, ctx));
    if ( project != null ) {
      Element elem = JdomBridge.toJdom1(project.getActionsAsElement());
      if ( elem != null ) {
        try {
          // output-file is optional at lookup. A missing value makes new File(null) throw inside
          // this try, which ends in the same IllegalArgumentException as a write failure.
          File outputAction = new File(getArgument(HeadlessOperation.outputFileOption, ctx));
          XmlUtils.OUTPUTTER.output(elem, new PrintWriter(outputAction));
        } catch (Exception e2) {
          throw new IllegalArgumentException("Error in writing actions" );
        }
      }
      
    } else {
      throw new IllegalArgumentException("Project " + getArgument(HeadlessOperation.projectOption, ctx) + "not found in repository"); 
    }
  }

  @Override
  protected void clearTasks() {
    //unused
  }

  @Override
  protected String getDescription() {
    return "Headless Operation to collect Actions";
  }

  @Override
  protected String getFeatureName() {
    return null;
  }
  
  
}
