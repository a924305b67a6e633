package com.miretra.lang.cli.parser;

import com.miretra.lang.cli.classpath.ParserModel;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.filters.Filter;
import com.miretra.util.filters.Listener;

abstract public class ParserFactory {
	
	/**
	 * Make a factory. Result determined by system property
	 * "com.brivimex.parser_factory_class_name"
	 * 
	 * @return A <code>ParserFactory</code>, or null if it could not be created.
	 */
	static public ParserFactory create() {
		// The class comes from the system property, with the default used when it is missing or
		// empty. It needs a public no-arg constructor, and any failure is logged with null
		// returned.
		ParserFactory f = null;
		try {
			String s = System.getProperty(
					"com.brivimex.parser_factory_class_name");
			if (null == s || 0 == s.length()) {
				s = "com.miretra.assemblies.seaview.cli.NBBJNIFactory";
			}				
			Class < ? > c = Class.forName(s);
			f = (ParserFactory) c.newInstance();
		} catch (Exception e) {
			HeadwayLogger.logStackTrace(e);
		}
		return f;
	}

	/**
	 * Set the Parser Model.
	 * @param parserModel the parser model
	 */
	public void setParserModel(ParserModel parserModel) {
		this.parserModel = parserModel;
	}
	protected ParserModel parserModel = null;
	
	/**
	 * Parsing is enabled and logging is off until set otherwise.
	 */
	protected boolean enabled = true;
	
	/**
	 * Enable the parser?
	 * @param enabled 	<code>true</code> 	if parser is enabled.
	 * 					<code>false</code>	if parser is disabled.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	protected boolean verbose = false;
	
	/**
	 * Enable the parser log?
	 * @param verbose True if the parser log is enabled.
	 */
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}
	
	protected Filter filter = null;

	/**
	 * @param filter The filter.
	 */
	public void setFilter(Filter filter) {
		this.filter = filter;
	}
	
	protected Listener listener = null;

	/**
	 * @param listener The listener.
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	abstract public NBuilder newBuilder();

}
