/*
 * Builds JSON messages for the viewer and sends them through the owning ViewerSocket. A message is
 * either a fixed string field, the toJson of a command object, or an object assembled with
 * JsonObjectBuilder. Every send catches IOException, prints it and returns normally, so callers
 * get no sign that delivery failed. The show methods reset the pattern on the caller's own
 * NodeJson objects before the command serialises them.
 */
package com.brivimex.api.lsmCommands;

import com.miretra.foundation.hiView.json.Dependency;
import com.miretra.foundation.hiView.json.NodeJson;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.AppFactory;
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

public class ViewerCommands {
	/**
	 * All sends and the session check go through this socket, so it must be set by the constructor
	 * before any method runs.
	 */
	private ViewerSocket parent = null;

	// command strings sent to the viewer
	private final String commandPrefix         = "{\"commandName\":\"";
	private final String responsePrefix         = "{\"cmdResponseFor\":\"";
	/**
	 * Each fixed command is a complete JSON object holding only its commandName, sent unchanged
	 * every time.
	 */
	private final String toggleShowSizeCommand = "{\"commandName\":\"toggleShowSize\"}";
	private final String toggleHierarchyCommand = "{\"commandName\":\"toggleHierarchy\"}";
	private final String toggleDetailCommand   = "{\"commandName\":\"toggleDetail\"}";
	private final String collapseToRootCommand = "{\"commandName\":\"collapseToRoot\"}";
	private final String backCommand           = "{\"commandName\":\"back\"}";
	private final String nextCommand           = "{\"commandName\":\"next\"}";
	private final String showHelpCommand       = "{\"commandName\":\"showHelp\"}";
	private final String hideHelpCommand       = "{\"commandName\":\"hideHelp\"}";
	private final String showLicenseActivationCommand       = "{\"commandName\":\"showLicenseActivation\"}";

	private final String whichIdeInUseResponse  = "{\"cmdResponseFor\":\"whichIdeInUse";
	private final String showSourceCodeResponse = "{\"cmdResponseFor\":\"showSourceCode";

	public ViewerCommands( ViewerSocket parent ) {
		this.parent = parent;
	}

    /**
     * Asks the socket whether it holds the given session.
     */
    public boolean isConnected( Session session ) {
        return parent.hasSession( session );
    }

	public void toggleHierarchy() {
		try {
			parent.send( toggleHierarchyCommand );
		} catch ( IOException e ) {
			e.printStackTrace();
		}
	}

	public void toggleShowSize() {
		try {
			parent.send( toggleShowSizeCommand );
		} catch ( IOException e ) {
			e.printStackTrace();
		}
	}

	public void toggleDetail() {
		try {
			parent.send( toggleDetailCommand );
		} catch ( IOException e ) {
			e.printStackTrace();
		}
	}

	public void collapseToRoot() {
		try {
			parent.send( collapseToRootCommand );
		} catch ( IOException e ) {
			e.printStackTrace();
		}
	}

	public void back() {
		try {
			parent.send( backCommand );
		} catch ( IOException e ) {
			e.printStackTrace();
		}
	}

	public void next() {
		try {
			parent.send( nextCommand );
		} catch ( IOException e ) {
			e.printStackTrace();
		}
	}

	public void showHelp() {
		try {
			parent.send( showHelpCommand );
		} catch ( IOException e ) {
			e.printStackTrace();
		}
	}

	public void hideHelp() {
		try {
			parent.send( hideHelpCommand );
		} catch ( IOException e ) {
			e.printStackTrace();
		}
	}

	public void showLicenseActivation() {
		try {
			parent.send( showLicenseActivationCommand );
		} catch ( IOException e ) {
			e.printStackTrace();
		}
	}

	public void showViolation( List<NodeJson> singleNode, List<Dependency> dependency ) {
		showViolation( singleNode, dependency, null );
	}

	/**
	 * Null node or dependency lists skip the pattern reset and are passed to the command as they
	 * are. The reset writes into the caller's objects, not into copies.
	 */
	public void showViolation( List<NodeJson> singleNode, List<Dependency> dependency, String hierarchy ) {
		if( singleNode != null ) {
			for( NodeJson node : singleNode ) {
				// re-establish the pattern of each node
				node.setPattern( node.getPattern( node ) );
			}
		}
		if( dependency != null ) {
			for( Dependency dep : dependency ) {
				// Both ends of each dependency get their pattern reset, since either may be shown.
				dep.getFrom().setPattern( dep.getFrom().getPattern( dep.getFrom()) );
				dep.getTo().setPattern( dep.getTo().getPattern( dep.getTo()) );
			}
		}

		CommandShowViolation command = new CommandShowViolation();
		command.getFqName().setNodes( singleNode );
		command.getFqName().setDependencies( dependency );
		command.setHierarchy( hierarchy );

		try {
			parent.send( command.toJson() );
		} catch ( IOException e ) {
			e.printStackTrace();
		}
	}

