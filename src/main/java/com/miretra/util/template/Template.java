/*
 * Parses a template text into a doubly linked chain of tokens and gives each token a type. Parsing
 * takes two passes. The first cuts the text into tokens with measure. The second sets each type
 * from the token's character and its neighbours, then lets a subclass inspect the token through
 * checkNode. A wildcard bounded on both sides by a separator or a template edge gets a different
 * type from one touching other characters. The accessors then walk the chain by part number or by
 * wildcard number.
 */
package com.miretra.util.template;

/**
 * A separator-delimited wildcard template, parsed into a chain of tokens.
 * <ul>
 * <li><code>?</code> matches one character (between separators: one whole element),
 * <code>*</code> any run of characters within an element (between separators: any number of
 * whole elements)
 * <li><code>{n}</code> refers to the n-th wildcard of a matched name (from 1),
 * <code>{name}</code> is a named variable
 * <li>an initial <code>!</code> negates the template where negation is allowed
 * </ul>
 * Subclasses check each token in {@link #checkNode(Token)}.
 */
public class Template {

	/** A literal run of characters. */
	static final int LITERAL = 1;
	/** A single separator. */
	static final int SEPARATOR = 2;
	/** A <code>?</code> standing alone between separators. */
	static final int FIRST_SEPARATOR = 3;
	/** A <code>*</code> standing alone between separators. */
	static final int LAST_SEPARATOR = 4;
	/** A <code>?</code> next to other characters. */
	static final int ROOT = 5;
	/** A <code>*</code> next to other characters. */
	static final int STAR = 6;
	/** An index variable <code>{n}</code>. */
	static final int INDEX = 7;
	/** A named variable <code>{name}</code>. */
	static final int NAMED = 8;

	/** The template text without a leading negation mark. */
	protected char[] source;
	/**
	 * The separator char. TemplateString passes '\0', so its text is split only at wildcards and
	 * braces.
	 */
	protected final char separator;
	protected boolean negated;
	/**
	 * First token of the chain, or null for an empty template built through the protected
	 * constructor.
	 */
	protected Token head;

	public Template(String template, char separator, boolean allowNegation) throws TemplateException {
		this.separator = separator;
		parse(template, allowNegation);
	}

