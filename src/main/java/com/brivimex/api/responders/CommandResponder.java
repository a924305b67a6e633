/*
 * Collects named fields for one WebSocket session and writes them as a single JSON object when
 * send() is called with no argument. The fields are then cleared so the next response starts
 * empty. A field named viewmodel is parsed from its string and embedded as a nested object after
 * all other fields. The other methods send ready-made strings directly or pass broadcasts on to
 * the shared CommandHub. Pretty-printed copies are logged when debug is on or when the
 * s101.server.showjson system property is true.
 */
package com.brivimex.api.responders;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.Constants;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.stream.JsonGenerator;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketException;

/**
 * The CommandResponder object is passed into the "execute" calls and issues responses back down to the WebSocket.
 */
public class CommandResponder implements ICommandResponse
{
	
	private Session session = null;
	private CommandHub hub = null;
	/**
	 * Holds the pending fields for the next send(). Being a HashMap, its output order follows
	 * hashing rather than insertion, and adding an existing name overwrites the earlier value.
	 */
	Map<String,Object> fields = new HashMap<String, Object>();

	public CommandResponder(Session session,CommandHub commandHub)
	{
		this.session=session;
		hub = commandHub;
		HeadwayLogger.info(" WS Responder created for: "+session.getRemoteAddress());
	}
	
	@Override
	public void send()
	{
		try
		{
			Constants.pushBenchmark("CommandResponder.send.build");
			StringWriter responseWriter = new StringWriter();

			JsonGenerator jsonResponseGenerator = Json.createGenerator(responseWriter);
			jsonResponseGenerator = jsonResponseGenerator.writeStartObject();
			JsonObject viewJson = null;
			for (String s : fields.keySet()){
				if("viewmodel".equals(s)){
					// parse the view model so it is embedded as a JSON object rather than as a string
					Constants.pushBenchmark("CommandResponder.send.build.JsonReader");
					JsonReader reader = Json.createReader(new StringReader((String)fields.get(s)));
					try {
						// If parsing fails, the error is only logged, viewJson stays null and the
						// response goes out without a viewmodel.
						viewJson = reader.readObject();
					} catch (Exception e) {
						HeadwayLogger.info("Exception in Command Responder: "+e.getMessage());
					}
					Constants.popBenchmark("CommandResponder.send.build.JsonReader");
				}else{
					// Values are written through toString, so a number added with add(name, int)
					// arrives as a JSON string; for example 5 becomes "5".
					jsonResponseGenerator.write(s, fields.get(s).toString());
				}
			}
			if(viewJson!=null){
				jsonResponseGenerator.write("viewmodel", viewJson);
			}
			jsonResponseGenerator.writeEnd();
			jsonResponseGenerator.close();

			// The fields are cleared before the socket write below, so they are dropped even if
			// sending fails.
			fields.clear();

			// print the JSON string if the log-level is at debug or if forced
			String printJson = System.getProperty("s101.server.showjson", "false");
			// Lower-casing lets values such as TRUE match. A forced print logs at info level;
			// otherwise the copy is logged at debug.
			if(HeadwayLogger.isDebugEnabled() || "true".equals(printJson.toLowerCase()) ){
				Gson gson = new GsonBuilder().setPrettyPrinting().create();
				JsonParser jp = new JsonParser();
				JsonElement je = jp.parse(responseWriter.toString());
				if("true".equals(printJson.toLowerCase())){
					HeadwayLogger.info(gson.toJson(je));
				}else{
					HeadwayLogger.debug(gson.toJson(je));
				}
			}

			Constants.popBenchmark("CommandResponder.send.build");

			Constants.pushBenchmark("CommandResponder.send.string");
			// The whole object is sent as one text frame on this responder's own session.
			session.getRemote().sendString(responseWriter.toString());
			Constants.popBenchmark("CommandResponder.send.string");
		} catch (IOException e)
		{
			HeadwayLogger.error("Response not sent");
			HeadwayLogger.debug(e);
		} catch(WebSocketException e){
			HeadwayLogger.error("For msg: "+fields.toString()+" WebSocketException caught: "+e.getMessage());
			HeadwayLogger.error("No session open at address: "+session.getRemoteAddress());
		}
	}

	@Override
	public void broadcast(String str)
	{
		try
		{
			// With no hub, broadcast does nothing.
			if(hub!=null){
				hub.send(str);
			}
		} catch(WebSocketException e){
			HeadwayLogger.error(" WebSocketException caught: "+e.getMessage());
			HeadwayLogger.error("No session open at address: "+session.getRemoteAddress());
		}
	}

	@Override
	public void error(String str)
	{
		try
		{
			// Only IOException is handled here; a WebSocketException propagates to the caller.
			session.getRemote().sendString(str);
		} catch (IOException e)
		{
			HeadwayLogger.info(e.getMessage());
		}
	}

	@Override
	public void add(String name, int value)
	{
		fields.put(name, value);
	}
	
	@Override
	public void add(String name, String value)
	{
		fields.put(name, value);
	}

	@Override
	public void send(String jsonString)
	{
		try
		{
			// The string is sent as is, and any pending fields are left in place for the next
			// send().
			session.getRemote().sendString(jsonString);
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch(WebSocketException e){
			HeadwayLogger.error(" WebSocketException caught: "+e.getMessage());
			HeadwayLogger.error("No session open at address: "+session.getRemoteAddress());
		}
	}

	@Override
	public void broadcastUserMessage(String str){
		// This is a no-op when the responder was built without a hub.
		if(hub!=null){
			hub.broadcastUserMessage(str);
		}
	}
}
