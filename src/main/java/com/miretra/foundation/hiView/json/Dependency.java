/*
 * Holds one directed edge between two nodes, each with a display label. When a label is null, the
 * four-argument constructor fills it from that node's toString, or leaves it null if the node is
 * null too. The setters change nodes and labels separately, so a later setFrom does not refresh
 * displayfrom.
 */
package com.miretra.foundation.hiView.json;

public class Dependency {
	protected	NodeJson 	from;
	
	protected	NodeJson 	to;	
	
	protected	String	displayfrom;
	
	protected	String	displayto;
	
	public Dependency(NodeJson from, 
			NodeJson to	){
		this(from, null, to, null);		
	}
	
	public Dependency(NodeJson from, 
					  String displayFrom, 
					  NodeJson to,
					  String displayTo	){
		this.from = from;
		this.displayfrom = displayFrom != null ? displayFrom : from != null ? from.toString() : null;
		this.to = to;
		this.displayto = displayTo != null ? displayTo : to != null ? to.toString() : null;		
	}

	public NodeJson getFrom() {
		return from;
	}

	public void setFrom(NodeJson from) {
		this.from = from;
	}

	public NodeJson getTo() {
		return to;
	}

	public void setTo(NodeJson to) {
		this.to = to;
	}

	public String getDisplayfrom() {
		return displayfrom;
	}

	public void setDisplayfrom(String displayfrom) {
		this.displayfrom = displayfrom;
	}

	public String getDisplayto() {
		return displayto;
	}

	public void setDisplayto(String displayto) {
		this.displayto = displayto;
	}
	
	
}
