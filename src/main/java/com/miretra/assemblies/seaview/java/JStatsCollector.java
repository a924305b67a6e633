/*
 * Builds the stats section of a report page: one walk of the view tree counts classes, packages
 * and related figures, and the counts are then written as XML values under a stats element. The
 * walk runs fully inside the StatsAccumulator constructor, so every count is ready before the
 * first value is written. The number of outer classes is also stored as a page property.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.NodeIterator;
import com.miretra.lang.java.view.ClassNode;
import com.miretra.lang.java.view.NodeFilters;
import com.miretra.lang.java.xbase.ProjectSettings;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.pages.PageContext;
import com.miretra.seaview.pages.collectors.BaseCollector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom2.Element;

public class JStatsCollector extends BaseCollector {

  @Override
  public void collect(PageContext ctx) {

    HeadwayLogger.debug("Collecting ... " + getClass().getName());

    //get useful data/context objects
    HiViewContext hvc = ctx
        .getHiViewContext(true);
    HiViewObject hiRoot = ctx.getRoot(true);
    ProjectSettings desc = (ProjectSettings) hvc.project.settings;

    //trawl prior to writing output
    StatsAccumulator stats = new StatsAccumulator(
        hvc, hiRoot
        );

    //create output from collected data
    Element xml = addElement(ctx.getRootElement(), "stats");

    //size section
    Element size = addElement(xml, "size");
    addValue(size, "ni", stats.nodeCount);
    // This counts distinct class locations gathered during the walk, not class names.
    addValue(size, "jars", stats.classNames.size());
    addValue(size, "packages", stats.packageCount);
    addValue(size, "classes-all", stats.classCount);
    addValue(size, "inners", stats.innerCount);
    addValue(size, "abstracts", stats.abstractCount);
    addValue(size, "interfaces", stats.interfaceCount);
    addValue(size, "anons", stats.anonCount);
    // Outer classes are all classes minus inner ones, e.g. 10 classes with 3 inner give 7.
    addValue(size, "classes-outer", stats.classCount - stats.innerCount);

    ctx.setProperty("outer_class", String
        .valueOf(stats.classCount - stats.innerCount));

    //externality section
    Element ext = addElement(xml, "externals");
    addValue(ext, "visible", desc.isShowExternals());
    addValue(ext, "count", stats.externalCount);

    //parse-errors section
    Element pe = addElement(xml, "parse-errors");
    addValue(pe, "count", stats.parseErrors.size());

    // Nodes are written for indices 0 through 5, so at most six; on reaching index 5 a
    // truncated-at value of 5 is added and the loop stops.
    for (int i = 0; i < stats.parseErrors.size(); i++) {
      addNode(pe, (HiViewObject) stats.parseErrors.get(i));
      if (i == 5) {
        addValue(pe, "truncated-at", 5L);
        break;
      }

    }

    writeSection(ctx, xml);

  }

  /**
   * Walks the view tree and counts the values needed to populate the xml document.
   */
  private class StatsAccumulator {

    final Set classNames = new HashSet(); //set of project class names
    final List parseErrors = new ArrayList(5); //objects with parse errors
    int nodeCount;
    int classCount;
    int innerCount;
    int interfaceCount;
    int abstractCount;
    int anonCount;
    int externalCount;
    int packageCount;

    StatsAccumulator(HiViewContext ctx, HiViewObject object) {
      // The node count is read from the whole graph rather than counted during the walk.
      nodeCount = ctx.graph.getNodeCount();
      visit(object);
    }

    void visit(HiViewObject index) {

      if (NodeFilters.getInstance().classFilter.accepts(index)) {

        classCount++;

        ClassNode jci = (ClassNode) index;
        // Interfaces are counted here as well as in the interface count.
        if (jci.isAbstract() || jci.isInterface())
          abstractCount++;

        if (jci.isInterface())
          interfaceCount++;

        if (jci.getClassName().isAnonymous()) {
          anonCount++;
        }

        if (jci.getClassName().isInner()) {
          innerCount++;
        }

        // Flag 1 set to 1 puts the class on the parse-error list; flag 0 set to 1 counts it as
        // external.
        if (index.getFlag(1) == 1)
          parseErrors.add(index);

        if (index.getFlag(0) == 1)
          externalCount++;

        // A class whose location can't be read is still counted, just without a location.
        try {
          classNames.add(
              jci.getClassInfo().getLocation()
              );
        }

        // ignored
        catch (Exception e1) {
        }
      } else if (NodeFilters.getInstance().packageFilter.accepts(index)) {
        packageCount++;
      }

      //walk the children
      for (NodeIterator it = index.children(); it.hasNext();) {
        // Children of classes are walked too, so nested classes are counted.
        visit(it.next());
      }

    }

  }

}
