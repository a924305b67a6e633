/*
 * Answers the "actions" command by sending the restructuring actions of the current model as a
 * BuildResult string. handle reloads a local project from its file when that file exists, builds a
 * fresh RestructuringHelper from the model's restructure system, and sends a response only when
 * that system is enabled. With no model loaded, a disabled system or an exception, nothing is
 * sent.
 */
package com.brivimex.api.controller.handlers;

import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.AppFactory;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.LocalProject;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.data.BuildResult;
import com.brivimex.api.view.ViewContext;
import com.brivimex.api.responders.ICommandResponse;

public class ActionsHandler extends CommandHandler
{
    @Override
    public boolean canHandle(ServerCommand command)
    {
        if ("actions".equals(command.getCommandName()))
        {
            return true;
        }

        return false;
    }

    /**
     * Sends the restructuring actions of the current model, if there are any.
     */
    @Override
    public void handle(ViewContext context, ServerCommand command, ICommandResponse response)
    {
        if (context.getView() != null)
        {
            try
            {
                ModelLoader mp = context.getView();
                if(mp instanceof LocalProject) {
                    // reload a local project from its file when the file exists
                    LocalProject lp = (LocalProject) context.getView();
                    if(lp.getProjectFile().exists()) {
                        // The reloaded project is used only for this command; the context keeps
                        // its own provider.
                        mp = context.getModel().getProjectLoader().loadProject(lp.getProjectFile());
                    }
                }

                com.miretra.foundation.restructuring.engine.RestructuringHelper
                        restructuringHelper = new com.miretra.foundation.restructuring.engine.RestructuringHelper(mp
                        .getSettings().getRestructureSystem(), context.getModel().getRestructuringConfig(), true);

                if(restructuringHelper.getRestructuringSystem().isEnabled())
                {
                    ViewRoot actionsView = AppFactory.getInstance().getDefaultViewRoot();
                    // Actions are computed against the default view only when the context already
                    // holds one; otherwise null is passed.
                    BuildResult r = new BuildResult(restructuringHelper.getRestructuringSystem().getActionProcessor().getActionsResult(context.hasView(actionsView)?context.getViewFor(actionsView):null));
                    HeadwayLogger.info(" Actions response: " + r.toString());

                    response.send(r.toString());
                }
            }
            catch (Exception e)
            {
                HeadwayLogger.logStackTrace(e);
            }
        }
    }
}
