/*
 * Dispatches the view commands listed in canHandle against a ViewContext and sends each answer as
 * a JSON response. "createView" and "createArchView" regenerate the root view model through
 * getSelection and send its rendering; "getXBase" dumps the xb graph; every other command is
 * forwarded to the view model at vid 0, and findByRealName is retried in the package hierarchy
 * when its first attempt returns a status. The static orgBeyondMetas flag, shared by all calls,
 * holds the hierarchy last chosen, and colorSettings is passed to every render.
 */
package com.brivimex.api.controller.handlers;

import com.miretra.foundation.levelizing.ModelException;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.graph.NodeIterator;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.application.S101;
import com.miretra.util.Constants;
import com.miretra.util.json.JsonUtilities;
import com.brivimex.api.build.ViewModelManager;
import com.brivimex.api.commands.CreateArchViewCommand;
import com.brivimex.api.commands.FindByRealNameCommand;
import com.brivimex.api.commands.GetViewModelCommand;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.view.CommandResult;
import com.brivimex.api.view.ViewContext;
import com.brivimex.api.view.ViewModel;
import com.brivimex.api.responders.ICommandResponse;

import java.util.HashMap;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;

public class ViewHandler extends CommandHandler
{
    /**
     * Filled only by createView and static, so commands run before the first createView render
     * with an empty map, and later ones reuse the four entries.
     */
    private static Map<String, String> colorSettings = new HashMap<>();

    /**
     * True selects the package hierarchy and false the class hierarchy, as set by createArchView;
     * a findByRealName retry forces it back to true.
     */
    @Deprecated
    private static boolean orgBeyondMetas = true;

    @Override
    public boolean canHandle(ServerCommand command)
    {
        // Names are matched exactly, so "Refresh" must be capitalised as shown.
        switch (command.getCommandName())
        {
            case "slice":
            case "findByIds":
            case "spotlight-by-relationship":
            case "expand":
            case "collapse":
            case "findByRealName":
            case "find-by-expression":
            case "get-children":
            case "Refresh":
            case "getXBase":
            case "createView":
            case "createArchView":
                return true;
            default:
                return false;
        }
    }


