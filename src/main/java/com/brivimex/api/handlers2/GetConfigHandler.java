/*
 * Answers "getConfig" by letting the command fill the response itself, then sending it.
 */
package com.brivimex.api.handlers2;

import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.view.ModelViewProvider;
import com.brivimex.api.responders.ICommandResponse;

public class GetConfigHandler extends CommandHandler {

    @Override
    public boolean accepts(ServerCommand command) {
        if ("getConfig".equals(command.getCommandName())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void execute(ModelViewProvider context, ServerCommand command, ICommandResponse response) {
        try {
            // The command writes its own data into the response, and the handler adds nothing of
            // its own.
            command.execute(response);
            response.send();
        } catch (Exception ex) {
            ex.printStackTrace();
            // On failure the client gets a plain text message instead of the filled response, and
            // the trace goes to standard error, not the logger.
            response.send("Internal server exception in getConfig request: " + ex.getMessage());
        }
    }

}
