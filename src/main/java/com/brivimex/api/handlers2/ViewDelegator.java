/*
 * Handles the view-related commands a client sends. It creates plain views and architecture views,
 * returns the raw graph of the loaded model as JSON, and sends every other accepted command to the
 * codemap manager of view 0. Results go into the ICommandResponse as key/value entries and are
 * sent with send(). Two static fields keep state between calls and across instances:
 * colorSettings, filled when a plain view is created, and packageHierarchy, which is passed on
 * whenever a view is created or restored. Exceptions inside the blocks that build a response are
 * logged rather than rethrown, and in the general branch they are also returned to the client as
 * JSON.
 */
package com.brivimex.api.handlers2;

import com.miretra.foundation.errors.FoundationException;
import com.miretra.foundation.graph.Link;
import com.miretra.foundation.graph.LinkIterator;
import com.miretra.foundation.graph.Node;
import com.miretra.foundation.graph.NodeIterator;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.application.S101;
import com.miretra.util.Constants;
import com.miretra.util.json.JsonUtilities;
import com.brivimex.api.commands.CreateArchViewCommand;
import com.brivimex.api.commands.DefaultCommand;
import com.brivimex.api.commands.FindByRealNameCommand;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.view.CommandResult;
import com.brivimex.api.view.ModelViewProvider;
import com.brivimex.api.model.View;
import com.brivimex.api.responders.ICommandResponse;

import java.util.HashMap;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;

public class ViewDelegator extends CommandHandler {
  /**
   * Color entries passed to every codemap execute call. Only the createView branch fills this map,
   * so until a createView has run, other commands pass it empty.
   */
  private static Map<String, String> colorSettings = new HashMap<>();
  /**
   * Set to true after a createArchView asks for the "package" hierarchy and to false after
   * "class"; it is passed to createView and restoreView. Because it is static, one command's
   * change holds for every later command.
   */
  @Deprecated
  private static boolean packageHierarchy = true;

  @Override
  public boolean accepts(ServerCommand command) {

    // Every name listed here is accepted. Apart from createView, createArchView and getXBase, all
    // of them fall through to the general branch of execute, which runs them on the codemap
    // manager.
    switch (command.getCommandName()) {
      case "createView":
      case "createArchView":
      case "getXBase":
      case "Refresh":
      case "findByRealName":
      case "spotlight-by-relationship":
      case "get-children":
      case "expand":
      case "collapse":
      case "find-by-expression":
      case "slice":
      case "findByIds":
        return true;
    }
    return false;
  }