    @Override
    public void handle(ViewContext vmgr, ServerCommand command, ICommandResponse response) {

       // Fixed at 0, so every forwarded command runs on the root view model.
       int vid = 0;

        HeadwayLogger.info("Processing command in ControllerHandler_ViewDelegator: " + command.getCommandName());

        if ("createView".equals(command.getCommandName()))
        {
            int newVId = -1;

            // When the root does not exist yet the command gets no response at all.
            if(vmgr.isReady()) {
                // Regenerates the root with beyondMeta false without changing orgBeyondMetas. The
                // returned vid is the root's.
                // Null when the default view root has no view; then nothing is sent.
                ViewModel selection = vmgr.getSelection(false);
                if (selection == null) {
                    return;
                }
                newVId = selection.getVid();
                try {
                    HeadwayLogger.info("S101S processing Create view command.");

                    // The same four entries are written on every createView, so repeated calls
                    // leave the map unchanged.
                    colorSettings.put("COLOR_LIST_BACKGROUND","255,255,255");
                    colorSettings.put("COLOR_LIST_FOREGROUND","0,0,0");
                    colorSettings.put("COLOR_LIST_SELECTION", "194,249,144");
                    colorSettings.put("COLOR_LIST_SELECTION_TEXT", "0,0,0");

                    response.add("cmdResponseFor", "createView");
                    response.add("newVid", newVId);
                    // For a ViewModelManager the didList is the physical layering names keyed by
                    // index.
                    response.add("didList", vmgr.toJson().toString());

                    // Only the viewModel field of the command result is sent; an exception from
                    // rendering is logged and no response is sent.
                    response.add("viewmodel", vmgr.getNode(newVId).handleCommand(new GetViewModelCommand(), colorSettings).viewModel);

                    response.send();
                } catch (Exception e) {
                    HeadwayLogger.logStackTrace(e);
                }
            }
        }
        else if ("createArchView".equals(command.getCommandName()))
        {
            String[] newVId = {"1"};
            String[] fromVid = {"0"};

            // select the hierarchy of the new view
            String view = ((CreateArchViewCommand) command).getHierarchy();
            if(view != null)
            {
                // Names other than "package" and "class", and a null hierarchy, leave the flag as
                // it was, so the root is regenerated with the previous choice.
                switch (view)
                {
                    case "package":
                        orgBeyondMetas = true;
                        break;
                    case "class":
                        orgBeyondMetas = false;
                        break;
                    default: break;
                }
                HeadwayLogger.info(" CreateArchView from hierarchy: "+view);
            }

            if (vmgr.isReady())
            {
                HeadwayLogger.info(" orgBeyondMetas is: " + orgBeyondMetas + " from hierarchy.");
                // Unlike createView, this regenerates the root with the stored flag and sends no
                // didList; a null selection means no default view and no response.
                ViewModel selection = vmgr.getSelection(orgBeyondMetas);
                if(selection != null){
                    int newVid = selection.getVid();
                    try {
                        HeadwayLogger.info("S101S processing Create Arch view command from vid: "+fromVid[0]);

                        response.add("cmdResponseFor", "createArchView");
                        response.add("newVid", newVid);
                        response.add("viewmodel", vmgr.getNode(newVid).handleCommand(new GetViewModelCommand(), colorSettings).viewModel);
                        response.send();
                    } catch (Exception e) {
                        HeadwayLogger.logStackTrace(e);
                    }
                }
            }

        } else if ("getXBase".equals(command.getCommandName())) {
            toJsonXBase(vmgr, command, response);
        } else {

                try{
                    // The root before the command is kept so it can be put back if the command
                    // reports a status.
                    ViewModel cmgr = vmgr.getRoot();
                    boolean beyondMetas = orgBeyondMetas;

                    HeadwayLogger.info(" orgBeyondMetas is: " + orgBeyondMetas);
                    // For vid 0 this is true only once a root view model exists.
                    if (vmgr.isLevelVisible(vid))
                    {
                        try
                        {
                            CommandResult eRespOp;

                            response.add("cmdResponseFor", command.getCommandName());
                            response.add("status", "");
                            response.add("error", "");

                            if("findByRealName".equals(command.getCommandName()))
                            {
                                eRespOp = vmgr.getNode(vid).handleCommand(command, colorSettings);
                                if (eRespOp.error != null)
                                {
                                    response.add("error", eRespOp.error);
                                }
                                else
                                {
                                    // a status means the target was not found in this view: retry in the package view
                                    if (eRespOp.status != null) {
                                        // The switch is lasting: orgBeyondMetas stays true for
                                        // later commands, and the command is rerun on the
                                        // regenerated root with dependents hidden and no focus on
                                        // the target.
                                        orgBeyondMetas=true;
                                        vmgr.getSelection(orgBeyondMetas);

                                        ((FindByRealNameCommand)command).setExposeDependents(false);
                                        ((FindByRealNameCommand)command).setFocusOnTarget(false);
                                        HeadwayLogger.info(" Switching to package view for find.");
                                        eRespOp = vmgr.getNode(vid).handleCommand(command, colorSettings);
                                        if( eRespOp.error!=null) {
                                            response.add("error", eRespOp.error);
                                        } else if( eRespOp.status!=null){
                                            HeadwayLogger.warning(" ADDING PKG FIND COMMAND STATUS ");
                                            HeadwayLogger.warning(eRespOp.status);
                                            response.add("status", eRespOp.status);
                                        } else {
                                            response.add("status", "");
                                        }

                                        // The view model of the retry is sent whether or not it
                                        // reported an error or status.
                                        response.add("viewmodel", eRespOp.viewModel);

                                    }
                                    else
                                    {
                                        response.add("status", "");
                                        response.add("viewmodel", eRespOp.viewModel);
                                    }
                                }
                            } else {

                                // Other commands run once; an error is sent without a viewmodel
                                // entry.
                                eRespOp = vmgr.getNode(vid).handleCommand(command, colorSettings);
                                if (eRespOp.error != null)
                                {
                                    response.add("error", eRespOp.error);
                                }
                                else
                                {
                                    if( eRespOp.status!=null){
                                        HeadwayLogger.warning(" ADDING COMMAND STATUS " + eRespOp.status);
                                        response.add("status", eRespOp.status);

                                        // A status from any other command restores the root saved
                                        // before it and the flag it had, and the rendering of that
                                        // old root replaces the returned view model.
                                        if(cmgr!=null) {
                                            // revert to the previous default view model
                                            HeadwayLogger.warning(" REVERTING to old default ViewModel");
                                            orgBeyondMetas = beyondMetas;
                                            vmgr.setSelection(cmgr, beyondMetas);
                                            eRespOp.viewModel = cmgr.render(colorSettings);
                                        }
                                    } else {
                                        response.add("status", "");
                                    }
                                    response.add("viewmodel", eRespOp.viewModel);

                                }
                            }
                            response.send();

                        } catch (Exception e) {
                            HeadwayLogger.logStackTrace(e);
                        }
                    }
                    else
                    {
                            // With no root, the license is checked through the singleton manager's
                            // workspace rather than the context passed in.
                            String license = ViewModelManager.getInstance().getWorkspace().getPrimaryLicenseFeature();
                            S101 ws = (ViewModelManager.getInstance().getWorkspace());
                        if(S101.getLicenseSpace().isOk(license))
                        {
                            response.add("cmdResponseFor", command.getCommandName());

                            response.add("error", "To show the Structure Map click the Full Refresh button above (when your build is completed).");
                            response.add("viewmodel", "");
                            response.add("status", "");

                            response.send();
                            // After the error response is sent, this exception goes to the catch
                            // below, which logs its message and sends it as a further JSON
                            // response.
                            throw new ModelException("CodemapManger not set for vid:" + vid, getClass().toString());
                        }
                        else
                        {
                            response.add("cmdResponseFor", command.getCommandName());
                            response.add("error", "No valid Structure101 Workspace license found.");
                            response.add("viewmodel", "");
                            response.add("status", "");
                            response.send();
                        }
                    }
                } catch(Throwable t) {
                    HeadwayLogger.info(t.getMessage());
                    // Any Throwable from this branch, including from the license lookups, is
                    // answered with the exception serialized by JsonUtilities.
                    response.send(JsonUtilities.toJson(t));
                }
            }
    }

