/*
 * Builds a dependency graph of units on the context's shared CollabGraph. buildGraph first prunes
 * marked nested units by moving their incoming edges onto the type they resolve to, then drops
 * nodes that may not be linked, then adds edges read from bean definition files, and last finishes
 * every node. Finishing also folds nested units into their targets and, if enabled, links aliases
 * to everything reachable from them. Most passes copy the node list first and only then remove
 * nodes, so removals never run while the graph is being walked. Exclusion rules come from the
 * context settings.
 */
package com.miretra.lang.java.xbase;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.xb.BaseUnit;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.lang.java.NestedTypeName;
import com.miretra.lang.java.TypeName;
import com.miretra.lang.java.beandef.ArgumentDescriptor;
import com.miretra.lang.java.beandef.BeanDescriptor;
import com.miretra.lang.java.beandef.BeanSource;
import com.miretra.lang.java.beandef.PropertyDescriptor;
import com.miretra.lang.java.beandef.SpringBeanSource;
import com.miretra.lang.java.classfile.ClasspathEntry;
import com.miretra.lang.java.classfile.DirectoryEntry;
import com.miretra.lang.java.classfile.ZipFileEntry;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.pattern.MatchRule;
import com.miretra.util.pattern.RuleSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An object which builds the dependency graph.
 */
public class GraphBuilder {

	/**
	 * Shared builder state; supplies the graph, the settings, the class entries and the class path
	 * used by the passes below.
	 */
	protected final XBaseBuilder context;

	protected final CollabGraph graph;

	public GraphBuilder(XBaseBuilder context) {
		super();

		this.context = context;
		this.graph = context.graph;

		// The rules are read once, here, so later changes to the settings are not seen by this
		// builder.
		this.exclusions = context.settings.getExclusions();
	}

	public boolean isIncremental() {
		return false;
	}

	private final RuleSet exclusions;

	/**
	 * With no rules nothing is excluded. A nested type is excluded when its enclosing name is
	 * excluded as a module; otherwise any rule matching the qualified name excludes it.
	 */
	final boolean isClassExcluded(TypeName c) {

		if (exclusions == null || exclusions.size() == 0) {
			return false;

		} else {
			if (c.isNested() && isModuleExcluded(c.getEnclosingName()))
				return true;

			return exclusions.findMatch(c.getQualifiedName()) != null;
		}

	}

	/**
	 * The module name is tested as a prefix pattern, so "com.acme" is looked up as "com.acme.*".
	 */
	final boolean isModuleExcluded(String s) {

		if (s == null || exclusions == null || exclusions.size() == 0) {
			return false;
		} else {

			MatchRule r = exclusions.findMatch(s + ".*");

			// A negated rule with a target gets a second check. Its pattern loses its first
			// character and is cut before the wildcard; for example "!com.acme.*" with wildcard
			// "*" has the wildcard at index 10 and becomes "com.acme.". If the rebuilt rule
			// matches the module, the module is kept.
			if (r != null)
				if (r.isNegated())
					if (r.getTarget() != null) {
						// rebuild the rule from its pattern without the first
						// character and up to the wildcard; a match keeps the
						// module
						try {
							String e1 = r.getPattern();
							int index = r.getPattern().indexOf(r.getWildcard());
							if (index > 0)
								e1 = e1.substring(1, index);
							else
								e1 = e1.substring(1);
							MatchRule check = new MatchRule(e1, r.getWildcard());
							if (check.matches(s)) {
								return false;
							}
						} catch (Exception e) {
							HeadwayLogger.warning("isModuleExcluded check failed: " + e.getMessage());
						}
					}

			return r != null;
		}

	}

	// ///////////////////////////////////////////////////////////////
	// -------- adding new nodes

