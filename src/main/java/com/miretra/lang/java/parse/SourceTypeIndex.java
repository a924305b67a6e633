/*
 * Parses one Java source stream and indexes the types it declares, with their methods,
 * constructors and imported names, plus line numbers and preceding doc comments. indexNode walks
 * the syntax tree depth first. openType pushes a TypeNode by making it current, using its outer
 * link as the stack, and indexNode pops it after the subtree, so members attach to the innermost
 * enclosing type. Top-level types go in types and nested ones in their parent's members. Every
 * opened type is also keyed by its binary TypeName for findType.
 */
package com.miretra.lang.java.parse;

import com.brix.jsrcparser.ASTNode;
import com.brix.jsrcparser.JSourceParser;
import com.brix.jsrcparser.Token;
import com.miretra.lang.java.TypeName;
import com.miretra.util.MemberSignature;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SourceTypeIndex {
	
	private final List types = new ArrayList();
	
	private TypeNode currentType = null;
	
	private String packageName = null;
	
	private Map typesByName = new HashMap();
	
	/**
	 * All indexing happens here. The stream is closed afterwards even when parsing throws, and
	 * errors from close are ignored.
	 */
	public SourceTypeIndex(InputStream source) {
		try {
			indexNode(JSourceParser.parse(source));
		} finally {
			try {
				source.close();
				
			} catch (Exception e) {
			}
		}
	}
	
	private void indexNode(ASTNode node) {
		
		boolean inNewType = false;
		
		switch (node.getTypeId()) {

			case 1:
				this.packageName = 
					node.getChildNodeAt(0).toLogicalString();
				break;
				
			///// a class
			case 4:
			case 7:
				openType(node, false, false);
				inNewType = true;
				break;
				
			////// an interface
			case 10:
			case 11:
				openType(node, true, false);
				inNewType = true;
				break;
				
			///// an initializer or anonymous class
			case 6:
				
				// A block whose parent node has type 5 is taken as an initializer, and its members
				// stay with the current type.
				if (node.getParent().getTypeId() == 5) {
						
					inNewType = false;
				} else {
				
					//// anonymous => create new type and open it
					
					openType(node, false, true);
					inNewType = true;
				}
				
				break;
				
			///// a constructor
			case 23:
				// Constructors pass no type node, so addMemberEntry fills the return type slot
				// with the enclosing type's name.
				addMemberEntry(node, null, currentType.name, node.getChildNodeAt(0), node.getFirstToken().beginLine);
				
				break;
				
			///// a method
			case 19:
				ASTNode 
					tNode = node.getChildNodeAt(0),
					mdLeadNode = node.getChildNodeAt(1);
				
				// The method name is the first token of the declarator child, and the parameter
				// list is the declarator's first child node.
				Token mdNameToken = (Token) mdLeadNode.getChildAt(0);
				
				addMemberEntry(node, tNode, mdNameToken.toString(), mdLeadNode.getChildNodeAt(0), node.getFirstToken().beginLine);
				
				break;
				
				
			case 14:
				addImportEntries(node);
				break;
				
			
		}
		
		for(int i = 0; i < node.getNumChildNodes(); i++) {
			indexNode(node.getChildNodeAt(i));
		}
		
		// Restores the enclosing type once the whole subtree is indexed, so later sibling members
		// attach to it again.
		if (inNewType && currentType != null) {
			currentType = currentType.outer;
		}
	}
	
	private String findDocComment(ASTNode node) {
		
		String docComment = null;
		
		if (node.getFirstToken() != null) {
		
			Token specialToken = node.getFirstToken().specialToken;
			
			// Follows the specialToken chain from the node's first token and keeps the first token
			// of kind 3 or 4; returns null when there is none.
			while (specialToken != null && docComment == null) {
				
				switch (specialToken.kind) {
				
					case 3:
					case 4:
						docComment = specialToken.toString();
						break;
				}
				
				specialToken = specialToken.specialToken;
			}
		}
		return docComment;
	}
	
	private void openType(ASTNode node, boolean interfaceType, boolean isAnonymous) {
		
		String newTypeName;
				
		if (!isAnonymous) {
			newTypeName = node.getChildNodeAt(0).getChildAt(1).toString();
		} else { 
			
			TypeNode
				parentType = currentType;
			
			// Anonymous types are numbered per enclosing type: the first in Outer is named "1" and
			// the second "2", giving binary names Outer$1 and Outer$2.
			parentType.anonymousCount++;
			
			
			newTypeName = String.valueOf(parentType.anonymousCount);
		}
		
		///
		/// a type named "." is not a real type; skip it
		///
		if (newTypeName.equals(".")){
			return;
		}
		
		String 
			comment = findDocComment(node);
		
		TypeNode 
			newType = new TypeNode(interfaceType, newTypeName, currentType, node.getFirstToken().beginLine, comment);
		
		if(	currentType != null ) {
			currentType.members.add(newType);
		} else {
			types.add(newType);
		}
		
		currentType = newType;
		// A later type with the same binary name replaces the earlier one in this map, though both
		// stay in the tree.
		typesByName.put(newType.toTypeName(), newType);
		
		
	}
	
	private void addImportEntries(ASTNode node) {
		String packageName  = node.getChildNodeAt(0).toLogicalString();
		
		// Child 0 holds the package part, so names are read from child 1 on, and each is paired
		// with that package in a MemberSignature.
		for(int i = 1; i < node.getNumChildNodes(); i++) {
			String memberName = node.getChildNodeAt(i).getChildNodeAt(0).getChildAt(0).toString();
			MemberSignature importedMember = new MemberSignature(memberName, packageName);
			currentType.members.add(new MemberNode(importedMember, node.getFirstToken().beginLine, node, findDocComment(node)));
		}
	}
	
	private void addMemberEntry(ASTNode defaultNode, ASTNode typeNode, String declarationName, ASTNode paramsNode, int line) {
		String returnTypeName = (typeNode == null) ? declarationName : typeNode.toLogicalString();
		int
			paramsCount = paramsNode.getNumChildNodes();
		
		String[] 
			paramTypes = new String[paramsCount];
		
		for (int i = 0; i < paramsCount; i++){
		
			// Parameter types are kept as written in the source, for example "String" rather than
			// a qualified name; findMember's suffix match relies on this.
			paramTypes[i] = paramsNode.getChildNodeAt(i).getChildNodeAt(0).toLogicalString();
			
		}
		
		MemberSignature methodMember = new MemberSignature(declarationName, returnTypeName, paramTypes);
		currentType.members.add(new MemberNode(methodMember, line, defaultNode, findDocComment(defaultNode)));
	}
	

	public class TypeNode {
		
		public final boolean
			isInterface;
		
		public final TypeNode
			outer;
		
		public final String
			name;
		
		public final int 
			line;
		
		public final List
			members = new ArrayList();
		
		/**
		 * Incremented by openType for each anonymous type opened directly inside this type, and
		 * used as that type's name.
		 */
		public int
			anonymousCount = 0;
		
		public final String
			comment;
		
		
		TypeNode(boolean interfaceType, String name, TypeNode outer, int line, String comment) {
			this.isInterface = interfaceType;
			this.name = name;
			this.outer = outer;
			this.line = line;
			this.comment = comment;
	
		}
		
		public String toString() {
			return ((isInterface) ? "interface " : "class ") + name;
		}
		
		/**
		 * Prefixes each enclosing type's name with '$', then the package with '/' separators:
		 * package a.b with Outer and Inner gives "a/b/Outer$Inner". packageName is read at call
		 * time, so a type opened before the package node is named without it.
		 */
		public TypeName toTypeName() {
			StringBuffer 
				buffer = new StringBuffer();
			
			buffer.append(name);
			
			TypeNode 
				currentContainer = outer;
			
			while(currentContainer != null) {

				buffer.insert(0, "$");
				buffer.insert(0, currentContainer.name);
				
				currentContainer = currentContainer.outer;
			}
			
			if (packageName != null) { 
				buffer.insert(0, '/');
				buffer.insert(0, packageName.replace('.', '/'));
			}
			
			return TypeName.of(buffer.toString());
		}
		
		/**
		 * Entries that are not MemberNode, such as nested types, are skipped. Fields match on name
		 * alone. Methods must match name, parameter count and each parameter type, where the other
		 * type must be this member's text or end with it after a '.' or '$', so "java.lang.String"
		 * matches a declared "String" but "java.util.HashMap" does not match "Map". Returns the
		 * first match, or null.
		 */
		public MemberNode findMember(MemberSignature otherSignature) {
		
			if (otherSignature == null){
				return null;
			}
			
			MemberNode 
				memberNode;
			
			MemberSignature
				memberSignature;
			
			Iterator 
				itr = members.iterator();
			
			Object 
				entry;
			
			while(itr.hasNext()) {
				
				entry = itr.next();
				
				if (!(entry instanceof MemberNode)){
					continue;
				}
				
				memberNode = (MemberNode) entry;
				memberSignature = memberNode.member;
				
				if(otherSignature.isField() && memberSignature.isField()) {
					if (otherSignature.getName().equals(memberSignature.getName())){
						return memberNode;
					}
					
				} else if(otherSignature.isMethod() && memberSignature.isMethod()) {
				
					if (otherSignature.getName().equals(memberSignature.getName()) &&
							otherSignature.getParameterCount() == memberSignature.getParameterCount()) {
						
						boolean
							foundMismatch = false;
						
						String
							type0,
							type1;
						
						// With zero parameters the loop does nothing, so the method matches on its
						// name alone; otherwise the loop stops at the first mismatch.
						for (int i = 0; i < memberSignature.getParameterCount(); i++){
							
							type0 = memberSignature.getParameterType(i);
							
							type1 = otherSignature.getParameterType(i);
							
							if(!(type1.equals(type0) || type1.endsWith("." + type0) || type1.endsWith("$" + type0))){
								foundMismatch = true;
								break;
							}
						}
						
						if(!foundMismatch){
							return memberNode;
						}
						
					}
				}
			}
			
			return null;
		}
	}
	
	public class MemberNode {
		
		public MemberSignature member;
		
		public int line;
		
		public ASTNode node;
		
		public String comment;
		
		MemberNode(MemberSignature member, int line, ASTNode node, String comment) {
			this.member = member;
			this.line = line;
			this.node = node;
			this.comment = comment;
		}
		
		public String toString() {
			return member.toString() + "-" + node.getFirstToken().specialToken;
		}
	}
	
	
	/**
	 * Looks up by the binary name that toTypeName builds, such as a/b/Outer$1 for an anonymous
	 * type; an unknown name gives null.
	 */
	public TypeNode findType(TypeName name){
		return (TypeNode) typesByName.get(name);
	}
	
}