  @Override
  public void execute(ModelViewProvider provider, ServerCommand command, ICommandResponse response) {
    // Every command in the general branch runs against the codemap manager of this view id.
    int viewId = 0; // TODO get this in a sane way.
    HeadwayLogger.info("Processing command in ControllerHandler_ViewDelegator: " + command.getCommandName());


    if ("createView".equals(command.getCommandName())) {
      // -1 is only a placeholder; without a model no view is created and nothing is sent for this
      // command.
      int vid = -1;
      if (provider.hasModel()) {
        vid = provider.createView(false).getId();
        try {
          HeadwayLogger.info("S101S processing Create view command.");
          // These fixed RGB triples are written on each createView and stay in the shared map for
          // later commands.
          colorSettings.put("COLOR_LIST_BACKGROUND", "255,255,255");
          colorSettings.put("COLOR_LIST_FOREGROUND", "0,0,0");
          colorSettings.put("COLOR_LIST_SELECTION", "194,249,144");
          colorSettings.put("COLOR_LIST_SELECTION_TEXT", "0,0,0");
          response.add("cmdResponseFor", "createView");
          response.add("newVid", vid);
          response.add("didList", provider.getDidList().toString());
          response.add("viewmodel", provider.getCodemapManager(vid).execute(new DefaultCommand(), colorSettings).viewModel);
          response.send();
        } catch (Exception e) {
          HeadwayLogger.logStackTrace(e);
        }
      }
    } else if ("createArchView".equals(command.getCommandName())) {
      CreateArchViewCommand acommand = (CreateArchViewCommand) command;
      String[] margs = new String[] {"1"};
      String[] margs2 = new String[] {"0"};
      String hierarchy = acommand.getHierarchy();
      if (hierarchy != null) {
        // A hierarchy other than "class" or "package" leaves the previous packageHierarchy in
        // place; a null hierarchy skips this switch entirely.
        switch (hierarchy) {
          case "class": {
            packageHierarchy = false;
            break;
          }
          case "package": {
            packageHierarchy = true;
            break;
          }
        }
        HeadwayLogger.info(" CreateArchView from hierarchy: " + hierarchy);
      }

      if (provider.hasModel()) {
        HeadwayLogger.info(" orgBeyondMetas is: " + packageHierarchy + " from hierarchy.");
        // If createView returns null, no response is sent for this command.
        View view = provider.createView(packageHierarchy);
        if (view != null) {
          int vid = view.getId();
          try {
            HeadwayLogger.info("S101S processing Create Arch view command from vid: " + margs2[0]);
            response.add("cmdResponseFor", "createArchView");
            response.add("newVid", vid);
            response.add("viewmodel", provider.getCodemapManager(vid).execute(new DefaultCommand(), colorSettings).viewModel);
            response.send();
          } catch (Exception e2) {
            HeadwayLogger.logStackTrace(e2);
          }
        }
      }
    } else if ("getXBase".equals(command.getCommandName())) {
      writeXbaseJson(provider, command, response);
    } else {
      try {
        // The default view is captured before the command runs, so that a command reporting a
        // status can be undone below by restoring it.
        View hivm = provider.getDefaultView();
        // This is the hierarchy in effect when the command starts, and it is used again when the
        // default view is restored.
        boolean sessionOrgBeyondMetas = packageHierarchy;
        HeadwayLogger.info(" orgBeyondMetas is: " + packageHierarchy);

        // Execute the selected NodeCommand
        if (provider.hasCodemapManager(viewId)) {
          try {
            // Blank status and error entries are added first; the branches below add the real
            // values under the same keys when there are any.
            response.add("cmdResponseFor", command.getCommandName());
            response.add("status", "");
            response.add("error", "");
            if ("findByRealName".equals(command.getCommandName())) {
              CommandResult result = provider.getCodemapManager(viewId).execute(command, colorSettings);
              if (result.error != null) {
                response.add("error", result.error);
              } else if (result.status != null) {
                // A status from the first find triggers a second pass. The shared flag switches to
                // the package hierarchy, a new view is created with it, and the find runs again on
                // view 0; the flag stays true for later commands.
                packageHierarchy = true; // switch to the package view.
                provider.createView(packageHierarchy);

                // Run the find again in the package view.
                FindByRealNameCommand x = (FindByRealNameCommand) command;
                // The retry turns off exposing dependents and focusing on the target.
                x.setExposeDependents(false);
                x.setFocusOnTarget(false);
                HeadwayLogger.info(" Switching to package view for find.");
                CommandResult result2 = provider.getCodemapManager(viewId).execute(x, colorSettings);
                if (result2.error != null) {
                  response.add("error", result2.error);
                } else if (result2.status != null) {
                  HeadwayLogger.warning(" ADDING PKG FIND COMMAND STATUS ");
                  HeadwayLogger.warning(result2.status);
                  response.add("status", result2.status);
                } else {
                  response.add("status", "");
                }
                response.add("viewmodel", result2.viewModel);
              } else {
                response.add("status", "");
                response.add("viewmodel", result.viewModel);
              }
            } else {
              CommandResult result = provider.getCodemapManager(viewId).execute(command, colorSettings);
              if (result.error != null) {
                response.add("error", result.error);
              } else {
                if (result.status != null) {
                  HeadwayLogger.warning(" ADDING COMMAND STATUS " + result.status);
                  response.add("status", result.status);
                  // For other commands a status reverts the view: the default view captured at the
                  // start is restored with the saved hierarchy, and its view model replaces the
                  // one the command produced.
                  if (hivm != null) {
                    HeadwayLogger.warning(" REVERTING to old default ViewModel");
                    packageHierarchy = sessionOrgBeyondMetas;
                    provider.restoreView(hivm, packageHierarchy);
                    result.viewModel = hivm.toViewModel(colorSettings);
                  }
                } else {
                  response.add("status", "");
                }
                response.add("viewmodel", result.viewModel);
              }
            }
            response.send();
          } catch (Exception e) {
            HeadwayLogger.logStackTrace(e);
          }
        } else {
          // Without a codemap manager the reply depends on the license. With a valid license
          // feature the client is told to refresh; otherwise it is told that no license was found.
          String myfeature = com.brivimex.api.server.ServerContext.getInstance().getConfiguration().getPrimaryLicenseFeature();
          com.brivimex.api.server.ServerContext.getInstance().getConfiguration();
          if (S101.getLicenseSpace().isOk(myfeature) == true) { // We ought to have a codemap at this point, but we don't :(
            response.add("cmdResponseFor", command.getCommandName());
            response.add("error", "To show the Structure Map click the Full Refresh button above (when your build is completed).");
            response.add("viewmodel", "");
            response.add("status", "");
            response.send();
            // This is thrown after the reply has gone out; the catch below logs its message and
            // sends the exception as JSON as well.
            throw new FoundationException("CodemapManger not set for vid:" + viewId, this.getClass().toString());
          } else {
            response.add("cmdResponseFor", command.getCommandName());
            response.add("error", "No valid Structure101 Workspace license found.");
            response.add("viewmodel", "");
            response.add("status", "");
            response.send();
          }
        }
      } catch (Throwable e) {
        // The catch takes any Throwable, so errors as well as exceptions from this branch end up
        // as a JSON reply rather than propagating.
        HeadwayLogger.info(e.getMessage());
        response.send(JsonUtilities.toJson(e));
      }
    }
  }