	/**
	 * @return the node for the given unit, which will be a new node if the
	 *         unit is new, or existing if the graph already knows the unit.
	 * @param forNewLink
	 *            passed on to the node lookup; when <code>true</code> the
	 *            unit's state is reset as well
	 * @param unit
	 *            the unit to resolve
	 */
	protected NodeKey resolveNode(GraphUnit unit,
			boolean forNewLink) {
		NodeKey res;

		// look the node up by the key of the unit being tested
		Object key = unit.getInfo().getKey();
		// The graph is searched by the unit's key. forNewLink is passed on to the lookup.
		res = TypeName.findNode(key, graph, forNewLink);

		// Unknown unit: a new node is made and its unit is marked active. State 1 is set only
		// outside a new link, because the forNewLink branch below sets it to 0 anyway.
		if (res == null) {

			res = graph.nodeFor(unit.getInfo());

			unit.getInfo().setActive(true);
			if (!forNewLink)
				unit.getInfo().setState((byte) 1);

		} else {

			GraphUnit u = (GraphUnit) res.content;

			// A placeholder node whose key hash differs is replaced. The new node is added first,
			// so the old node can be handed over to it before the old node is removed.
			if (forNewLink && u.getInfo().isPlaceholder()
					&& u.getInfo().getKey().hashCode() != key.hashCode()) {

				/*
				 * the existing node belongs to a placeholder with another key:
				 * add a node for this unit, hand the old node over to it and
				 * drop the old node
				 */

				NodeKey added = graph.nodeFor(unit.getInfo());
				unit.getInfo().setActive(true);
				unit.getInfo().setState((byte) 1);
				res.transferTo(added, null);
				res.remove();

				res = added;
			} else {
				// From here on the graph's own unit is used, not the caller's object, so the state
				// reset below reaches the stored unit.
				unit = u;
			}

		}

		// On a new link the state goes back to 0, and a pending unit stops being pending and
		// becomes active.
		if (forNewLink) {
			unit.getInfo().setState((byte) 0);
			if (unit.getInfo().isPending()) {
				unit.getInfo().setPending(false);
				unit.getInfo().setActive(true);
			}
		}

		return res;
	}

	/**
	 * Adds a dependency edge, which may be different depending on the subtype
	 */
	protected Edge linkEdge(NodeKey node1, NodeKey node2, int flags) {
		// Flags are passed through unchanged here; subclasses may rewrite them.
		return XbSettings.link(node1, node2, flags);
	}

	// //////////////////////////////////////////
	// -------- go time!

	protected void buildGraph() {

		// Order matters: the hierarchy and member passes remove nodes before bean edges are added,
		// and finishing must see the final node set.
		linkPrimary();
		linkBeanDefinitions();
		finishLinking();
	}

	protected final void finishLinking() {

		// Each node is finished in parallel over a copy of the node list. Nested-unit folding runs
		// after this step, and self references run only when the setting asks for them.
		new ArrayList<NodeKey>(graph.getNodes()).parallelStream().forEach(
				node -> ProjectSettings.finish(node, true));

		linkNestedUnits();

		if (context.settings.isLinkSelfReferences()) {
			linkSelfReferences();
		}

	}

	protected void linkBeanDefinitions() {

		// Without class entries there are no bean definition files to read.
		if (context.classEntries == null)
			return;

		BeanSource beansource = new SpringBeanSource();

		// Directory file entries are loaded from disk and zip entries through their classpath
		// name; other entry kinds are skipped. A load failure is logged at info level and treated
		// as "not a bean definition file".
		for (String cen : context.classEntries.keySet()) {
			if (context.classEntries.get(cen) instanceof DirectoryEntry.DirectoryFileEntry) {
				File file = context.classEntries.get(cen).getFile();

				try {
					beansource.loadFromFile(file);
				} catch (Exception e1) {
					HeadwayLogger.info("Not a bean def file "
							+ file.getAbsolutePath());
				}
			} else if (context.classEntries.get(cen) instanceof ZipFileEntry) {

				File file = context.classEntries.get(cen).getFile();
				try {
					beansource.loadFromClasspath(cen, file);
				} catch (Exception e1) {
					HeadwayLogger.info("Not a bean def file " + cen
							+ " in classpath = " + file);
				}
			}
		}

		if (beansource != null && !beansource.getBeanDescriptors().isEmpty()) {

			for (Map.Entry<String, BeanDescriptor> entry : beansource
					.getBeanDescriptors().entrySet()) {

				// A bean with no type key takes the class name of its factory bean. It is skipped
				// when it names no factory bean or the factory bean is unknown.
				if (entry.getValue().getTypeKey() == null) {
					if (entry.getValue().getFactoryBeanName() == null)
						continue;
					else {
						BeanDescriptor fb = beansource.getBeanDescriptors()
								.get(entry.getValue().getFactoryBeanName());
						if (fb == null)
							continue;
						else {
							entry.getValue().setClassName(fb.getClassName());
						}
					}

				}

				TypeName type = entry.getValue().getTypeKey();

				// The source node may be null when the type is not in the graph; it is then
				// neither marked as referenced nor given a real source for the links below.
				NodeKey source = graph.getNode(type, false);

				if (source != null)
					((TypeName) source.getKey()).setReferenced(true);

				// Each property reference links to the class of the referenced bean, with the
				// class name in path form ("com.acme.Foo" becomes "com/acme/Foo") and flag 4096.
				// Any failure, such as an unknown bean name, is silently skipped.
				for (PropertyDescriptor prd : entry.getValue()
						.getPropertyValues2()) {
					try {
						XbSettings.link(source, graph.nodeFor(TypeName.fromPath(
								beansource.getBeanDescriptors()
										.get(prd.getValue2()).getClassName()
										.replace('.', '/'))),
								4096);
					} catch (Exception e) {
					}
				}
				// A constructor argument that names a known bean links to that bean's class.
				// Otherwise its value is taken as a class name itself. Both cases use flag 8192.
				for (ArgumentDescriptor ard : entry.getValue()
						.getConstructorArgs()) {
					if (ard != null) {
						if (beansource.getBeanDescriptors().get(
								ard.getValue3()) != null)
							try {
								XbSettings
										.link(source,
												graph.nodeFor(TypeName
														.fromPath(beansource
																.getBeanDescriptors()
																.get(ard
																		.getValue3())
																.getClassName()
																.replace('.',
																		'/'))),
												8192);
							} catch (Exception e) {
							}
						else {
							try {
								NodeKey target = graph.nodeFor(TypeName.fromPath(ard
										.getValue3().replace('.', '/')));
								if (target != null)
									XbSettings.link(source, target,
											8192);
							} catch (Exception e) {
							}
						}

					}
				}

			}

		}

	}

