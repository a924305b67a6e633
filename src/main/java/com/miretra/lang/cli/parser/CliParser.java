/*
 * Receives callbacks from the native assembly reader and turns them into graph nodes and edges
 * through the NNodeRetriever passed in. getClassList with a map runs first and collects class
 * names into that map. Parsing then fires classDefined or classVisited, which set clsNode for the
 * interface, base and field callbacks that follow, and methodVisited, which sets methNode for the
 * parameter, call, field-reference and exception callbacks after it. Each callback builds a
 * throwaway key node, asks the retriever for the graph node and links nodes with an integer edge
 * type.
 */
package com.miretra.lang.cli.parser;

import com.miretra.foundation.graph.GraphNode;
import com.miretra.lang.cli.Check;
import com.miretra.lang.cli.ClassRef;
import com.miretra.lang.cli.classpath.Assembly;
import com.miretra.util.collections.LookupSet;

import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class CliParser {
	
	public abstract void init(String appDir);
	
	public abstract void releaseAssemblyLoader(String appDir);

	public abstract void parseItCpp(String s);
	
	public abstract void getClassList(String s, String assemblyClassMapKey);
	
	/**
	 * Stores the map in assemblyClassMapKey before the abstract overload runs, so addClassName has
	 * somewhere to put names; a null map fails the check at once. The text "addClassName" passed
	 * on is the name of the method below.
	 */
	public void getClassList(String s, Map classMap) {
		Check.isTrue(null != classMap);
		assemblyClassMapKey = classMap;
		getClassList(s, "addClassName");
	}
	
	private Map assemblyClassMapKey;
	
	/**
	 * The map is keyed by the parsed ClassRef, which is also stored as the value; a duplicate name
	 * keeps the first entry and the second argument is unused.
	 */
	public void addClassName(String name, String o) {
		ClassRef ref = ClassRef.parse(name);
		if(!assemblyClassMapKey.containsKey(ref)){
			assemblyClassMapKey.put(ref, ref);
		}
	}

	public CliParser(NNodeRetriever nodeRetriever) {
		this.nodeRetriever = nodeRetriever;
	}

	/** Visitor callback methods */

	public void assemblyVisited(String s, String assembly) {
		// The assembly set here is stamped on every class defined until the next assemblyVisited.
		this.currentAssembly = Assembly.forName(assemblyName(s));
	}

	private Assembly currentAssembly;

	private String assemblyName(String s) {
		// Only the text before the first comma is kept, e.g. "Lib, Culture=neutral" gives "Lib";
		// text with no comma gives null.
		int comma = s.indexOf(",");
		String name = null;
		if(comma > -1){
			name = s.substring(0, comma);
		}
		return name;
	}

	public void moduleVisited(String s, String assembly) {
	}

	public void message(String s, String assembly) {
	}

	public void classDefined(String s, String assembly) {
		ClassNode clsNode = new ClassNode(ClassRef.parse(s));
		ClassRef.NameTable.declared(clsNode.getClassRef());
		// Asking with b true marks the node as defined and skips the class filter. The flags and
		// assembly are then set on the node's stored data, which may be an instance already in the
		// graph rather than the new key; the second argument is read as flag text by toBCI.
		// Nothing is set when the retriever returns null.
		this.clsNode = this.nodeRetriever.retrieveNode(clsNode, true);
		if (this.clsNode == null)
			return;
			((ClassNode)this.clsNode.data).setModifiers(toBCI(assembly));
			((ClassNode)this.clsNode.data).setAssembly(currentAssembly);
	}
	
	public void classExternalReference(String s, String assembly){
		ClassNode clsNode = new ClassNode(ClassRef.parse(s));
		// The class is only a reference (b false), so the filter may keep it out; the assembly is
		// set on the new key, which is stored only if the graph has no node yet.
		clsNode.setAssembly(Assembly.forName(assembly));
		this.nodeRetriever.retrieveNode(clsNode, false);
	}

	/**
	 * Turns flag text into java.lang.reflect.Modifier bits by substring tests; text without
	 * "Public;" counts as private. Example: "Public;Abstract;" gives PUBLIC | ABSTRACT = 1 | 1024
	 * = 1025.
	 */
	private int toBCI(String s) {
		int i =0;
		if(s.contains("Public;")) i |= Modifier.PUBLIC;
		else i |= Modifier.PRIVATE;
		
		if(s.contains("Interface;")) i |= Modifier.INTERFACE;
		if(s.contains("Abstract;")) i |= Modifier.ABSTRACT;
		if(s.contains("Final;")) i |= Modifier.FINAL;
		if(s.contains("Static;")) i |= Modifier.STATIC;
		
		return i;
	}

	public void classVisited(String s, String assembly) {
		ClassNode clsNode = new ClassNode(ClassRef.parse(s));
		// Makes the class current without touching its flags, for the classImplementsInterface and
		// classExtendsBase calls that follow.
		this.clsNode = this.nodeRetriever.retrieveNode(clsNode, true);		
	}

	public void classImplementsInterface(String s, String assembly) {
		ClassNode clsNode = new ClassNode(ClassRef.parse(s));
		GraphNode toNode = this.nodeRetriever.retrieveNode(clsNode, false);
		// Interfaces use edge type 2 and bases type 1; NNodeRetriever.findTarget walks exactly
		// these two types.
		this.nodeRetriever.link(this.clsNode, toNode, 2);
	}

	public void classExtendsBase(String s, String assembly) {
		ClassNode clsNode = new ClassNode(ClassRef.parse(s));
		GraphNode toNode = this.nodeRetriever.retrieveNode(clsNode, false);
		this.nodeRetriever.link(this.clsNode, toNode, 1);
	}
	
	public void classContainsField(String name, String h) {		
		FieldNode fld = new FieldNode(name);
		fld.setModifiers(toBCI(h));
		GraphNode node = this.nodeRetriever.retrieveNode(fld, true);
		ClassNode clsNode = new ClassNode(fld.getClassRef());
		GraphNode clsHnode = this.nodeRetriever.retrieveNode(clsNode, false);
		// The field node is created as defined and linked to its owner class with type 512.
		this.nodeRetriever.link(node, clsHnode, 512);
		
		// A field adds to its owner's usageCount at most once, through visitedMembers, and only
		// when its name has no "$" and the owner node exists.
		if (node != null && this.visitedMembers.find(fld) == null) {
			String fieldName = fld.key.getName();
			// Ignore compiler-generated fields
			if(-1 == fieldName.indexOf("$")) {
				if (clsHnode != null) {
					((ClassNode) (clsHnode).data).usageCount++;
					this.visitedMembers.add(fld);
				}
			}
		}
		// Type arguments parsed from the field name become type-4 references from the field node.
		addReferences(node, fld.getTypeArguments());
	}

	public void fieldVisited(String s, String assembly) {
	}

	public void propertyVisited(String s, String assembly) {
	}

	public void methodVisited(String name, String h) {
		MethodNode meth = new MethodNode(name);
		this.methNode = this.nodeRetriever.retrieveNode(meth, true);
		if (this.methNode != null) {
			// The metrics come from the attribute text h: NI, CC, SL and EL values plus the SRC
			// file; complexity and maxComplexity both get the CC value.
			int paramCount = paramCount(h);
			int complexity = complexity(h);

			int startLine = this.startLine(h);
			int endLine = this.endLine(h);
			String sourceFile = sourceFile(h);
			
			this.methNode.setSource(sourceFile);
			if(this.methNode.data instanceof MethodNode){
				((MethodNode)this.methNode.data).setModifiers(toBCI(h));
				((MethodNode)this.methNode.data).complexity = complexity;
				((MethodNode)this.methNode.data).maxComplexity = complexity;
				((MethodNode)this.methNode.data).startLine = startLine;
				((MethodNode)this.methNode.data).endLine = endLine;
				((MethodNode)this.methNode.data).paramCount = paramCount;
				((MethodNode)this.methNode.data).sourceFile = sourceFile;
			}
			// Compiler-generated methods are not counted
			if(this.visitedMembers.find(meth) == null && -1 == meth.key.getName().indexOf("$")) {
				// Counting mirrors classContainsField, once per method and only for names without
				// "$", and paramTotal also grows by the NI value.
				ClassNode clsNode = new ClassNode(meth.getClassRef());
				GraphNode clsHnode = this.nodeRetriever.retrieveNode(clsNode, false);
				if(clsHnode != null){
					((ClassNode) (clsHnode).data).usageCount++;	
					((ClassNode) (clsHnode).data).paramTotal += paramCount;	
					this.visitedMembers.add(meth);
				}
			}
			// Links the method to the class reached through its descriptor with type 16; any
			// exception on the way is swallowed and leaves the method without that edge.
			try{
				ClassRef owner = meth.getOwner().getDescriptor().getClassRef();
				ClassNode clsNode = new ClassNode(owner);
				GraphNode clsHnode = this.nodeRetriever.retrieveNode(clsNode, false);
				this.nodeRetriever.link(this.methNode, clsHnode, 16);
			}catch(Exception e){}
		}
	}
	
	/**
	 * Takes the text after "SRC:" and drops its last character, e.g. "CC:3;SRC:a.cs;" gives
	 * "a.cs". No marker, two markers, nothing after it or any exception gives null.
	 */
	private String sourceFile(String s){
		String sourceFile = null; 
		try{
			if(null != s){
				String[] tokens = s.split("SRC:");
				if(null != tokens && 2 == tokens.length && null != tokens[1] && tokens[1].length() > 0){
					sourceFile = tokens[1].substring(0, tokens[1].length()-1);
				}
			}
		}catch(Exception e){}
		return sourceFile;
	}

	/**
	 * Format: "SL:%d;"
	 * @param s
	 * @return 0 (default) or value (if present and parsed successfully)
	 */
	private int startLine(String s){
		return parseAttribute("SL:", s);
	}
	/**
	 * Format: "EL:%d;"
	 * @param s
	 * @return 0 (default) or value (if present and parsed successfully)
	 */
	private int endLine(String s) {
		return parseAttribute("EL:", s);
	}

	/**
	 * Format: "NI:%d;"
	 * @param s
	 * @return 0 (default) or value (if present and parsed successfully)
	 */
	private int paramCount(String s) {
		return parseAttribute("NI:", s);
	}
	
	/**
	 * Format: "CC:%d;"
	 * @param s
	 * @return 0 (default) or value (if present and parsed successfully)
	 */
	private int complexity(String s){
		return parseAttribute("CC:", s);
	}
			
	/**
	 * Reads the text between attr and the next ";". When attr is missing, indexOf is -1 so pos0 is
	 * attr.length() - 1, the test fails and 0 is returned. Example: "NI:2;CC:5;" with "CC:" finds
	 * index 5, so pos0 is 8, pos1 is 9 and the value is 5. An empty value gives 0, non-digits
	 * throw NumberFormatException, and s must not be null.
	 */
	private int parseAttribute(String attr, String s) {
		int count = 0;
		final int pos0 = s.indexOf(attr) + attr.length();
		if(pos0 >= attr.length()){
			final int pos1 = s.indexOf(";", pos0);
			if(pos1 > pos0){
				count = Integer.parseInt(s.substring(pos0, pos1));
			}	
		}
		
	    return count;
	}

	public void methodHasParam(String s, String assembly) {

		ClassNode clsNode = new ClassNode(ClassRef.parse(s));
		GraphNode toNode = this.nodeRetriever.retrieveNode(clsNode, false);
		// Each parameter type is a type-32 edge from the current method.
		this.nodeRetriever.link(this.methNode, toNode, 32);
	}

	public void methodCalls(String s, String assembly) {
			MethodNode meth = new MethodNode(s);
			GraphNode toNode = this.nodeRetriever.retrieveNode(meth, false);
			// Calls are type 256. The text between the first '<' and first '>' of the second
			// argument is split on commas and added as type-4 references; with no '>' nothing is
			// added.
			this.nodeRetriever.link(this.methNode, toNode, 256);
			if(assembly != null){
				int pos0 = assembly.indexOf('<') + 1;
				int pos1 = assembly.indexOf('>');
				if(pos0 != -1 && pos1!= -1){
					addReferences(this.methNode, Arrays.asList(assembly.substring(pos0, pos1).split(",")));
				}
			}
	}

	public void methodReferencesField(String s, String assembly) {
			FieldNode field = new FieldNode(s);
			GraphNode toNode = this.nodeRetriever.retrieveNode(field, false);
			// Field references use type 128, the same type exceptionHandlers uses for caught
			// exception classes.
			this.nodeRetriever.link(this.methNode, toNode, 128);
			addReferences(this.methNode, field.getTypeArguments());
	}
	
    public void  exceptionHandlers(String exception, String method) {
        ClassNode  cls  = new ClassNode(ClassRef.parse(exception));
        GraphNode cls_node = nodeRetriever.retrieveNode(cls, false);
        this.nodeRetriever.link(this.methNode, cls_node, 128);
    }

	private void addReferences(GraphNode fromNode, List<String> typeArguments) {
		for (String argument : typeArguments) {
			// Each type-argument string is converted by ClassRef.fromTypeName, retrieved as a
			// reference node and linked with type 4.
			ClassNode classNode = new ClassNode(ClassRef.fromTypeName(argument));
			GraphNode toNode = this.nodeRetriever.retrieveNode(classNode, false);
			this.nodeRetriever.link(fromNode, toNode, 4);
		}
	}

	private GraphNode methNode;

	private GraphNode clsNode;
	
	private NNodeRetriever nodeRetriever;
	
	/**
	 * Members already counted toward an owner's usageCount and paramTotal.
	 */
	private LookupSet visitedMembers = new LookupSet();
}