    /**
     * Sends the nodes and links of the xb graph as json.
     */
    @Deprecated
    private void toJsonXBase(ViewContext context, ServerCommand cmd, ICommandResponse response)
    {
        Constants.pushBenchmark( "AbstractViewHandler.toJsonXbase()" );
        response.add("cmdResponseFor", cmd.getCommandName());

        JsonObjectBuilder jsonXBase = Json.createObjectBuilder();
        jsonXBase.add("XBaseVersion", "S101Workspace_Beta");
        XbSettings xBase;
        try {
            // With no graph, or when reading it throws, the xbase entry holds only the version
            // field.
            if (context.getGraph() != null)
            {
                xBase = context.getGraph();

                NodeIterator nodes = xBase.graph.getNodes();
                JsonArrayBuilder jsonNodesArray = Json.createArrayBuilder();

                while (nodes.hasNext())
                {
                    JsonObjectBuilder node = Json.createObjectBuilder();
                    NodeKey nodeKey = nodes.next();
                    node.add("fqName", nodeKey.getFqName());
                    // Node ids are hash codes of the node keys; links below use the same hash
                    // codes of their ends, so fromNodeId and toNodeId match node ids.
                    node.add("id", nodeKey.getKey().hashCode());
                    jsonNodesArray.add(node.build());
                }
                jsonXBase.add("nodes", jsonNodesArray);

                EdgeIterator links = xBase.graph.getEdges();
                JsonArrayBuilder jsonLinksArray = Json.createArrayBuilder();
                while (links.hasNext())
                {
                    JsonObjectBuilder link = Json.createObjectBuilder();
                    Edge edge = links.next();
                    link.add("fromNodeId", edge.from.getKey().hashCode());
                    link.add("toNodeId", edge.to.getKey().hashCode());
                    link.add("weight", edge.getWeight());
                    link.add("flags", edge.getFlags());
                    jsonLinksArray.add(link.build());
                }
                jsonXBase.add("links", jsonLinksArray);
                Constants.popBenchmark( "AbstractViewHandler.toJsonXbase()" );
            }
        } catch (Exception e) {
            HeadwayLogger.info(e.getMessage());
        }

        // The xbase object is sent as a string inside the response, not as nested JSON.
        response.add("xbase", jsonXBase.build().toString());
        response.send();

    }

}