  /**
   * Serializes the loaded graph. Each node becomes an entry with its fully qualified name and an
   * id, and each link becomes an entry with the ids of its two ends, its weight and its flags. The
   * ids are hash codes of node keys, so link ends are matched to node entries by value. With no
   * model, or if reading the model fails, the reply still carries xbase with the version entry
   * plus whatever arrays were finished before the failure.
   */
  @Deprecated
  private void writeXbaseJson(ModelViewProvider provider, ServerCommand command, ICommandResponse response) {
    Constants.pushBenchmark("AbstractViewHandler.toJsonXbase()");
    response.add("cmdResponseFor", command.getCommandName());

    JsonObjectBuilder responseBuilder = Json.createObjectBuilder();
    responseBuilder.add("XBaseVersion", "S101Workspace_Beta"); // TODO this should be an informed version.
    try {
      if (provider.getXbModel() != null) {
        com.miretra.foundation.xb.XbModel xbModel = provider.getXbModel();

        // Node array builder
        NodeIterator iter = xbModel.graph.getNodes();
        JsonArrayBuilder nBuilder = Json.createArrayBuilder();
        while (iter.hasNext()) {
          Node n = iter.next();
          JsonObjectBuilder nBuilderObj = Json.createObjectBuilder();
          nBuilderObj.add("fqName", n.getFqName());
          nBuilderObj.add("id", n.getKey().hashCode());
          nBuilder.add(nBuilderObj.build());
        }
        responseBuilder.add("nodes", nBuilder);

        // Link array builder
        LinkIterator liter = xbModel.graph.getLinks();
        JsonArrayBuilder lBuilder = Json.createArrayBuilder();
        while (liter.hasNext()) {
          Link l = liter.next();
          JsonObjectBuilder lBuilderObj = Json.createObjectBuilder();
          // The same key-hash scheme as the node ids lets a client join each link to its node
          // entries.
          lBuilderObj.add("fromNodeId", l.from.getKey().hashCode());
          lBuilderObj.add("toNodeId", l.to.getKey().hashCode());
          lBuilderObj.add("weight", l.getWeight());
          lBuilderObj.add("flags", l.getFlags());
          lBuilder.add(lBuilderObj.build());
        }
        responseBuilder.add("links", lBuilder);

        Constants.popBenchmark("AbstractViewHandler.toJsonXbase()");
      }
    } catch (Exception e) {
      HeadwayLogger.info(e.getMessage());
    }
    // The graph goes out as one JSON string nested under xbase, next to the cmdResponseFor entry
    // added at the start.
    response.add("xbase", responseBuilder.build().toString());
    response.send();
  }
}
