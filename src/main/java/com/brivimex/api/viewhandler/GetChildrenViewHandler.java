/*
 * Answers a get-children command with a pretty-printed JSON tree rooted at one node. perform takes
 * the tree root for the id "root", or otherwise parses the id as a long and looks the node up.
 * toJson3 then writes that node recursively down to the requested depth and reformats the text
 * with Gson. An id with no matching node returns an error response.
 */
package com.brivimex.api.viewhandler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.miretra.foundation.hiView.Node;
import com.miretra.foundation.layering.runtime.ProxyNode;
import com.miretra.logging.HeadwayLogger;
import com.brivimex.api.commands.GetChildrenCommand;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.response.ErrorResponse;
import com.brivimex.api.response.JsonResponse;
import com.brivimex.api.responses.Response;

import java.io.StringWriter;
import java.util.Map;

import javax.json.Json;
import javax.json.stream.JsonGenerator;

/**
 * <p>
 * Writes a node and its children down to a given depth as JSON.
 *
 */
public class GetChildrenViewHandler extends AbstractViewHandler {

    public static String COMMAND_NAME = "get-children";

    @Override
    public boolean handles(String commandName) {
        return COMMAND_NAME.equals(commandName);
    }

    @Override
    public Response perform(ServerCommand command, Map<String, String> settings, ViewContext currentView) {

        GetChildrenCommand c = (GetChildrenCommand) command;

        // getId and getDepth must be non-null; a non-numeric id or depth makes parseLong or
        // parseInt throw NumberFormatException, which is not caught here.
        if (c.getId().equals("root")) {
            Node node = currentView.getView().getTree().getRoot();
            return toJson3(node, Integer.parseInt(c.getDepth()));

        } else {
            long id = Long.parseLong(c.getId());
            // A null lookup becomes an error response, and no tree is written.
            Node node = currentView.getView().getTree().findById(id, false);
            if (node != null) {
            	return toJson3(node, Integer.parseInt(c.getDepth()));
            } else {
                HeadwayLogger.info(" No node found for id: " + c.getId());
                return new ErrorResponse("No node found.");
            }

        }
    }

    private JsonResponse toJson3(Node node, int depth) {
        StringWriter result = new StringWriter();
        JsonGenerator json = Json.createGenerator(result);
        // The node is written at level 0, so a depth of 0 returns the node alone with no children
        // array.
        writeNode(json, node, 0, depth);
        json.close();
        String raw = result.toString();
        JsonParser parser = new JsonParser();
        JsonElement e = parser.parse(raw);
        // The compact generator output is parsed back with Gson and re-serialized with
        // indentation.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return new JsonResponse(gson.toJson(e));
    }

    // a maxLevel of -1 writes all levels
    private void writeNode(JsonGenerator json, Node node, int currentLevel, int maxLevel) {
        // A proxy is replaced by its non-null target, so both the fields and the children come
        // from the real node.
        if (node instanceof ProxyNode) {
            Node target = ((ProxyNode) node).getTarget();
            if (target != null) {
                node = target;
            }
        }
        json.writeStartObject();
        node.writeJsonHeader(json);
        node.writeJsonPattern(json, "pattern");
        node.writeJsonDetails(json);
        // Example: maxLevel 1 writes the node with a children array whose entries have no children
        // array; a level below the max, or -1, opens the array even when it stays empty, and any
        // other negative value behaves like 0.
        if (currentLevel < maxLevel || maxLevel == -1) {
            json.writeStartArray("children");
            for (Node child : node.getChildren()) {
                writeNode(json, child, currentLevel + 1, maxLevel);
            }
            json.writeEnd(); // end of children
        }
        json.writeEnd(); // end of node
    }

}