	/**
	 * A null node is still sent, inside a command whose node is null.
	 */
	public void showItemNode( NodeJson singleNode, String hierarchy ) {
		if( singleNode != null ) {
			// re-establish the pattern of the node
			singleNode.setPattern( singleNode.getPattern( singleNode ) );
		}
		CommandShowItemNode command = new CommandShowItemNode();
		command.getFqName().setNodes( singleNode );
		command.setHierarchy( hierarchy );

		try {
			parent.send( command.toJson() );
		} catch ( IOException e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes the hard flag straight to the refresh command.
	 */
	public void refresh( boolean isHard ) {
		CommandRefresh command = new CommandRefresh();
		command.setHard( isHard );

		try {
			parent.send( command.toJson() );
		} catch ( IOException e ) {
			e.printStackTrace();
		}
	}

	@Deprecated
	public void showTangle( List<NodeJson> singleNode ) {
		// The hierarchy is left null.
		showTangle( singleNode, (String) null );
	}


	@Deprecated
	public void showTangle( List<NodeJson> singleNode, String hierarchy ) {
		if( singleNode != null ) {
			for( NodeJson node : singleNode ) {
				node.setPattern( node.getPattern( node ) );
			}
		}

		CommandShowTangle commandShowTangle = new CommandShowTangle();
		commandShowTangle.getFqName().setNodes( singleNode );
		commandShowTangle.setHierarchy( hierarchy );

		try {
			parent.send( commandShowTangle.toJson() );
		} catch ( IOException e ) {
			e.printStackTrace();
		}
	}

	@Deprecated
	public void showFat( String pattern, String hierarchy ) {
		NodeJson node = new NodeJson( AppFactory.getInstance().getCurrentView().getRootId() );
		if( pattern != null ) {
			node.setPattern( pattern );
			HeadwayLogger.info( " Nodes: " + node.getPattern() );
		}

		CommandShowFat commandShowFat = new CommandShowFat();
		commandShowFat.setSingleNode( node );
		commandShowFat.setHierarchy( hierarchy );

		try {
			parent.send( commandShowFat.toJson() );
		} catch ( IOException e ) {
			e.printStackTrace();
		}
	}

	@Deprecated
	public void showFat( NodeJson singleNode, String hierarchy ) {
		if( singleNode != null ) {
			singleNode.setPattern( singleNode.getPattern( singleNode ) );
		}

		CommandShowFat commandShowFat = new CommandShowFat();
		commandShowFat.setSingleNode( singleNode );
		commandShowFat.setHierarchy( hierarchy );

		try {
			parent.send( commandShowFat.toJson() );
		} catch ( IOException e ) {
			e.printStackTrace();
		}
	}

    /**
     * javax.json rejects a null value with NullPointerException, which this catch does not handle,
     * so ide must be non-null.
     */
    public void respondWhichIde(String ide) {
    	try {
    		JsonObjectBuilder builder = Json.createObjectBuilder();
    		builder.add("cmdResponseFor","whichIdeInUse");
    		builder.add("ideId",ide);
        	parent.send( builder.build().toString() );
        } catch ( IOException e ) {
            e.printStackTrace();
        }
    }

    public void respondSourceCode(String status) {
    	try {
    		JsonObjectBuilder builder = Json.createObjectBuilder();
    		builder.add("cmdResponseFor","showSourceCode");
    		// As in respondWhichIde, a null status throws NullPointerException out of this method.
    		builder.add("status",status);
        	parent.send( builder.build().toString() );
        } catch ( IOException e ) {
            e.printStackTrace();
        }
    }

    public void setBackgroundColor(String background,String dialogBackground,String foreground) {
    	// The three colours go into one command, so the viewer receives them in a single message.
    	CommandSetBackgroundColor color = new CommandSetBackgroundColor();
    	color.setBackgroundColor(background);
    	color.setBackgroundColorDialogs(dialogBackground);
    	color.setForegroundColor(foreground);

        try {
        	String msg = color.toJson();
        	parent.send(msg);
        } catch ( IOException e ) {
            e.printStackTrace();
        }

    }

    public void sendUserMessage(String text) {
      	try {
    		JsonObjectBuilder builder = Json.createObjectBuilder();
    		// Marked by a "kind" key rather than commandName or cmdResponseFor, and the text must
    		// be non-null.
    		builder.add("kind","userMessage");
    		builder.add("message",text);
        	parent.send( builder.build().toString() );
        } catch ( IOException e ) {
            e.printStackTrace();
        }
    }

}
