/*
 * A pattern whose named variables can be paired with the same-named variables of a second pattern.
 * Its output is rendered by putting the text captured for those variables in their place.
 */
package com.miretra.util.template;

public class ReplaceablePattern extends Pattern {

	public ReplaceablePattern(String pattern, char separator) throws TemplateException {
		super(pattern, separator);
	}
	
	// token type 7 is an index variable, 8 a named variable
	@Override
	protected void checkNode(Token t) throws TemplateException {
		// This replaces the inherited check, so only index-variable tokens are rejected and named
		// variables are accepted.
		if(t.type==7) throw new TemplateException(
			"Cannot use index variables in input rules",String.valueOf(source));
	}

	public int getSize() { return super.size(); }
	
	public int countVariables() {
		int i=0;
		Token t = head;
		while(t!=null) {
			if(t.type==8) i++;
			t = t.next;
		}
		return i;
	}
	
	/**
	 * Succeeds only when both sides hold the same number of named variables and every name here is
	 * found in the other. Links are set both ways as each pair is found, so a failure part way
	 * leaves the earlier links in place.
	 */
	public boolean bindTo(ReplaceablePattern other) {
		if(other==null || countVariables()!=other.countVariables()) return false;
		Token t = head;
		while(t!=null) {
			if(t.type==8) {
				Token u = other.findVariable(t.text());
				if(u==null) return false;
				t.pair = u; u.pair = t;
			}
			t = t.next;
		}
		return true;
	}
	
	private Token findVariable(String name) {
		Token t = head;
		while(t!=null) {
			if(t.type==8 && name.equals(t.text())) return t;
			t = t.next;
		}
		return null;
	}
	
	public String render(Bindings b) {
		StringBuffer output = new StringBuffer();
		Token t = head;
		while(t!=null) {
			CharSequence replacement = null;
			if(t.type==8) {
				Matcher.Segment s = b.lookup(t.text());
				if(s!=null) replacement = s.text();
			}
			// A token with no captured text is appended as itself, through its string form.
			output.append(replacement!=null ? replacement : t);
			t = t.next;
		}
		return output.toString();
	}
}
