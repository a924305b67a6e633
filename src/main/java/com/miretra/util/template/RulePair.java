/*
 * A forward pattern bound to a reverse pattern built from a second string. Construction throws
 * InvalidPairException unless their named variables pair up one to one.
 */
package com.miretra.util.template;

public class RulePair extends ReplaceablePattern {

	private final ReplaceablePattern reverse;
	
	public RulePair(String forward, String reverse, char sep) throws TemplateException {
		super(forward, sep);
		this.reverse = new ReplaceablePattern(reverse,sep);
		if(!bindTo(this.reverse)) throw new InvalidPairException(forward,reverse);
	}

	public ReplaceablePattern getForward() { return this; }
	
	public ReplaceablePattern getReverse() { return reverse; }
}
