/*
 * Sends messages to the viewer over a ViewerSocket: each public method turns one request into a
 * JSON string and hands it to the socket's send. Fixed commands reuse prebuilt strings. Structured
 * commands are serialized by the toViewer command objects' own toJson, and responses and user
 * messages are built with javax.json. Node-based commands first reset every supplied node's
 * pattern from its own getPattern(node) result. Every method catches and prints an IOException
 * from send, so callers get no signal that a message failed.
 */
package com.brivimex.api.lsmCommands;

import com.miretra.foundation.hiView.json.Dependency;
import com.miretra.foundation.hiView.json.NodeJson;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.SeaviewContext;
import com.brivimex.api.lsmCommands.incoming.WhichIdeInUseCommand;
import com.brivimex.api.lsmCommands.toViewer.CommandRefresh;
import com.brivimex.api.lsmCommands.toViewer.CommandSetBackgroundColor;
import com.brivimex.api.lsmCommands.toViewer.CommandShowFat;
import com.brivimex.api.lsmCommands.toViewer.CommandShowItemNode;
import com.brivimex.api.lsmCommands.toViewer.CommandShowTangle;
import com.brivimex.api.lsmCommands.toViewer.CommandShowViolation;

import java.io.IOException;
import java.util.List;

import javax.json.Json;
import javax.json.JsonObjectBuilder;

import org.eclipse.jetty.websocket.api.Session;

public class CommandSender
{
	/**
	 * Set only by the constructor; every send and the isConnected check go through this one
	 * socket.
	 */
	private ViewerSocket	connection							= null;

	/**
	 * Each fixed command string is this prefix plus a name and a closing quote and brace, so
	 * backJson is exactly {"commandName":"back"}.
	 */
	private final String commandPrefix			= "{\"commandName\":\"";
	private final String responsePrefix			= "{\"cmdResponseFor\":\"";

	// Commands	
	private final String toggleShowSizeJson                 = commandPrefix + "toggleShowSize\"}";
	private final String toggleHierarchyJson                = commandPrefix + "toggleHierarchy\"}";
	private final String toggleDetailJson                   = commandPrefix + "toggleDetail\"}";
	private final String collapseToRootJson                 = commandPrefix + "collapseToRoot\"}";
	private final String backJson                           = commandPrefix + "back\"}";
	private final String nextJson                           = commandPrefix + "next\"}";
	private final String showHelpJson                       = commandPrefix + "showHelp\"}";
	private final String hideHelpJson                       = commandPrefix + "hideHelp\"}";
	private final String showLicenseActivationJson          = commandPrefix + "showLicenseActivation\"}";

	// Responses
	private final String whichIdeInUseResponseJson          = responsePrefix + "whichIdeInUse";
	private final String showSourceCodeResponseJson         = responsePrefix + "showSourceCode";

	public CommandSender( ViewerSocket connection )
	{
		this.connection = connection;
	}

	/**
	 * Delegates the check for the given Jetty session entirely to ViewerSocket.
	 */
	public boolean isConnected( Session session )
	{
		return connection.isConnected( session );
	}
	