	protected void linkPrimary() {

		linkHierarchy();
		linkMembers();

	}

	protected void linkMembers() {
		// Selects nodes to delete: placeholders unless placeholders are included, and units with
		// flag 1 unless flagged units are linked. It also selects module nodes with no type name
		// whose path matches no class path entry.
		new ArrayList<NodeKey>(graph.getNodes()).parallelStream().filter(item -> {
			NodeKey node = item;
			if (node.content instanceof GraphUnit) {
				GraphUnit u = (GraphUnit) node.content;

				if (u.getTypeName() != null) {

					if (u.getInfo().isPlaceholder()
							&& !context.settings.isIncludePlaceholders())
						return true;

					if (u.isFlagSet(1)
							&& (!context.settings.isLinkFlaggedUnits()))
						return true;

				} else // no type name
				if (node.content instanceof ModuleNode) {
					ModuleNode m = (ModuleNode) node.content;
					for (int i = 0; i < context.classPath.getEntryCount(); i++) {

						ClasspathEntry e = context.classPath.getEntry(i);

						if (m.getModulePath().equals(e.getEntryPath())) {
							return false;
						}

					}
					return true;
				}
			}

			return false;
		})// drop the nodes that cannot be linked
		.forEachOrdered(node -> {
			// Removal runs one node at a time after filtering, never while the graph's node set is
			// iterated.
			node.remove();
		});

	}

	protected void linkNestedUnits() {

		linkInnerClasses();
	}

	private void linkInnerClasses() {

		// Nested names containing "lambda$" are kept. Other nested names containing '$' are
		// removed. Anonymous units are removed without relinking. For the others, every source
		// pointing at the unit is first linked to each of its outgoing targets, copying the flags
		// of the incoming edge.
		new ArrayList<NodeKey>(graph.getNodes()).parallelStream().filter(item -> {
			NodeKey node = item;
			if (node.content instanceof NestedUnit) {
				NestedUnit u = (NestedUnit) node.content;
				if (u.nestedName.getName().contains("lambda$")) {
					return false;
				}

				if (u.nestedName.getName().indexOf('$') != -1) {
					if (u instanceof AnonymousUnit) {
						return true;
					}

					EdgeIterator it = node.edgeIterator(Edge.OUT);

					while (it.hasNext()) {
						Edge e = it.next();

						if (e == null) {
							continue;
						}

						linkEdgesWithFlags(node, e.target, null);
					}
					return true;
				}
			}
			return false;
		}).forEachOrdered(node -> {
			if (node != null)
				node.remove();
		});
	}

	protected void linkHierarchy() {
		linkSuperTypes();
	}

