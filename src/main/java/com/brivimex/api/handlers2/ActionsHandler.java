/*
 * Answers an "actions" command by building the restructuring action set for the current model. It
 * orders and filters that set using the filter of the current hi view, if the context has one, and
 * sends the result as the string form of a BuildResult. When the model context is scoped to a file
 * that still exists on disk, the project's context for that file is used in its place. Nothing is
 * sent when there is no model or the set has no actions, and exceptions are logged instead of
 * being thrown to the dispatcher.
 */
package com.brivimex.api.handlers2;

import com.miretra.foundation.hiView.HiView;
import com.miretra.foundation.restructuring.chart.ActionSetView;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.FileModelContext;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.SeaviewState;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.data.BuildResult;
import com.brivimex.api.view.ModelViewProvider;
import com.brivimex.api.responders.ICommandResponse;

public class ActionsHandler extends CommandHandler{

    @Override
    public boolean accepts(ServerCommand command) {
        // Matches only the exact, case-sensitive name "actions"; a null name gives false instead
        // of throwing.
        if("actions".equals(command.getCommandName()))
            return true;
        else
        return false;
    }

    @Override
    public void execute(ModelViewProvider context, ServerCommand command, ICommandResponse response) {
        if(context.getModel()!=null){
            try {
                ModelContext properContext = context.getModel();
                //if there is a file scope selection - make sure to use this as the model context, not entire project
                if(properContext instanceof FileModelContext){
                    FileModelContext fileContext = (FileModelContext)context.getModel();
                    // A file context whose file no longer exists is kept as it is, not looked up
                    // again in the project.
                    if(fileContext.getFile().exists()){
                        properContext = context.getProject().getModelContexts().forFile(fileContext.getFile());
                    }
                }

                ActionSetView actionSetView = new ActionSetView(properContext.getSystemModel().getRestructureSystem(), context.getProject().getRestructureConfig(), true);
                // An empty action set ends the method with no send, so the client gets no reply
                // for this command.
                if(actionSetView.getActionSet().hasActions()){
                    //hi view whose filter, if any, applies to the actions
                    HiView aHiView = SeaviewState.getInstance().getCurrentHiView();
                    //order and filter
                    BuildResult result = new BuildResult(actionSetView.getActionSet().orderAndFilter(context.hasFilter(aHiView) ? context.getFilter(aHiView) : null));

                    //broadcast actions
                    HeadwayLogger.info(" Actions response: "+result.toString());
                    response.send(result.toString());
                }

            } catch (Exception ex) {
                // Swallowed after logging, so the dispatcher never sees the failure and no reply
                // is sent.
                HeadwayLogger.logStackTrace(ex);
            }
        }
    }
}
