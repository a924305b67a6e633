package com.miretra.util.template;

/**
 * Represents a variable template that provides replacements for variables e.g. 
 * 'xxx.{cls}' -> '{cls}.xxx'.
 *
 */
public class VariablePattern extends Template {

	private final Pattern patternOfNames;
	
	/**
	 * Constructor.
	 * @param from The pattern to match against. All variables must have names.
	 * @param to The pattern to output from. The variables must fit the 'from' template.
	 * @param sep The separator character to use.
	 * @throws TemplateException
	 */
	public VariablePattern(String from, String to, char sep) throws TemplateException {
		// The 'to' text becomes this template's tokens, while 'from' is parsed separately and used
		// for matching.
		super(to,sep,false);
		
		this.patternOfNames = new Pattern(from,sep,false);
		if(!resolveVariables()) {
			throw new UnmatchedPatternException(from,to);
		}
	}

	private boolean resolveVariables() {
		// first match the index variables (token type 7)
		Token t = head;
		while(t!=null) {
			if(t.type==7 && !bindIndex(t)) return false;
			t = t.next;
		}
		
		// then the named variables
		t = head;
		while(t!=null) {
			if(t.needsPair() && !bindNamed(t)) return false;
			t = t.next;
		}
		
		return true;
	}

	private boolean bindIndex(Token t) {
		// An index variable pairs with the 'from' token one before its position(), and only if
		// that token is not yet paired.
		Token pair = patternOfNames.tokenAt(t.position()-1);
		if(pair!=null && pair.pair==null) {
			pair.pair = t; t.pair = pair;
			return true;
		}else {
			return false;
		}		
	}
	
	private boolean bindNamed(Token t) {
		// pairs must be unique
		Token u = patternOfNames.head;
		while(u!=null) {
			// A named variable takes the first unpaired 'from' token of the same type.
			if( u.pair==null && u.type==t.type) {
				u.pair = t; t.pair = u;
				return true;
			}
			u = u.next;
		}
		return false;
	}

	public final Pattern getPattern() { return patternOfNames; }
	
	// token type 8 is a named variable
	@Override
	protected final void checkNode(Token t) throws TemplateException {
		// The default acceptVariable() accepts no names, so named variables fail here unless a
		// subclass overrides it.
		if(t.type==8 
				&& !acceptVariable(t.text())) throw new TemplateException("Unknown variable '"+t.text()+"'", String.valueOf(source));
	}

	/**
	 * Overrideable method determining whether the supplied name is acceptable as 
	 * a variable.
	 * The default implementation returns false.
	 * @param name The name to test.
	 * @return True if this name is acceptable, otherwise false.
	 */
	protected boolean acceptVariable(String name) { return false; }
	
	/**
	 * Returns an object representing the specified variable.
	 * The default implementation throws UnsupportedOperationException.
	 * This method will only be called on a variable which has already passed through
	 * <code>acceptVariable()</code>. 
	 * @param name The name of the variable to be resolved.
	 * @param input The context object passed to replace.
	 * @return The resolved variable.
	 */
	protected String variableFor(String name, Object input) {
		throw new UnsupportedOperationException(
			"He who overrides acceptNamedVariable() should also override this!");
	}
	
	public final CharSequence replace(CharSequence input) {
		return replace(input,null);
	}
	
	public final CharSequence replace(CharSequence input, Object context) {
				
		// Input that does not match is returned unchanged. Unpaired tokens are copied as text, and
		// a paired token with no matched segment writes "???".
		Matcher match = new Matcher(patternOfNames,input);
		if(match.isMatch()) {
			StringBuffer out = new StringBuffer();
			
			Token t = head;
			while(t!=null) {
				if(t.type==8) {
					out.append(variableFor(t.text(),context));
					
				}else if(t.pair==null) {
					out.append(t);
					
				}else {
					Matcher.Segment s = match.segmentFor(t.pair);
					if(s!=null) {
						out.append(s.text());
						
					}else {
						out.append("???");
					}
				}
				t = t.next;
			}
			
			return out.toString();
		}
		
		return input;
	}
}
