/*
 * Handles "stopServer" by replying with a short JSON stop notice and then stopping the server
 * lifecycle passed in at construction.
 */
package com.brivimex.api.handlers2;

import com.miretra.logging.HeadwayLogger;
import com.brivimex.api.ServerLifecycle;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.view.ModelViewProvider;
import com.brivimex.api.responders.ICommandResponse;

public class StopServerHandler extends CommandHandler {

    final ServerLifecycle server;

    public StopServerHandler(ServerLifecycle server) {
        this.server = server;
        
    }

    @Override
    public boolean accepts(ServerCommand command) {
        if ("stopServer".equals(command.getCommandName())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void execute(ModelViewProvider context, ServerCommand command, ICommandResponse response) {
        try {
            // The notice is sent before stop is called, so the reply goes out ahead of the
            // shutdown.
            response.send("{\"Stop\":\"Stopping S101 Server.\"}");
            HeadwayLogger.info("S101 CORE SERVER WILL BE STOPPED NOW ON PORT " + server.getPort());
            server.stop();
        } catch (Exception ex) {
            HeadwayLogger.logStackTrace(ex);
            // If sending or stopping throws, the trace is logged and a plain text error is sent
            // instead.
            response.send("exception in stopServer request");
        }
    }
}
