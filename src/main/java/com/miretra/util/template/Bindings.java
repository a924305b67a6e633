/*
 * Matches a name against a pattern with a Matcher that treats named variables as star wildcards,
 * then answers which text each name captured.
 */
package com.miretra.util.template;

/**
 * The result of matching a name against a {@link ReplaceablePattern}: the text each named
 * variable took (a variable matches like <code>*</code>).
 */
public class Bindings {

	private final ReplaceablePattern pattern;
	private final Matcher match;

	public Bindings(ReplaceablePattern pattern, CharSequence name) {
		this.pattern = pattern;
		this.match = new Matcher(pattern, name) {
			@Override
			protected int typeOf(Template.Token token) {
				// Only NAMED is remapped; every other token type matches as usual.
				return token.type == Template.NAMED ? Template.STAR : token.type;
			}
		};
	}

	public boolean matches() {
		return match.isMatch();
	}

	/** The text matched by the named variable, or null. */
	public Matcher.Segment lookup(String name) {
		// When a name appears twice, the first token with that name wins.
		for (Template.Token t = pattern.head; t != null; t = t.next)
			if (t.type == Template.NAMED && name.equals(t.text()))
				return match.segmentFor(t);
		return null;
	}

	/** True when both matched and every named variable here took the same text in the other. */
	public boolean matches(Bindings other) {
		if (!matches() || !other.matches())
			return false;
		// Only this pattern's variables are compared. So a.matches(b) can be true while
		// b.matches(a) is false, when b has variables that a lacks.
		for (Template.Token t = pattern.head; t != null; t = t.next) {
			if (t.type != Template.NAMED)
				continue;
			Matcher.Segment mine = lookup(t.text());
			Matcher.Segment theirs = other.lookup(t.text());
			if (mine == null || theirs == null || !mine.text().toString().equals(theirs.text().toString()))
				return false;
		}
		return true;
	}
}
