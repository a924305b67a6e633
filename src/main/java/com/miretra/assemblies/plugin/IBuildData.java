/*
 * Contract for reading a build's results as four typed lists: diagrams, violations, restructuring
 * actions and offenders. XmlBuildData implements it from files in one folder.
 */
package com.miretra.assemblies.plugin;

import com.miretra.foundation.layering.runtime.api.IDiagram;
import com.miretra.foundation.layering.runtime.api.IViolation;
import com.miretra.foundation.navigatable.IOffender;
import com.miretra.foundation.restructuring.api.IAction;

import java.util.List;

public interface IBuildData {

  List<IDiagram> getBuildDiagrams();

  List<IViolation> getBuildViolations();

  List<IAction> getBuildActionsList();

  List<IOffender> getBuildOffenders();

}