	/**
	 * Resolve super types
	 */
	private void linkSuperTypes() {
		// Sequential stream: a marked nested unit's incoming edges are moved to the node found for
		// its type name, and the unit is then dropped. Skippable or missing targets leave the unit
		// in place.
		new ArrayList<NodeKey>(graph.getNodes())
				.stream()
				.filter(item -> {
					NodeKey node = item;
					if (node.content instanceof NestedUnit) {
						NestedUnit u = (NestedUnit) node.content;
						if (u.isMarked()) {

							NodeKey key = TypeName.findNode(u.getTypeName(),
									graph, false);
							// skip ignorable targets
							if (key != null
									&& !isSkippable(key)) {
								/*
								 * if the target is an alias, look for a unit
								 * with the same nested name along the alias's
								 * edges with flag 1 and link to that one instead
								 */
								if (key.content instanceof AliasUnit) {
									NodeKey realUnit = key;

									// Walks the alias chain by taking the first outgoing flag-1
									// edge of each step. At each further alias, a node for the
									// same nested name and signature is looked up in that alias's
									// type; if one is found, the unit's sources are linked to it
									// with flag 256 and the unit is dropped. If the chain ends
									// first, the flag-16384 link below is used.
									while (true) {
										// follow the first edge with flag 1
										EdgeIterator it = realUnit.edgeIterator(Edge.OUT);
										realUnit = null;
										while (it.hasNext()) {
											Edge e = it.next();
											if (e.hasFlag(1)) {
												realUnit = e.target;
												break;
											}
										}
										if (realUnit == null
												|| !(realUnit.content instanceof AliasUnit)) {
											break;
										}
										NodeKey realKey = graph.nodeFor(
												new NestedTypeName(
														((AliasUnit) realUnit.content)
																.getTypeName(), u.nestedName
																.getName(),
														u.nestedName.getSignature()));
										if (realKey != null) {
											linkEdgesWithFlags(node, realKey,
													256);
											return false;
										}
									}

								}

								/* link */
								linkEdgesWithFlags(node, key,
										16384);

								if (!isSkippable(key)) {
									return true;
								}
								if (!(key.content instanceof AliasUnit)) {
									return true;
								}
								if ((((AliasUnit) key.content)
										.getInfo()
										.getStateBits() & 0) != 0) {
									return true;
								}
							}
						}
					}
					return false;
				}).forEachOrdered(node -> {
					node.remove();
				});

	}

	private void linkSelfReferences() {
		new ArrayList<NodeKey>(graph.getNodes()).parallelStream().forEach(node -> {

			if (node.content instanceof AliasUnit) {
				linkEdgesTo(node, node, false);
			}
		});

	}

	private void linkEdgesTo(NodeKey src, NodeKey del, boolean lastDelWasAlias) {
		// One concurrent set is shared by all parallel branches of a walk, so each node is
		// expanded at most once and cycles end.
		linkEdgesTo(src, del, lastDelWasAlias, ConcurrentHashMap.newKeySet());
	}

	private void linkEdgesTo(NodeKey src, NodeKey del, boolean lastDelWasAlias,
			Set<NodeKey> seen) {

		// add returns false for a node already visited.
		if (!seen.add(del))
			return;

		new ArrayList<Edge>(del.edgeList(Edge.OUT)).parallelStream().forEach(e -> {

			if (e.hasFlag(1)
					|| e.hasFlag(2)) {
				NodeKey dst = e.target;

				// The first call passes false, so targets directly next to src are not linked;
				// deeper nodes reached by flag-1 or flag-2 edges get flag 1024. For A→B→C, A is
				// linked to C but not to B.
				if (lastDelWasAlias) {
					Edge l = linkEdge(src, dst, 1024);
					// clear flag 16777216 on the new edge
					if (l != null && l.hasFlag(16777216)) {
						l.setFlag(16777216, false);
					}
				}
				linkEdgesTo(src, dst, true, seen);
			}
		});

	}

	/**
	 * @return <code>true</code> if the unit of the given node is to be
	 *         ignored when linking, <code>false</code> otherwise
	 */
	private boolean isSkippable(NodeKey toKey) {

		// Content that is not a BaseUnit causes a ClassCastException here.
		BaseUnit u = (BaseUnit) toKey.content;

		return u.isMarked() || u.isHidden();

	}

	/**
	 * Links the sources of the edges reaching <code>from</code> to
	 * <code>to</code>, with the given flags or else the flags of each edge.
	 */
	private void linkEdgesWithFlags(NodeKey from, NodeKey to, Integer b) {
		// Every edge coming into from gets a matching edge from its source to to. If b is null,
		// each new edge copies the flags of its incoming edge; linkEdge in a subclass may still
		// rewrite them.
		EdgeIterator edges = from.edgeIterator(Edge.IN);

		while (edges.hasNext()) {
			Edge e = edges.next();
			Edge l = linkEdge(e.source, to, b != null ? b.intValue() : e.getFlags());
			if (l != null && l.hasFlag(16777216)) {
				l.setFlag(16777216, false);
			}
		}
	}

}
