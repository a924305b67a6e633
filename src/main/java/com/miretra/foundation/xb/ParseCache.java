/*
 * Tracks, across successive builds of one base, which sources were already parsed and which nodes
 * each one gave. A build calls register for each source it meets and asks needsParse before
 * parsing it. It records each node with addNode, calls release when done with a source, and ends
 * with complete. Since keys are compared with equals, a file whose modification time changed
 * counts as a new source.
 */
package com.miretra.foundation.xb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Remembers which source files a build parsed and the nodes it made from each, so that the next
 * build of the same base parses only what changed. Sources are matched by equals (a
 * {@link SourceDescriptor} compares its file and modification time).
 */
public class ParseCache {

	/** Logs each file parsed; set with -Dparsecache.verbose=true. */
	public static boolean verbose = Boolean.getBoolean("parsecache.verbose");

	/**
	 * Extensions in the order they were first added, with no duplicates.
	 */
	private final List<String> extensions = new ArrayList<String>();
	/**
	 * Nodes per source, in the order each source was first recorded; this map is what needsParse
	 * looks up and what complete prunes.
	 */
	private final Map<Object, List<Object>> parsed = new LinkedHashMap<Object, List<Object>>();
	/**
	 * Sources met by the build now running; it is emptied by complete.
	 */
	private final Set<Object> registered = new HashSet<Object>();
	private final Set<Object> pending = new HashSet<Object>();

	/**
	 * Adds a file extension (such as ".class") to those the cache keeps.
	 */
	public void addExtension(String extension) {
		if (!this.extensions.contains(extension)) {
			this.extensions.add(extension);
		}
	}

	/**
	 * Notes that the current build met the source.
	 */
	public void register(Object source) {
		this.registered.add(source);
		this.pending.add(source);
	}

	/**
	 * False when an earlier build already parsed this very source (same name, same modification).
	 */
	public boolean needsParse(Object source) {
		// A source needs parsing until addNode has recorded at least one node for it; registering
		// it alone does not change the answer.
		return !this.parsed.containsKey(source);
	}

	/**
	 * Records a node made from the source.
	 */
	public void addNode(Object source, Object node) {
		// The node list is created on the first node of a source, so a source that gave no nodes
		// never gets an entry.
		List<Object> nodes = this.parsed.get(source);
		if (nodes == null) {
			nodes = new ArrayList<Object>();
			this.parsed.put(source, nodes);
		}
		nodes.add(node);
	}

	/**
	 * The build is done with the source.
	 */
	public void release(Object source) {
		this.pending.remove(source);
	}

	/**
	 * Ends a build: sources that the build no longer met are forgotten, with their nodes.
	 */
	public void complete() {
		// Drops every entry the build did not register. Example: build 1 parsed A with
		// modification time 100; in build 2 the file changed, so A@200 is registered and parsed,
		// while A@100 is not registered and is removed here with its nodes.
		this.parsed.keySet().retainAll(this.registered);
		this.registered.clear();
		this.pending.clear();
	}
}
