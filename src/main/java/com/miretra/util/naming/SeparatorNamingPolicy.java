/*
 * Implements one naming scheme where a single separator character both splits text into parts and
 * joins parts back. Parsing drops empty parts, so format(parse(s)) can differ from s: with '.',
 * "a..b." parses to the parts "a" and "b" and formats back as "a.b". Depth is unlimited, and only
 * the root name refuses to be split.
 */
package com.miretra.util.naming;

import java.util.ArrayList;
import java.util.List;

/**
 * Names whose parts are joined by one separator character, e.g. "a.b.c" with '.'. Empty parts
 * (doubled or leading separators) are dropped when parsing.
 */
public class SeparatorNamingPolicy implements NamingPolicy {

	private final char separator;

	public SeparatorNamingPolicy(char separator) {
		this.separator = separator;
	}

	@Override
	public char getSeparator() {
		return separator;
	}

	@Override
	public EntityName parse(String name) {
		List<String> parts = new ArrayList<>();
		StringBuilder cur = new StringBuilder();
		// Walks the text once and collects the current part until a separator ends it. Trace with
		// '.' on ".a..b": the first '.' flushes nothing, 'a' is collected, the next '.' adds "a",
		// the following '.' again flushes nothing, then 'b' is collected.
		for (char c : name.toCharArray()) {
			if (c == separator) {
				if (cur.length() > 0)
					parts.add(cur.toString());
				// Resets the buffer even when it was empty, so consecutive separators never leave
				// a part behind.
				cur.setLength(0);
			} else
				cur.append(c);
		}
		// Text after the last separator ends no separator, so it is added here; a trailing
		// separator leaves nothing to add.
		if (cur.length() > 0)
			parts.add(cur.toString());
		return new EntityName(parts.toArray(new String[0]));
	}

	@Override
	public String format(EntityName name) {
		// Joins the parts with the separator. An empty name gives an empty string.
		return String.join(String.valueOf(separator), name.getParts());
	}

	@Override
	public NameSegments split(EntityName name) throws NameFormatException {
		// Only the root name is refused. Any other depth is split into its parts as they are.
		if (name.getDepth() == 0)
			throw new NameFormatException("The root name has no parts");
		return new NameSegments(name.getParts());
	}

	@Override
	public EntityName normalize(EntityName name) {
		return name;
	}

	@Override
	public EntityName getRootName() {
		// Returns a new instance each call; instances are equal to any other zero-part name.
		return new EntityName();
	}

	@Override
	public String getLabel() {
		return "Separated by '" + separator + "'";
	}

	@Override
	public String getDescription() {
		return "Names whose parts are separated by '" + separator + "'";
	}

	@Override
	public String getExample() {
		return "a" + separator + "b" + separator + "c";
	}

	@Override
	public int getMaxDepth() {
		// No depth limit applies to this scheme.
		return Integer.MAX_VALUE;
	}
}