	/** For texts known to be well formed: a malformed one is an IllegalArgumentException. */
	protected Template(String template, char separator) {
		this.separator = separator;
		// An empty text is accepted only here, giving an empty source and no tokens; parse itself
		// refuses it.
		if ("".equals(template)) {
			this.source = new char[0];
			return;
		}
		try {
			parse(template, false);
		} catch (TemplateException e) {
			// Wrapped as unchecked, so callers of this constructor need not handle
			// TemplateException.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	private void parse(String template, boolean allowNegation) throws TemplateException {
		if (template == null || template.length() == 0)
			throw new TemplateException("Template cannot be null or empty", template);
		// The length must be above one, so a lone '!' stays a literal template. For example, '!a'
		// gives source 'a' with negated true.
		if (template.length() > 1 && template.charAt(0) == '!') {
			if (!allowNegation)
				throw new TemplateException("Negation is not allowed here", template);
			this.source = template.substring(1).toCharArray();
			this.negated = true;
		} else {
			this.source = template.toCharArray();
			this.negated = false;
		}
		Token first = null, last = null;
		int start = 0, index = 0;
		while (start < source.length) {
			// index counts tokens from 0 in chain order, and Token.position returns it for every
			// token that is not an index variable.
			Token t = new Token(start, measure(start), index++);
			if (first == null)
				first = t;
			else
				last.next = t;
			t.previous = last;
			last = t;
			start += t.length;
		}
		this.head = first;
		// Types are set in a second pass because typeOf looks at the next token, which the first
		// pass has not yet built. checkNode sees t typed while t.next is still untyped.
		for (Token t = head; t != null; t = t.next) {
			t.type = typeOf(t);
			checkNode(t);
		}
	}

	private boolean isSpecial(char c) {
		return c == separator || c == '?' || c == '*' || c == '{';
	}

	private int measure(int start) throws TemplateException {
		char c = source[start];
		// A brace token runs to the first '}', whatever lies between, so it is always at least
		// three characters long. For example, '{ab}' gives length 4.
		if (c == '{') {
			for (int i = start + 1; i < source.length; i++)
				if (source[i] == '}') {
					if (i == start + 1)
						throw new TemplateException("Illegal use of {}", String.valueOf(source));
					return i - start + 1;
				}
			throw new TemplateException("Open bracket '{' but no close bracket '}'", String.valueOf(source));
		}
		// A separator, '?' or '*' is always a one-character token.
		if (isSpecial(c))
			return 1;
		// A literal run stops before the next special character or at the end.
		int i = start + 1;
		while (i < source.length && !isSpecial(source[i]))
			i++;
		return i - start;
	}

	private boolean atSeparator(Token t) {
		// A missing neighbour counts as a separator, so the template's edges bound an element.
		return t == null || source[t.start] == separator;
	}

	private int typeOf(Token t) {
		char c = source[t.start];
		if (c == separator)
			return SEPARATOR;
		boolean alone = atSeparator(t.previous) && atSeparator(t.next);
		if (c == '?')
			return alone ? FIRST_SEPARATOR : ROOT;
		if (c == '*')
			return alone ? LAST_SEPARATOR : STAR;
		// A digit right after '{' makes an index variable: '{2}' is INDEX and '{x}' is NAMED.
		// Index start + 1 always exists because of measure.
		if (c == '{')
			return Character.isDigit(source[t.start + 1]) ? INDEX : NAMED;
		return LITERAL;
	}

	/** Checks a token as it is parsed; the default accepts all. */
	protected void checkNode(Token t) throws TemplateException {
	}

	/** The number of tokens. */
	public int size() {
		int n = 0;
		for (Token t = head; t != null; t = t.next)
			n++;
		return n;
	}

	/** The wildcard (<code>?</code> or <code>*</code>) with the given index from 0, or null. */
	Token tokenAt(int wildcardIndex) {
		// Counts only wildcard tokens. For example, in '?/x*' index 0 is the '?' and index 1 is
		// the '*'.
		int n = 0;
		for (Token t = head; t != null; t = t.next)
			if (t.needsPair() && n++ == wildcardIndex)
				return t;
		return null;
	}

	private Token part(int i) {
		Token t = head;
		// Walks i steps from head; a chain that is too short gives IndexOutOfBoundsException.
		while (t != null && i-- > 0)
			t = t.next;
		if (t == null)
			throw new IndexOutOfBoundsException("No part " + i);
		return t;
	}

	/** The number of parts (tokens). */
	public int getPartCount() {
		return size();
	}

	/** True when the i-th part is a variable. */
	public boolean isVariable(int i) {
		return part(i).isMarker();
	}

	/** The name of the variable that is the i-th part. */
	public String getVariableName(int i) {
		return part(i).text();
	}

	/** The text of the i-th part as written. */
	public String getPartText(int i) {
		return part(i).toString();
	}

	public boolean isNegated() {
		return negated;
	}

	@Override
	public String toString() {
		// The negation mark is put back, so parsing the result with negation allowed gives the
		// same template.
		return (negated ? "!" : "") + String.valueOf(source);
	}

	/**
	 * One token: a literal run, a separator, a wildcard or a variable. A wildcard of an output
	 * template is paired with the wildcard of the input template whose text it takes.
	 */
	public class Token {

		/**
		 * start and length index into source; the token keeps no copy of its text.
		 */
		final int start;
		final int length;
		final int index;
		int type;
		Token previous;
		Token next;
		/**
		 * Never set in this class; it stays null until something outside pairs the token.
		 */
		Token pair;

		Token(int start, int length, int index) {
			this.start = start;
			this.length = length;
			this.index = index;
		}

		/** True for a variable, <code>{n}</code> or <code>{name}</code>. */
		public boolean isMarker() {
			return type == INDEX || type == NAMED;
		}

		/** True for a wildcard, which takes its text from a wildcard of the matched template. */
		public boolean needsPair() {
			return type == FIRST_SEPARATOR || type == LAST_SEPARATOR || type == ROOT || type == STAR;
		}

		/** The name of a variable (without braces), else the token's text. */
		public String text() {
			// For example, '{name}' gives 'name' and '{2}' gives '2'.
			return isMarker() ? String.valueOf(source, start + 1, length - 2) : toString();
		}

		/** For an index variable its number, else the token's place in the chain (from 0). */
		public int position() {
			// For example, '{3}' gives 3; any other token gives its place in the chain, counted
			// from 0.
			return type == INDEX ? Integer.parseInt(text()) : index;
		}

		char charAt(int i) {
			return source[start + i];
		}

		String label() {
			return "'" + this + "' (type " + type + ")";
		}

		@Override
		public String toString() {
			return String.valueOf(source, start, length);
		}
	}
}
