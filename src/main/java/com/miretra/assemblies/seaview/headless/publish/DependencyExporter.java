/*
 * Exports every edge of a project's dependency graph to a text file as tab-separated "from, type,
 * to" lines. The endpoints can be narrowed by prefix filters and the edge type by an exact filter.
 * execute resolves the output file, loads the project, builds a hierarchical view from the
 * language pack's first view root and passes the graph and view to writeDependencies. The graph's
 * edge list drives the output, while the view only supplies readable paths for the endpoints. A
 * summary of edge types and counts is appended when show-summary is set.
 */
package com.miretra.assemblies.seaview.headless.publish;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.hiView.EdgeTypes;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.restructuring.core.Restructurer;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.config.ConfigSource;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import lombok.SneakyThrows;

public class DependencyExporter extends AbstractPublisher {

  public DependencyExporter(String originalTask) {
    super(originalTask);
  }

  @Override
  public void reset() {
  }

  @Override
  public String getTitle() {
    return null;
  }

  /**
   * Writes the dependencies of the project's model to the output file.
   *
   * @param context the config context
   */
  @Override
  @SneakyThrows
  public void execute(ConfigSource context) {
    super.execute(context);

    // The third argument marks output-file as required. Parent directories are created so that
    // FileWriter can open a file in a directory that does not exist yet.
    File file = new File(getArgumentValue("output-file", context, true));
    if (file.getParentFile() != null) {
      file.getParentFile()
          .mkdirs();
    }
    HeadwayLogger.info("Target file: " + file.getCanonicalPath());

    LocalProject project = loadProject(context);
    if (project == null) {
      throw new IllegalStateException("project-spec needs to be defined when publishing.");
    }
    
    HeadwayLogger.info("Parsing...");

    // The raw model graph comes from the project's loader; the view built from it maps graph nodes
    // to named objects for path lookup.
    XbSettings settings2 = (XbSettings) project.new Loader().load();
    HiViewContext hvm = Restructurer.createView(settings2, context.getEnvironment().getLanguagePack().getViewRoots()[0], project.getProjectSpec());

    HeadwayLogger.info("Writing dependencies to file...");

    writeDependencies(context, hvm, settings2, file);

    HeadwayLogger.info("Finished. Bye bye");

  }

  private void writeDependencies(ConfigSource context, HiViewContext hvm, XbSettings settings, File file)
      throws IOException {
    ViewRoot root = context.getEnvironment().getLanguagePack().getViewRoots()[0];
    // Filter args for edges
    List<String> fromFilters = new ArrayList<String>();
    if(hasArgument("from-filter")) {
      // StringTokenizer treats each character of the delimiter string as a separator and drops
      // empty tokens, so "a||b" and "a|b" both yield the tokens a and b.
      StringTokenizer tok = new StringTokenizer(this.getOptionalArgument("from-filter", context), "||");
      while(tok.hasMoreTokens()) {
        fromFilters.add(tok.nextToken());
      }
    }
    List<String> toFilters = new ArrayList<String>();
    if(hasArgument("to-filter")) {
      StringTokenizer tok = new StringTokenizer(this.getOptionalArgument("to-filter", context), "||");
      while(tok.hasMoreTokens()) {
        toFilters.add(tok.nextToken());
      }
    }
    // Only the keys matter; the map acts as a set for exact type matches.
    Map<String, String> typeFilters = new HashMap<String, String>();
    if(hasArgument("type-filter")) {
      StringTokenizer tok = new StringTokenizer(this.getOptionalArgument("type-filter", context), "||");
      while(tok.hasMoreTokens()) {
        String token = tok.nextToken();
        typeFilters.put(token, token);
      }
    }
    
    
    // Filled for every edge, filtered or not, so the summary lists all types in the model; a
    // HashMap gives them in no fixed order.
    Map<String, String> edgeTypes = new HashMap<String, String>();
    int totalEdges = 0;
    int savedEdges = 0;
    BufferedWriter buf = new BufferedWriter(new FileWriter(file));
    for (EdgeIterator ei = settings.graph.edges(); ei.hasNext();) {
      Edge edge = ei.next();
      String edgeType = getEdgeType(root, edge);
      HiViewObject fromObject = hvm.findObject(edge.getNode((byte) 0));
      HiViewObject toObject = hvm.findObject(edge.getNode((byte) 1));
      // An edge is written only when it passes all three filters. A filter with no entries lets
      // every edge through.
      if (isOutsideFilter(fromObject, fromFilters) || isOutsideFilter(toObject, toFilters) || isOutsideTypeFilter(edgeType, typeFilters)) {
        // do nothing
      } else {
        if (fromObject != null && toObject != null) {
          buf.write(fromObject.getPath(true) + "\t" + edgeType + "\t" + toObject.getPath(true) + "\n");
        } else {
          buf.write(edge.from + "\t" + edgeType + "\t" + edge.to + "\n");
        }
        savedEdges++;
      }
      edgeTypes.put(edgeType, edgeType);
      totalEdges++;
    }

    if (getBooleanArgument("show-summary", false)) {
      buf.write("\n");
      buf.write("All edge types in this model:\n");
      for (Iterator<String> iter = edgeTypes.values()
          .iterator(); iter.hasNext();) {
        String edgeType = iter.next();
        buf.write("\t" + edgeType + "\n");
      }

      buf.write("\n");
      buf.write("Total number of edges in this model: " + totalEdges + "\n");
      buf.write("\n");
      buf.write("Total number of edges saved (after filters applied): " + savedEdges + "\n");
    }
    
    buf.flush();
    buf.close();
  }


  /**
   * Returns false when the list is empty. Otherwise it returns false only if the object's path
   * starts with one of the prefixes; for example, filter "core" keeps "core.util" and also
   * "coreX". A null object counts as outside whenever filters exist.
   */
  private boolean isOutsideFilter(HiViewObject fromObject, List<String> allowedFilters) {
    if (allowedFilters.size() > 0) {
      for (int j = 0; j < allowedFilters.size(); j++) {
        String s = allowedFilters.get(j);
        boolean in = fromObject != null && fromObject.getPath(
            true).startsWith(s);
        if (in) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Uses an exact, case-sensitive match against the edge type label; an empty filter keeps every
   * type.
   */
  private boolean isOutsideTypeFilter(String edgeType, Map<String, String> typeFilters) {
    if (typeFilters.size() > 0) {
      if(typeFilters.containsKey(edgeType)) {
        return false;
      }
      return true;
    }
    return false;
  }

  /**
   * Falls back to "uses" when labelling the edge through the view root's edge types throws.
   */
  private String getEdgeType(ViewRoot root, Edge edge) {
    String type = "uses";
    try {
      EdgeTypes types = root.getEdgeTypes();
      type = types.getLabel(types.getType(edge));
    } catch (Exception e1) {
    }
    return type;
  }
}
