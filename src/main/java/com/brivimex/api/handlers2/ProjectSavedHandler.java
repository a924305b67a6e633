/*
 * Reacts to a "projectSaved" notice by rebuilding the saved project in bypass mode and
 * broadcasting the result as JSON through the responder registry. If a project with a file is
 * already open, the saved file's absolute path must match that project's file path exactly, or
 * nothing is rebuilt. Errors are logged and swallowed, so the sender gets no error reply.
 */
package com.brivimex.api.handlers2;

import com.miretra.logging.HeadwayLogger;
import com.miretra.util.json.JsonUtilities;
import com.brivimex.api.commands.ProjectSavedCommand;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.core.LicenseManager;
import com.brivimex.api.data.BuildResult;
import com.brivimex.api.view.ModelViewProvider;
import com.brivimex.api.handlers.cache.ProjectCache;
import com.brivimex.api.responders.ICommandResponse;
import com.brivimex.api.responders.ProjectSavedResponse;
import com.brivimex.api.responders.ResponderRegistry;

import java.io.File;

public class ProjectSavedHandler extends CommandHandler {

    ProjectCache cache = new ProjectCache();

    @Override
    public boolean accepts(ServerCommand command) {
        if ("projectSaved".equals(command.getCommandName())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void execute(ModelViewProvider context, ServerCommand command, ICommandResponse response) {
        try {

            String projFile = ((ProjectSavedCommand) command).getHspFile();
            if (projFile == null) {
                HeadwayLogger.info(" Proj file is null on project saved");
                // A save notice without a file path is ignored, and nothing is built or broadcast.
                return;
            }
            HeadwayLogger.info(" Proj file saved is: " + projFile);

            LicenseManager licenseManager = LicenseManager.getInstance();
            // With no open project, or one without a file, the comparison is skipped and the saved
            // file is built anyway.
            if (licenseManager.getCurrentProject() != null
                    && licenseManager.getCurrentProject().getHspFile() != null) {
                String openedSpec = licenseManager.getCurrentProject().getHspFile();
                File savedSpec = new File(projFile);

                HeadwayLogger.info(" Comparing Current project: " + openedSpec);
                HeadwayLogger.info("           Saved to project: " + savedSpec.getAbsolutePath());

                // An exact string match against the saved file's absolute path, so the open
                // project's path must be stored in that same form to count as the same project.
                if (!openedSpec.equals(savedSpec.getAbsolutePath())) {
                    HeadwayLogger.info(" Proj saved broadcast skipping as project files differ " );
                    return;
                } else {
                    HeadwayLogger.info(" Proj saved broadcast proceeding as project files match ");
                }
            }
            
            // The response object is passed to the build, but the result itself is broadcast, not
            // sent on this command's response.
            BuildResult result = licenseManager.build(projFile, "bypass", true, false, true, response);
            
            HeadwayLogger.info("S101S processing refresh arch view after project saved command.");
            ProjectSavedResponse broadcastResponse = new ProjectSavedResponse(result);
            
            // The JSON goes to the registry's broadcastRaw, not to this command's response.
            ResponderRegistry.getInstance(null).broadcastRaw(JsonUtilities.toJson(broadcastResponse));

            HeadwayLogger.info("Build result (as a result of a project saved) sent.");
        } catch (Exception ex) {
            HeadwayLogger.logStackTrace(ex);
        }

    }

}
