/*
 * Routes each incoming ServerCommand to the first handler in a fixed list whose accepts returns
 * true, passing along the shared ModelViewProvider. Before routing, it adds a loopbackPayload
 * entry to the response so the reply can carry the client's payload back. Any exception a handler
 * raises is logged here, not rethrown.
 */
package com.brivimex.api.handlers2;

import com.miretra.foundation.lsm.LsmException;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.TreeException;
import com.brivimex.api.ServerLifecycle;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.view.ModelViewProvider;
import com.brivimex.api.responders.ICommandResponse;

public class CommandDispatcher {
    private final ModelViewProvider context;

    private final CommandHandler[] handlers;

    public CommandDispatcher(ServerLifecycle stop, ModelViewProvider context){
        this.context = context;
        // Order matters because the first accepting handler wins. ExecutorHandler accepts whatever
        // any of its executors recognises, and it is checked last, so it only sees commands that
        // no named handler claimed.
        this.handlers = new CommandHandler[]{
            new StopServerHandler(stop),
            new ViewDelegator(),
            new GetConfigHandler(),
            new BuildHandler(),
            new ProjectSavedHandler(),
            new LogHandler(),
            new ActionsHandler(),
            new CollectBuildHandler(),
            new LicenseHandler(),
            new GetBuildIssuesHandler(),
            new ExecutorHandler()
        };
    }

    public void dispatch(ServerCommand command, ICommandResponse response) {
        try {
            if(command.getLoopbackPayload() != null){
                response.add("loopbackPayload", command.getLoopbackPayload());
            }else{
                // An empty string is added when the command has no payload, so the key is present
                // in every response.
                response.add("loopbackPayload", "");
            }
            
            HeadwayLogger.info(" Command deserialized: "+command.getCommandName());
            // A command that no handler accepts is only logged above; no response is sent for it.
            for(CommandHandler handler : handlers){
                if(handler.accepts(command)){
                    handler.execute(this.context, command, response);
                    break;
                }
            }
        } catch (TreeException ex) {
            HeadwayLogger.severe("Exception processing tree "+ex.toString());
        } catch(LsmException ex){
            HeadwayLogger.severe("Exception processing LSM "+ex.toString());
        }catch(com.brivimex.api.data.BuildException ex){
            HeadwayLogger.severe("Exception building "+ex.toString());
        } catch (Exception ex) {
            HeadwayLogger.logStackTrace(ex);
        }

    }


}