	/**
	 * Sends the prebuilt toggleHierarchy string; this and the following parameterless send methods
	 * differ only in which fixed string they write.
	 */
	public void sendToggleHierarchy()
	{
		try
		{
			connection.send( toggleHierarchyJson );
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
	}
	
	public void sendToggleShowSize()
	{
		try
		{
			connection.send( toggleShowSizeJson );
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
	}

	public void sendToggleDetail()
	{
		try
		{
			connection.send( toggleDetailJson );
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
	}
	
	public void sendCollapseToRoot()
	{
		try
		{
			connection.send( collapseToRootJson );
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
	}
	
	public void sendBack()
	{
		try
		{
			connection.send( backJson );
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
	}
	
	public void sendNext()
	{
		try
		{
			connection.send( nextJson );
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
	}
	
	public void sendShowHelp()
	{
		try
		{
			connection.send( showHelpJson );
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
	}
	
	public void sendHideHelp()
	{
		try
		{
			connection.send( hideHelpJson );
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
	}
	

	public void sendShowLicenseActivation()
	{
		try
		{
			connection.send( showLicenseActivationJson );
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as the three-argument form with a null hierarchy.
	 */
	public void showViolation( List<NodeJson> nodes, List<Dependency> dependencies )
	{
		showViolation( nodes, dependencies, null );
	}	
		
	/**
	 * Patterns are reset before the command is built so the serialized nodes carry them; a null
	 * list skips the reset but is still passed to the command as null.
	 */
	public void showViolation( List<NodeJson> nodes, List<Dependency> dependencies, String hierarchy )
	{
		if( nodes != null )
		{
			for( NodeJson node : nodes )
			{
				// Stores back the value getPattern computes for this node, so the node's own
				// pattern holds it when serialized.
				node.setPattern( node.getPattern( node ) );
			}
		}

		if( dependencies != null )
		{
			// Both ends of each dependency get the same reset as the nodes, so the from and to
			// objects are serialized with their pattern set too.
			for( Dependency dependency : dependencies )
			{
				// from
				dependency.getFrom().setPattern( dependency.getFrom().getPattern( dependency.getFrom() ) );

				// to
				dependency.getTo().setPattern( dependency.getTo().getPattern( dependency.getTo() ) );
			}
		}

		CommandShowViolation commandShowViolation = new CommandShowViolation();
		commandShowViolation.getFqName().setNodes( nodes );
		commandShowViolation.getFqName().setDependencies( dependencies );
		commandShowViolation.setHierarchy( hierarchy );
		
		try
		{
			connection.send( commandShowViolation.toJson() );
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Single-node form: a null node skips the pattern reset and is still passed to the command.
	 */
	public void showItemNode( NodeJson node, String hierarchy )
	{
		if( node != null )
		{
			node.setPattern( node.getPattern( node ) );
		}

		CommandShowItemNode commandShowItemNode = new CommandShowItemNode();
		commandShowItemNode.getFqName().setNodes( node );
		commandShowItemNode.setHierarchy( hierarchy );
		
		try
		{
			connection.send( commandShowItemNode.toJson() );
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * isHardFresh becomes the command's hard field, so true is sent as "hard":true alongside the
	 * other fields Gson writes.
	 */
	public void sendRefresh( boolean isHardFresh )
	{
		CommandRefresh commandRefresh = new CommandRefresh();
		commandRefresh.setHard( isHardFresh );
		
		try
		{
			connection.send( commandRefresh.toJson() );
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
	}
	
	@Deprecated
	public void showTangle( List<NodeJson> nodes )
	{
		showTangle( nodes, null );
	}	
	
	@Deprecated
	public void showTangle( List<NodeJson> nodes, String hierarchy )
	{
		if( nodes != null )
		{
			for( NodeJson node : nodes )
			{
				node.setPattern( node.getPattern( node ) );
			}
		}

		CommandShowTangle commandShowTangle = new CommandShowTangle();
		commandShowTangle.getFqName().setNodes( nodes );
		commandShowTangle.setHierarchy( hierarchy );
		
		try
		{
			connection.send( commandShowTangle.toJson() );
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
		
	}
	
	@Deprecated
	public void showFat( String parentPattern, String hierarchy )
	{
		// Takes no node from the caller; it builds a new one named after the current project from
		// SeaviewContext.
		NodeJson node = new NodeJson( SeaviewContext.getInstance().getProject().getName() );
		// A null parentPattern leaves the new node's pattern as constructed; otherwise the pattern
		// is set and logged.
		if( parentPattern != null )
		{
			node.setPattern( parentPattern );
			HeadwayLogger.info( " Nodes: " + node.getPattern() );
		}

		CommandShowFat commandShowFat = new CommandShowFat();
		commandShowFat.setSingleNode( node );
		commandShowFat.setHierarchy( hierarchy );
		
		try
		{
			connection.send( commandShowFat.toJson() );
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Unlike the String overload, this uses the caller's node and resets its pattern in place, so
	 * the caller's object is changed.
	 */
	@Deprecated
	public void showFat( NodeJson parentNode, String hierarchy ) 
	{
		if( parentNode != null )
		{
			parentNode.setPattern( parentNode.getPattern( parentNode ) );
		}

		CommandShowFat commandShowFat = new CommandShowFat();
		commandShowFat.setSingleNode( parentNode );
		
		commandShowFat.setHierarchy( hierarchy );
		
		try
		{
			connection.send( commandShowFat.toJson() );
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
	}	
	
	/**
	 * Yields {"cmdResponseFor":"whichIdeInUse","ideId":...}. The key value is
	 * WhichIdeInUseCommand.COMMAND_NAME, so it matches the name CommandParser dispatches on.
	 * javax.json rejects a null value with NullPointerException, which this catch does not handle.
	 */
	public void sendWhichIdeInUseResponse( String ideId )
	{
		try
		{
			JsonObjectBuilder jsonBuilder = Json.createObjectBuilder();
			jsonBuilder.add( "cmdResponseFor", WhichIdeInUseCommand.COMMAND_NAME );
			jsonBuilder.add( "ideId", ideId );
			String response = jsonBuilder.build().toString();
			connection.send( response );
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same shape with a status field; the literal "showSourceCode" matches the case CommandParser
	 * uses for the incoming ShowSourceCode request.
	 */
	public void sendShowSourceCodeResponse( String status )
	{
		try
		{
			JsonObjectBuilder jsonBuilder = Json.createObjectBuilder();
			jsonBuilder.add( "cmdResponseFor", "showSourceCode" );
			jsonBuilder.add( "status", status );
			String response = jsonBuilder.build().toString();
			connection.send( response );
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * All three colors travel in one message; any left null are dropped from the JSON, since the
	 * command's Gson uses default settings that skip nulls.
	 */
	public void sendSetBackgroundColor( String bkgdColor, String bkgdColorForDialogs, String fgColor )
	{
		CommandSetBackgroundColor commandSetBackgroundColor = new CommandSetBackgroundColor();
		commandSetBackgroundColor.setBackgroundColor( bkgdColor );
		commandSetBackgroundColor.setBackgroundColorDialogs( bkgdColorForDialogs );
		commandSetBackgroundColor.setForegroundColor( fgColor );
		
		try
		{
			connection.send( commandSetBackgroundColor.toJson() );
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses a "kind" key instead of commandName or cmdResponseFor, giving
	 * {"kind":"userMessage","message":...} with the text sent as given.
	 */
	public void sendUserMessage( String previouslyInitializedUserMessage )
	{
		try
		{
			JsonObjectBuilder jsonBuilder = Json.createObjectBuilder();
			jsonBuilder.add( "kind", "userMessage");
			jsonBuilder.add( "message", previouslyInitializedUserMessage);			
			String response = jsonBuilder.build().toString();
			connection.send( response );
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}	
	}
}
