/*
 * Writes a client-supplied message to the server log at a level picked by its severity number: 0
 * is info, 1 is warning, and any other value is the error level. When getWSLogger returns a
 * logger, it takes the message; otherwise HeadwayLogger's own methods are used. No response is
 * sent.
 */
package com.brivimex.api.handlers2;

import com.miretra.logging.HeadwayLogger;
import com.brivimex.api.commands.LogCommand;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.view.ModelViewProvider;
import com.brivimex.api.responders.ICommandResponse;

public class LogHandler extends CommandHandler{

    @Override
    public boolean accepts(ServerCommand command) {
        if ("log".equals(command.getCommandName())) {
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void execute(ModelViewProvider context, ServerCommand command, ICommandResponse response) {
        String message = ((LogCommand)command).getMessage();
        int severity = ((LogCommand)command).getSeverity();
        if(HeadwayLogger.getWSLogger()!= null){
            // Any value other than 0 or 1, negative values included, falls to the error level.
            if(severity == 0)
                HeadwayLogger.getWSLogger().info(message);
            else if(severity == 1)
                HeadwayLogger.getWSLogger().warn(message);
            else
                HeadwayLogger.getWSLogger().error(message);                        
        }else{
            if(severity == 0)
                HeadwayLogger.info(message);
            else if(severity == 1)
                HeadwayLogger.warning(message);
            else
                HeadwayLogger.severe(message);            
        }
    }
}
