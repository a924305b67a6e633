/*
 * Stand-in for com.brix.jsrcparser, a Java source parser that cannot be had. Part of an adapter over
 * Eclipse JDT; see JSourceParser for the node ids and child layout.
 */
package com.brix.jsrcparser;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the syntax tree. Its children are tokens and nodes in source order: getChildAt counts
 * both, getChildNodeAt only the nodes.
 */
public class ASTNode {

	private final int typeId;

	private final ASTNode parent;

	private final Token firstToken;

	private final List<Object> children = new ArrayList<>();

	private final List<ASTNode> childNodes = new ArrayList<>();

	ASTNode(int typeId, ASTNode parent, Token firstToken) {
		this.typeId = typeId;
		this.parent = parent;
		this.firstToken = firstToken;
		if (parent != null) {
			parent.children.add(this);
			parent.childNodes.add(this);
		}
	}

	void addToken(Token token) {
		children.add(token);
	}

	public int getTypeId() {
		return typeId;
	}

	public ASTNode getParent() {
		return parent;
	}

	public Token getFirstToken() {
		return firstToken;
	}

	public Object getChildAt(int i) {
		return children.get(i);
	}

	public int getNumChildren() {
		return children.size();
	}

	public ASTNode getChildNodeAt(int i) {
		return childNodes.get(i);
	}

	public int getNumChildNodes() {
		return childNodes.size();
	}

	/**
	 * The text of the node's tokens and child nodes, joined without blanks: "java.util.List",
	 * "int[]".
	 */
	public String toLogicalString() {
		StringBuilder sb = new StringBuilder();
		for (Object child : children) {
			sb.append(child instanceof ASTNode ? ((ASTNode) child).toLogicalString() : child.toString());
		}
		return sb.toString();
	}

	public String toString() {
		return JSourceParser.nodeName(typeId);
	}
}
