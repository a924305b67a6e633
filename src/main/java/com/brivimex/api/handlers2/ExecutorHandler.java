/*
 * Handles report, publish and layering-model commands by delegating to a fixed list of command
 * executors, using the first one that accepts the command. After an available executor runs, the
 * current project is rebuilt in bypass mode. Then the executor's status, error and payload and a
 * freshly rendered view model are sent back in one response. accepts and execute scan the same
 * array in the same order, so they always agree on which executor is used.
 */
package com.brivimex.api.handlers2;

import com.miretra.logging.HeadwayLogger;
import com.miretra.util.commandLine.CommandLineException;
import com.brivimex.api.commands.CommandResponse;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.core.LicenseManager;
import com.brivimex.api.view.ModelViewProvider;
import com.brivimex.api.executors.AbstractCommandExecutor;
import com.brivimex.api.executors.PublishCommandExecutor;
import com.brivimex.api.executors.ReportKeyMeasuresCommandExecutor;
import com.brivimex.api.executors.ReportMetricsCommandExecutor;
import com.brivimex.api.executors.ReportSummaryCommandExecutor;
import com.brivimex.api.executors.layering.LMAddToSpecCommandExecutor;
import com.brivimex.api.executors.layering.LMDeleteContentsCommandExecutor;
import com.brivimex.api.executors.layering.LMLevelizeCommandExecutor;
import com.brivimex.api.executors.layering.LMMoveCommandExecutor;
import com.brivimex.api.executors.layering.LMRemoveFromSpecCommandExecutor;
import com.brivimex.api.executors.layering.LMResetColorsCommandExecutor;
import com.brivimex.api.executors.layering.LMSetColorCommandExecutor;
import com.brivimex.api.executors.layering.LMSetNameCommandExecutor;
import com.brivimex.api.executors.layering.LMSetParentCommandExecutor;
import com.brivimex.api.executors.layering.LMSetVisibilityCommandExecutor;
import com.brivimex.api.responders.ICommandResponse;

import java.util.HashMap;

public class ExecutorHandler extends CommandHandler{
    /**
     * Created once per handler and reused for every command; because the first accepting entry
     * wins, an earlier executor shadows a later one that accepts the same command.
     */
    private AbstractCommandExecutor[] executors = new AbstractCommandExecutor[]{
                new ReportKeyMeasuresCommandExecutor(),
                new ReportMetricsCommandExecutor(),
                new ReportSummaryCommandExecutor(),
                new PublishCommandExecutor(),
                new LMMoveCommandExecutor(),
                new LMAddToSpecCommandExecutor(),
                new LMRemoveFromSpecCommandExecutor(),
                new LMDeleteContentsCommandExecutor(),
                new LMSetVisibilityCommandExecutor(),
                new LMLevelizeCommandExecutor(),
                new LMResetColorsCommandExecutor(),
                new LMSetParentCommandExecutor(),
                new LMSetNameCommandExecutor(),
                new LMSetColorCommandExecutor()
    };
    
    @Override
    public boolean accepts(ServerCommand command) {
        for (AbstractCommandExecutor executor : executors) {
            if(executor.accepts(command)){
                return true;
            }
        }
        
        return false;
    }

    @Override
    public void execute(ModelViewProvider context, ServerCommand command, ICommandResponse response) throws CommandLineException {
        // The executor is found again here instead of being remembered from accepts, so the
        // handler keeps no state between calls.
        AbstractCommandExecutor executorForCommand = null; 
        for (AbstractCommandExecutor executor : executors) {
            if(executor.accepts(command)){
                executorForCommand = executor;
                break;
            }
        }
        
        if(executorForCommand != null){
            // The executor runs before its availability is checked, so its work is done even when
            // no response follows.
            CommandResponse dependenciesResponse = executorForCommand.execute(context, command);
            
            // When the executor reports it is not available, nothing is sent at all, although its
            // command has already executed.
            if(executorForCommand.isAvailable()){
                //rebuild the current project so the view model reflects the change
                String buildType = "bypass";
                LicenseManager licenseManager = LicenseManager.getInstance();
                // The rebuild uses the current project's file and passes null where other callers
                // pass the response object; the client sees the change through the view model
                // added below.
                licenseManager.build(licenseManager.getCurrentProject().getHspFile(), buildType, true, false, true, null);
                
                // Left empty, so the view model is rendered with no parameters.
                HashMap params = new HashMap<>();
                HeadwayLogger.info("postExecute-- ControllerHandler_ExecutorDelegator refresh arch view after op command "+dependenciesResponse.getCmdResponseFor());
                response.add("cmdResponseFor", dependenciesResponse.getCmdResponseFor());
                response.add("status", dependenciesResponse.getStatus());
                response.add("error", dependenciesResponse.getError());
                // Sets loopbackPayload again, after the dispatcher already added one, this time
                // with the executor's value.
                response.add("loopbackPayload", dependenciesResponse.getLoopbackPayload());
                // Only the view model at index 0 is rendered into the reply.
                response.add("viewmodel", context.getViewModel(0).render(params));

                response.send();

                HeadwayLogger.info("ControllerHandler_ExecutorDelegator build result (as a result of a cell move+save) sent");
            }
            
        }else{
            // Reached only if execute is called without a matching accepts, since the dispatcher
            // checks accepts first.
            HeadwayLogger.warning("Skipping: No executor for "+command.getCommandName());
        }

    }

}
