/*
 * Describes how one naming scheme turns names to and from text, splits them into parts and
 * describes itself for display. SeparatorNamingPolicy is one implementation.
 */
package com.miretra.util.naming;

/**
 * How the names of a model's items are written: parsed from text, split into parts, and formatted.
 */
public interface NamingPolicy {

	char getSeparator();

	EntityName parse(String name);

	String format(EntityName name);

	NameSegments split(EntityName name) throws NameFormatException;

	EntityName normalize(EntityName name);

	EntityName getRootName();

	String getLabel();

	String getDescription();

	String getExample();

	/** The most parts a name may have. */
	int getMaxDepth();
}
