/*
 * Runs a regular-expression search over the view's tree for a find-by-expression command and
 * returns the matches as pretty-printed JSON. perform builds a RegexSearchTask from the command's
 * expression and case-sensitivity flag, attaches a listener and runs it. toResultJson then writes
 * a summary object with one entry per result, and writeNode resolves each entry. A missing
 * expression yields an error response and no search.
 */
package com.brivimex.api.viewhandler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.miretra.foundation.hiView.Node;
import com.miretra.foundation.layering.runtime.ProxyNode;
import com.miretra.logging.HeadwayLogger;
import com.brivimex.api.commands.FindByExpressionCommand;
import com.brivimex.api.commands.ServerCommand;
import com.brivimex.api.response.ErrorResponse;
import com.brivimex.api.response.JsonResponse;
import com.brivimex.api.responses.Response;
import com.brivimex.api.search.DefaultSearchListener;
import com.brivimex.api.search.RegexSearchTask;
import com.brivimex.api.search.SearchJob;

import java.io.StringWriter;
import java.util.Map;

import javax.json.Json;
import javax.json.stream.JsonGenerator;

public class FindByExpressionViewHandler extends AbstractViewHandler {
	/**
	 * handles compares against this with equals, so matching is exact and case-sensitive.
	 */
	public static String COMMAND_NAME = "find-by-expression";

	@Override
	public boolean handles(String commandName) {
		return COMMAND_NAME.equals(commandName);
	}

	@Override
	public Response perform(ServerCommand command, Map<String, String> settings, ViewContext currentView) {
		FindByExpressionCommand searchCommand = (FindByExpressionCommand) command;

		if (searchCommand.getExpression() != null) {
			String expression = searchCommand.getExpression();

			SearchJob<Node> searchTask = null;
			if (searchCommand.getSearchEngine() != null) {
				// a specific search engine is not supported yet, the regular
				// search engine below is used instead
				HeadwayLogger.warning("Search engine not yet supported: " + searchCommand.getSearchEngine());
			}

			// searchTask is still null here, so a RegexSearchTask is built; parseBoolean gives
			// true only for the text "true" in any letter case, and null or any other text gives a
			// case-insensitive search.
			if (searchTask == null)
				searchTask = new RegexSearchTask(currentView.getView().getTree(), expression, Boolean.parseBoolean(searchCommand.getCaseSensitive()));

			searchTask.setListener(new DefaultSearchListener());

			HeadwayLogger.info("Using search engine: " + searchTask.toString());
			// The results are read as soon as run returns.
			searchTask.run();

			// end
			return toResultJson(searchTask);
		} else {
			return new ErrorResponse("No expression to search for.");
		}

	}

	private JsonResponse toResultJson(SearchJob<Node> searchTask) {
		StringWriter result = new StringWriter();
		JsonGenerator json = Json.createGenerator(result);
		json.writeStartObject();
		json.write("expression", searchTask.getSearchText());
		json.write("caseSensitive", searchTask.isCaseSensitive());
		json.write("searchEngine", searchTask.getClass().getName());
		// resultsCount is the size of the result list, and the array below holds the same entries
		// in the same order.
		json.write("resultsCount", searchTask.getResults().size());
		json.writeStartArray("results");

		for (Node node : searchTask.getResults()) {
			writeNode(json, node);
		}

		json.writeEnd();
		// The first writeEnd closes the results array and the second closes the outer object.
		json.writeEnd();
		json.close();

		String raw = result.toString();

		// The compact generator output is parsed back into a Gson tree and re-serialized with
		// pretty printing for the response.
		JsonParser parser = new JsonParser();
		JsonElement e = parser.parse(raw);
		Gson gson = new GsonBuilder().setPrettyPrinting().create();

		return new JsonResponse(gson.toJson(e));
	}

	private void writeNode(JsonGenerator json, Node node) {
		// A proxy is replaced by its target so the real node's header, pattern and details are
		// written; a proxy whose target is null is written as itself.
		if (node instanceof ProxyNode) {
			Node target = ((ProxyNode) node).getTarget();
			if (target != null)
				node = target;
		}

		json.writeStartObject();
		node.writeJsonHeader(json);
		node.writeJsonPattern(json, "pattern");
		node.writeJsonDetails(json);
		json.writeEnd();
	}
}
