/*
 * Finds or creates graph nodes for the keys CliParser builds, decides which classes the filter
 * keeps out, and cleans the graph after parsing. State 0 marks a defined node and state 1 a
 * referenced one. cleanup must run after all parsing: it adds enclosing classes, then removes "$"
 * members and replaceable external members, handing their incoming edges to another node.
 */
package com.miretra.lang.cli.parser;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.GraphEdge;
import com.miretra.foundation.graph.GraphNode;
import com.miretra.lang.cli.ClassRef;
import com.miretra.lang.cli.MemberRef;
import com.miretra.util.filters.Filter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NNodeRetriever {
	
	public NNodeRetriever(ParserContext context) {
		this.context = context;
		this.graph = context.graph;
		filter = context.builder.getFilter();

		// The two caches exist only when a filter is set, and isFiltered reads them only then.
		inclass0 = filter == null ? null : new HashSet();
		inclass1 = filter == null ? null : new HashSet();
	}

	public boolean isLite() {
		return false;
	}
	
	/**
	 * Tests whether the given class is subject to the filter.
	 */
	@SuppressWarnings("unchecked")
	public final boolean isFiltered(ClassRef name) {
		
		// Classes listed by getClassList are never filtered, and when fields are excluded every
		// other class is; otherwise each matchesFilter result is cached by name in inclass0 or
		// inclass1.
		if (this.context.classMap.containsKey(name)) {
			return false;
		}
		
		if(!this.context.builder.isFieldsIncluded()){
			return true;
		}
		if (filter == null) {
			return false;
		}
		if (inclass1.contains(name)) {
			return false;
		}
		if (inclass0.contains(name)) {
			return true;
		}
		boolean b = matchesFilter(name);
		if (b) {
			inclass0.add(name);
		} else {
			inclass1.add(name);
		}
		return b;
	}

	final boolean matchesFilter(ClassRef name) {
		
		// Names or scope names containing "<PrivateImplementationDetails>" always match, even with
		// no filter; other names are tested with '/' replaced by '.'.
		if (null != name &&
				(name.getName().contains("<PrivateImplementationDetails>") || null != name.getScope() 
					&& null != name.getScope().getName() && name.getScope().getName().contains("<PrivateImplementationDetails>"))) {
			return true; 
		}
		
		return filter == null ? false : filter.matches(name.toString().replace('/','.'));
	}

	protected GraphNode retrieveNode(NodeKey jClass, boolean b) {
		GraphNode node;
		// With b true the key is a definition and skips isFiltered, though a new node matching the
		// filter still gives null. For an existing node its stored data replaces the key, so state
		// changes land on the graph's instance, and defining a node first seen as a reference
		// moves it from 1 to 0.
		if (b || !isFiltered(jClass.getClassRef())) {
			node = this.graph.find(jClass.asBase().getKey());
			if (node == null) {
				if(matchesFilter(jClass.getClassRef())) return null;
				node = this.graph.add(jClass.asBase());
				if(!b){
					jClass.asBase().setState((byte) 1);
				}
			} else {
				jClass = (NodeKey) node.data;
			}
			if(b){
				jClass.asBase().setState((byte) 0);
			}
		} else {
			node = null;
		}
		return node;
	}

	protected void link(GraphNode fromNode, GraphNode toNode, int edgeType) {
		com.miretra.foundation.xb.ModelData.link(fromNode, toNode, edgeType);
	}
	
	protected void cleanup(){
		
		// Nodes are copied to a list because resolveNode adds class nodes during the loop.
		List hnodeList = new ArrayList(this.graph.nodes());
		Iterator i = hnodeList.iterator();
		while (i.hasNext()) {
			GraphNode h = (GraphNode) i.next();
			NBuilder.resolveNode(h, true);
		}
		
		removeCompilerNodes();
		removeUnusedNodes();
	}

	private void removeCompilerNodes() {
		int dollar = "$".charAt(0);
		
		List hnodeList = new ArrayList(this.graph.nodes());
		for (Iterator i = hnodeList.iterator(); i.hasNext();) {
			GraphNode h = (GraphNode) i.next();
			if (!(h.data instanceof MemberNode)){
				continue;
			}

			MemberNode node = (MemberNode) h.data;
			String nodeName = node.key.getName();
			if (nodeName.indexOf(dollar) == -1) {
				continue;
			}
			// Fields with "$" are dropped outright. For a method, its callers are relinked to each
			// target of its outgoing edges first, e.g. m calling a$1 calling x gets an edge m to x
			// with the type m used for a$1.
			if (node instanceof FieldNode) {
				h.remove();
				continue;
			}
			
			EdgeIterator edges = h.edges(Edge.OUT);
			while (edges.hasNext()) {
				GraphEdge modelEdge = (GraphEdge) edges.next();
				linkAll(h, modelEdge.to);
			}
			h.remove();
		}
	}

	private void removeUnusedNodes() {

		List hnodeList = new ArrayList(this.graph.nodes());
		for (Iterator i = hnodeList.iterator(); i.hasNext();) {
			GraphNode h = (GraphNode) i.next();
			if (!(h.data instanceof MemberNode)) continue;			
			
			MemberNode howner = (MemberNode) h.data;
			// Only external members whose owner class is in the graph and neither external nor
			// excluded are handled; such a member is removed even when findTarget finds nothing.
			if(!howner.isExternal()){
				continue;
			}
			GraphNode ownerNode = this.graph.find(howner.getClassRef());
			if (ownerNode == null || isIgnorable(ownerNode)) {
				continue;
			}
			GraphNode hImpl = findTarget(ownerNode, howner.key);
			if (hImpl != null) {
				linkAll(h, hImpl);
			}
			h.remove();
		}
	}

	/**
	 * Depth-first over base (type 1) and interface (type 2) edges, returning the first
	 * non-external member with the same member ref on a supertype.
	 */
	private GraphNode findTarget(GraphNode h, MemberRef member) {
		for (EdgeIterator i = h.edges(Edge.OUT); i.hasNext();) {
			GraphEdge e = (GraphEdge) i.next();
			if (e.isType(1) || e.isType(2)) {
				GraphNode hSupport = e.to;
				ClassNode cls = (ClassNode) hSupport.data;
				MemberRef supportMember = new MemberRef(cls.getClassRef(), member);
				GraphNode hImpl = this.graph.find(supportMember);
				if (hImpl != null && !((MemberNode) hImpl.data).isExternal()) {
					return hImpl;
				}
				GraphNode atdepth = findTarget(hSupport, member);
				if (atdepth != null) {
					return atdepth;
				}
			}
		}
		return null;
	}
	
	private boolean isIgnorable(GraphNode hClass) {
		com.miretra.foundation.xb.Base cls = (com.miretra.foundation.xb.Base) hClass.data;
		return cls.isExternal() || cls.isExcluded();
	}
	
	
	/**
	 * Copies each incoming edge of hOld onto hNew with the same type; hOld itself is removed by
	 * the caller.
	 */
	private void linkAll(GraphNode hOld, GraphNode hNew) {
		EdgeIterator in = hOld.edges(Edge.IN);
		while(in.hasNext()) {
			GraphEdge e = (GraphEdge) in.next();
			link(e.from, hNew, e.getType());
		}
	}

	protected final ParserContext context;

	/** Build model root. */
	protected final Graph graph;

	private final Filter filter;

	/** (Names matched by filter.) */
	private final Set inclass0;

	/** (Names not matched by filter.) */
	private final Set inclass1;
}
