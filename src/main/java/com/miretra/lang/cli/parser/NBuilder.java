/*
 * Holds the settings of one build and starts it: buildModel constructs a ParserContext, which does
 * all parsing in its constructor, and returns its model. resolveNode finds or creates the class
 * node enclosing a member or nested class, and NNodeRetriever.cleanup calls it for every node.
 */
package com.miretra.lang.cli.parser;

import com.miretra.foundation.graph.GraphNode;
import com.miretra.foundation.xb.ModelBuilder;
import com.miretra.foundation.xb.ModelData;
import com.miretra.lang.cli.Check;
import com.miretra.lang.cli.ClassRef;
import com.miretra.lang.cli.classpath.ParserModel;
import com.miretra.util.filters.Filter;
import com.miretra.util.filters.Listener;
import com.miretra.util.progress.ProgressMonitor;

public class NBuilder implements ModelBuilder {
	
	public NBuilder(	ParserModel parserModel, boolean includeTypes, 
						boolean includeFields, Filter filter, Listener listener,
						CliParserFactory parserFactory) {
		Check.isTrue(null != parserFactory, "parser factory not configured");
		this.parserModel = parserModel;
		this.includeTypes = includeTypes;
		this.includeFields = includeFields;
		// An empty filter or listener is stored as null, so later code only has to test for null.
		this.filter = filter == null || filter.size() == 0 ? null : filter;
		this.listener = listener == null || listener.size() == 0 ? null : listener;
		
		this.parserFactory = parserFactory;
	}
	
	public ParserModel getParserModel() {
		return parserModel;
	}

	/**
	 * @return true if the fields is to be included.
	 */
	public boolean isFieldsIncluded() {
		return this.includeFields ;
	}
	
	/**
	 * @return true if the types are to be included.
	 */
	public boolean isTypesIncluded() {
		return this.includeTypes;
	}
	
	@Override
	public boolean isCompilerFiltered() {
		// Compiler filtering is on exactly when types are not included.
		return !isTypesIncluded();
	}
	
	/**
	 * Should fields be retrieved?
	 */
	private final boolean includeFields;
	/**
	 * Should types be retrieved?
	 */
	private final boolean includeTypes;
	
	private final ParserModel parserModel;
	
	@Override
	public boolean isEnabled() {
		return true;
	}
	
	@Override
	public boolean isDisabled() {
		return false;
	}
	
	@Override
	public String toString() {
		return "NBaseBuilder [" + parserModel + "]";
	}
	
	public Filter getFilter() {
		return filter;
	}
	private final Filter filter;

	private final Listener listener;

	@Override
	public ModelData buildModel(ModelData MD_notNeeded, ProgressMonitor monitor) {
		// The incoming ModelData is ignored; each call parses everything again.
		return new ParserContext(this, monitor).model;
	}

	static public GraphNode getNode(    GraphNode m) {

		return resolveNode(m, false);
	}

	/**
	 * Find/make enclosing class node.
	 * 
	 * For nodes like Foo.Bar.someMethod, will return Foo.Bar.
	 * 
	 * @param node
	 * @return enclosing class node
	 */

	static GraphNode resolveNode(GraphNode node, boolean b) {
		// A member resolves to its owner class, a nested class to its outer class, and a top-level
		// class to null. With b true a missing enclosing class is added, given state 1 when its
		// ClassRef is not defined, and resolved in turn, so Foo.Bar.someMethod creates Foo.Bar and
		// then Foo. With b false a missing class gives null.
		GraphNode enclosing = null;
		NodeKey enclshJclass = (NodeKey) node.data;

		ClassRef enclshJClassName;
		if (enclshJclass instanceof MemberNode) {
			enclshJClassName = enclshJclass.getClassRef();
		} else if (enclshJclass.getClassRef().isNested()) {
			enclshJClassName = enclshJclass.getClassRef().getOuter();
		} else {
			enclshJClassName = null;
		}

		if (enclshJClassName != null) {

			enclosing = node.graph.find(enclshJClassName);

			if (enclosing == null && b) {

				ClassNode cnew = new ClassNode(enclshJClassName);
				
				if(!enclshJClassName.isDefined()){
					cnew.setState((byte) 1);
				}

				enclosing = node.graph.add(cnew);
				resolveNode(enclosing, true);
			}
		}
		return enclosing;
	}

	public CliParserFactory getParserFactory() {
		return this.parserFactory;
	}
	private final CliParserFactory parserFactory;
}
