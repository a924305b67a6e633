/*
 * Jetty WebSocket endpoint that turns JSON text from a client into server commands and runs them.
 * The constructor builds one CommandExecutor over the API and view contexts and takes the shared
 * CommandProcessor. On connect, a CommandResponder for the session is registered with the
 * CommandHub and kept as the reply channel. receiveCommand uses that responder for every answer,
 * and onClose removes it again. The response field is null until onConnect has run.
 */
package com.miretra.assemblies.server.websockets.comms;

import com.miretra.logging.HeadwayLogger;
import com.brivimex.api.ApiContext;
import com.brivimex.api.controller.handlers.CommandExecutor;
import com.brivimex.api.commandProcessor.CommandProcessor;
import com.brivimex.api.commands.CommandFactory;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.view.ViewContext;
import com.brivimex.api.responders.CommandHub;
import com.brivimex.api.responders.CommandResponder;
import com.brivimex.api.responders.ICommandResponse;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketClose;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketConnect;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketError;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketMessage;
import org.eclipse.jetty.websocket.api.annotations.WebSocket;

@WebSocket(maxTextMessageSize = 100 * 1000000)
public class ServerComms
{
	private CommandProcessor processor;
	private CommandExecutor executor;
	private ICommandResponse response = null;
	private CommandHub responseManager = null;

	public ServerComms(ApiContext api, ViewContext py101Context, CommandHub manager)
	{

		executor = new CommandExecutor(api, py101Context);
		processor = CommandProcessor.getInstance();
		responseManager = manager;
		HeadwayLogger.info(" ServerComms created.");
	}

	@OnWebSocketConnect
	public void onConnect(Session session)
	{
		HeadwayLogger.info(" S101 Connection opened ws: " + session.getRemoteAddress());

		// The hub returns the response object that every reply on this connection goes through,
		// and onClose uses the same object to deregister.
		response = responseManager
				.addResponder(new CommandResponder(session, responseManager));
	}

	@OnWebSocketMessage
	public void receiveCommand(Session session, String message)
	{
		HeadwayLogger.info(" Server Command rx'd from ws: " + message);
		ServerCommand command;

		try
		{
			// answer the client's ready handshake instead of treating it as a command
			if ( message.startsWith("{\"ClientReady") )
			{
				response.send("{\"Status\":\"ServerReady\"}");
				return;
			}

			// A null result means the text did not form a known command, so it is echoed back
			// instead of executed.
			command = CommandFactory.generateCommandFromJSON(message);

			if ( command != null )
			{
				HeadwayLogger.info(" Server Command created: " + command.getCommandName());
				// The processor runs the command on this endpoint's executor and gets the
				// responder, so its output reaches this client.
				processor.execute(executor, command, response);
			}
			else
			{
				// For example, the text {"a":1} gets the reply {"Not a command":"...{\"a\":1}"}.
				HeadwayLogger.info(" Server Command cannot be interpreted! ");
				// escape the echoed text so the reply stays valid JSON
				response.send("{\"Not a command\":\"..." + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
			}

		}
		catch ( Exception e )
		{
			// Any exception from parsing, execution or sending is logged here and not passed on to
			// Jetty.
			HeadwayLogger.logStackTrace(e);
		}
	}

	@OnWebSocketClose
	public void onClose(Session session, int statusCode, String reason)
	{
		HeadwayLogger.info(" S101Core ws closed! i= " + statusCode + " s= " + reason + " session: " + session.getRemoteAddress());
		responseManager.removeResponder(response);
	}

	@OnWebSocketError
	public void onError(Session session, Throwable cause)
	{
		HeadwayLogger.info(" S101Core ws error. " + cause + " session: " + session.getRemoteAddress());
	}
}
