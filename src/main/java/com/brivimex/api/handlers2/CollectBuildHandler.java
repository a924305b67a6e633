/*
 * Handles "collectBuild" by fetching an existing build by id through LicenseManager and collecting
 * its issues as the request selects. The populated BuildResult is then sent as JSON.
 */
package com.brivimex.api.handlers2;

import com.miretra.util.commandLine.CommandLineException;
import com.miretra.util.json.JsonUtilities;
import com.brivimex.api.commands.CollectBuildCommand;
import com.brivimex.api.commands.GetBuildIssuesCommand;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.core.LicenseManager;
import com.brivimex.api.data.BuildResult;
import com.brivimex.api.view.ModelViewProvider;
import com.brivimex.api.responders.ICommandResponse;

public class CollectBuildHandler extends CommandHandler{

    @Override
    public boolean accepts(ServerCommand command) {
            if ("collectBuild".equals(command.getCommandName())) {
            return true;
        }else
            return false;
    }

    @Override
    public void execute(ModelViewProvider context, ServerCommand command, ICommandResponse response) throws CommandLineException {
        CollectBuildCommand collectCommand = ((CollectBuildCommand) command);
        // Later steps use the id of the result returned here, not the request's id, so issue
        // collection follows whatever build collect hands back.
        BuildResult result = LicenseManager.getInstance().collect(collectCommand.getBid(), "collectBuild");
        // The request's violation, tangle, fat and delta choices fill their positions, and the
        // fifth and sixth flags are always true; isPopulateIssues gates collection as a whole.
        BuildResult populatedResult = LicenseManager.getInstance().collectIssues(result.getBid(), collectCommand.isPopulateIssues(),
        new GetBuildIssuesCommand(result.getBid(), collectCommand.isPopulateViolations(), collectCommand.isPopulateTangles(), collectCommand.isPopulateFat(),
                true, true, collectCommand.isPopulateDelta(), collectCommand.doDeepFatAndTangles()));
        response.send(JsonUtilities.toJson(populatedResult));
    }
}
