/*
 * Supplies a new CliParser bound to the given NNodeRetriever.
 */
package com.miretra.lang.cli.parser;

/**
 * Makes the parser (over the native .NET reader) that reports to a node retriever.
 */
public interface CliParserFactory {

	CliParser createParser(NNodeRetriever retriever);
}
