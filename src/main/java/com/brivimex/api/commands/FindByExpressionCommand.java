/*
 * Command "find-by-expression" with three string parameters, all null unless the JSON supplies
 * them.
 */
package com.brivimex.api.commands;

public class FindByExpressionCommand extends ServerCommand {

	public static final String COMMAND_NAME = "find-by-expression";

	public FindByExpressionCommand() {
		super(COMMAND_NAME);
	}

	protected String expression = null;
	/**
	 * Held as text rather than a boolean, so the code reading it has to interpret the value
	 * itself.
	 */
	protected String caseSensitive = null;
	protected String searchEngine = null;

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(String caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public String getSearchEngine() {
		return searchEngine;
	}

	public void setSearchEngine(String searchEngine) {
		this.searchEngine = searchEngine;
	}

}
