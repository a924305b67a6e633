package com.miretra.lang.java.xbase;

import com.miretra.foundation.graph.ArcIterator;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.GraphArc;
import com.miretra.foundation.graph.GraphNode;
import com.miretra.foundation.xb.XBase;
import com.miretra.foundation.xb.XNode;
import com.miretra.lang.java.ClassRef;
import com.miretra.lang.java.beans.BeanDefinition;
import com.miretra.lang.java.beans.BeanDefinitionCollector;
import com.miretra.lang.java.beans.BeanDefinitionDependency;
import com.miretra.lang.java.beans.BeanDefinitionIndex;
import com.miretra.lang.java.beans.BeanDefinitionProperty;
import com.miretra.lang.java.classpath.ClasspathEntry;
import com.miretra.lang.java.classpath.DirectoryEntry;
import com.miretra.lang.java.classpath.JarEntry;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.filter.NameFilter;
import com.miretra.util.filter.NamePattern;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Responsible for populating graph objects
 */
public class GraphPopulator {

    protected final XBaseBuilder context;
    protected final Graph graph;
    private final NameFilter moduleFilter;

    public GraphPopulator(XBaseBuilder context) {
        this.context = context;
        this.graph = this.context.graph;
        this.moduleFilter = this.context.projectConfig.getFilter();
    }

    /**
     * This populator always reports itself disabled.
     */
    public boolean isEnabled() {
    	return false;
    }

    /**
     * With no filter, or an empty one, nothing is excluded. An inner class is excluded when its
     * outer class is, and otherwise any pattern matching the name, bare ("b.B2") or under its
     * module's name ("mod.b.B2"), counts.
     */
    final boolean isExcluded(ClassRef cref) {
        // Do we ignore this class?
        if ((moduleFilter != null) && (moduleFilter.size() != 0)) {

            // is this excluded because its outer class is
            if (cref.isInner() && isExcluded(cref.getOuter())) {
                return true;
            }

            // does the filter match the class
            return moduleFilter.match(cref.getName(), cref.getModule() + "." + cref.getName()) != null;
        }
        return false;
    }

    /**
     * @return true if the module is excluded
     */
    final boolean isModuleExcluded(String name) {

        // do we have a filter - if not it's not excluded
        if ((name == null) || (moduleFilter == null) || (moduleFilter.size() == 0)) {
            return false;
        }

        // see of module is excluded
        NamePattern matched = moduleFilter.match(name + ".*");
        // An exclusion pattern with a source is narrowed to the expression minus its first
        // character, cut before the qualifier when that appears after index 0. If this narrowed
        // pattern matches the bare name, the module itself is kept.
        if (matched != null && matched.isExclusion() && matched.getSource() != null) {
            try {
                String q = matched.getExpression();
                // For example, with the qualifier at index 5, the narrowed expression is
                // characters 1 to 4.
                int ix = matched.getExpression().indexOf(matched.getQualifier());
                if (ix > 0) {
                    q = q.substring(1, ix);
                } else {
                    q = q.substring(1);
                }

                if (new NamePattern(q, matched.getQualifier()).matches(name)) {
                    return false;
                }
            } catch (Exception e) {
                HeadwayLogger.warning("isModuleExcluded check failed: " + e.getMessage());
                // fall through
            }
        }

        // Any other match, inclusion patterns among them, means excluded; a failure in the
        // narrowing falls through to here.
        return (matched != null);
    }

    /**
     * Returns the graph node for this key, adding the node when absent. When the node already
     * exists, its data replaces the argument, so later state changes apply to the node already in
     * the graph.
     */
    /**
     * Whether the graph is being refreshed rather than built: a plain build never is.
     */
    public boolean isRefreshing() {
        return false;
    }

    protected GraphNode linkNode(ModuleNode node, boolean refOnly)  {

        Object key = node.asNode().getKey();
        GraphNode node1 = ClassRef.lookupNode(key, graph, refOnly);
        if (node1 == null) {
            // create node in graph
            node1 = graph.addNode(node.asNode());
            // mark as a new node in graph
            node.asNode().setNew(true);
            if (! refOnly) node.asNode().setState((byte)1);
        } else {
            ModuleNode mn = (ModuleNode) node1.data;
            // A reference found under a key with a different hash is replaced. The new node takes
            // over all of its arcs, and the old node is deleted.
            if (refOnly && mn.asNode().isReference() && (mn.asNode().getKey().hashCode() != key.hashCode())) {
                // same hash for a different key: give this node its own graph node
            	GraphNode node2 = graph.addNode(node.asNode());
                node.asNode().setNew(true);
                node.asNode().setState((byte)1);
                node1.moveArcsTo(node2, null);
                node1.delete();
                node1 = node2;
            } else {
                node = mn;
            }
        }

        // Reference links always end in state 0, and a pending node becomes new instead.
        if (refOnly) {
            node.asNode().setState((byte) 0);
            if (node.asNode().isPending()) {
                node.asNode().setPending(false);
                node.asNode().setNew(true);
            }
        }

        return node1;
    }

    protected GraphArc linkEdge(GraphNode from, GraphNode to, int arcType) {
        return XBase.link(from, to, arcType);
    }

    /**
     * Entry point.
     */
    protected void populate() {

        // Populate the graph ("linkage") ...
        linkPreliminary();

        // add edges based on bean definitions
        linkBeanDefs();

        // add edges that must be added in parallel
        linkParallel();

    }

    /**
     * Steps that run in parallel over the graph nodes.
     */
    protected final void linkParallel() {

        // The node list is copied because resolving inserts nodes. Nodes added during this pass
        // are not visited here, though resolveNode already recurses into them.
        new ArrayList<>(graph.getNodes()).parallelStream().forEach(
            nd -> JavaProjectBuilder.resolveNode((GraphNode) nd, true)
        );

        // Inner members are collapsed only after their class nodes have been created above.
        linkInner();

        // members are only linked when quiet
        if (this.context.projectConfig.getQuiet()) {
            linkClassMembers();
        }
    }

    protected void linkBeanDefs() {

    	// Without class entries there are no bean definitions to scan.
    	if(this.context.classEntries == null)
    		return;

    	BeanDefinitionIndex index = new BeanDefinitionCollector();

    	// scan the classpath folder by folder to find bean definition files
    	for(String key : this.context.classEntries.keySet()) {

    		// Directories are loaded by file and jars by key and file; entries that fail to load
    		// are logged at info level and skipped.
    		if(this.context.classEntries.get(key) instanceof DirectoryEntry) {
        		File file = this.context.classEntries.get(key).getLocation();
    			try {
    				index.load(file);
    			} catch (Exception e) {
        			HeadwayLogger.info("Not a bean def file " + file.getAbsolutePath());
				}
    		} else if(this.context.classEntries.get(key) instanceof JarEntry) {
        		File file = this.context.classEntries.get(key).getLocation();

        		try {
					index.load(key, file);
				} catch (Exception e) {
        			HeadwayLogger.info("Not a bean def file " + key + " in classpath = " + file);
				}
    		}
    	}

    	if(index != null && !index.getDefinitions().isEmpty()) {

    		for(Map.Entry<String, BeanDefinition> entry : index.getDefinitions().entrySet()) {
    			// A bean with no class takes its parent's class name. This goes one level deep
    			// only, and the bean is skipped if the parent is unnamed or unknown.
    			if(entry.getValue().getClassRef() == null) {
    				if(entry.getValue().getParentName() == null)
    					continue;

    				BeanDefinition parent = index.getDefinitions().get(entry.getValue().getParentName());
    				if(parent == null)
    					continue;

    				entry.getValue().setClassName(parent.getClassName());
    			}

    			// When the class is in the graph, its key is marked.
    			GraphNode from = this.graph.findNode(entry.getValue().getClassRef(), false);
    			if(null != from)
    				((ClassRef)from.getKey()).setMarked(true);

				// Each dependency links to the class of the bean it names, with arc type 4096.
				// Dots become slashes, so "a.b.C" is looked up as "a/b/C", and any dependency that
				// cannot be resolved is skipped.
				for(BeanDefinitionDependency ref: entry.getValue().getDependencies()) {
					try{
						XBase.link(
								from,
								this.graph.getNode(ClassRef.of(index.getDefinitions().get(ref.getName()).getClassName().replace('.', '/')))
								, 4096);
					} catch(Exception e) {
					}
				}

				// A property naming another bean links to that bean's class, and otherwise the
				// property name is tried as a class name; both use arc type 8192.
				for(BeanDefinitionProperty ref: entry.getValue().getProperties()) {
					if(ref != null) {
						//search for references within beans definitions from xml
						if(index.getDefinitions().get(ref.getName()) != null)
							try{
								XBase.link(
										from,
										this.graph.getNode(ClassRef.of(index.getDefinitions().get(ref.getName()).getClassName().replace('.', '/')))
										, 8192);
							} catch(Exception e) {
							}
						else
						{
							//search for references to java classes in bean definitions
							try{
								GraphNode to = this.graph.getNode(ClassRef.of(ref.getName().replace('.', '/')));
								if(to != null)
									XBase.link(from, to, 8192);
							} catch(Exception e) {
							}
						}
					}
				}
    		}
    	}
    }

    protected void linkPreliminary() {

        linkRoots();
        linkFiltered();

    }

    /**
     * Deletes nodes that the build settings leave out, and jar nodes
     * with no matching classpath entry.
     */
    protected void linkFiltered() {

        // The node list is copied, and nodes are only deleted after filtering, so the graph is not
        // changed while it is being scanned.
        new ArrayList<>(graph.getNodes()).parallelStream().filter(
            nd -> {

                GraphNode node = (GraphNode) nd;

                if (node.data instanceof ModuleNode) {

                    ModuleNode mno = (ModuleNode) node.data;
                    if (mno.getClassRef() != null) {

                        // References are dropped unless strict mode is on.
                        if (mno.asNode().isReference() && (! context.projectConfig.getStrictMode())) {
                            return true;
                        }
                        // Nodes with annotation bit 1 are dropped when the cache is off.
                        if (mno.hasAnnotation(1)
                            && (! context.projectConfig.getUseCache())) {
                            return true;
                        }
                    }

                    // looking for JarNodes that don't have match on ClasspathEntry
                    else if (node.data instanceof JarNode) {
                            JarNode jno = (JarNode) node.data;
                            // A jar node survives only if some classpath entry has the same module
                            // name, so its module must not be null.
                            for (int ii = 0; ii < this.context.classPath.size(); ii++) {
                                if (jno.getModule().equals(this.context.classPath.getEntry(ii).getModuleName())) return false;
                            }
                            return true;
                        }

                }
                return false;
            }
        ).forEachOrdered(
            nd -> ((GraphNode) nd).delete()
        );
    }

    protected void linkInner() {
        linkInnerClasses();
    }

    protected void linkRoots() {
        linkSuperTypes();
    }

    /**
     * Moves the incoming arcs of inner-class members onto their targets and
     * deletes the member nodes (lambdas excepted).
     */
    private void linkInnerClasses() {
        // Members of any class whose name contains '$' are collapsed, except names containing
        // "lambda$".
        new ArrayList<>(graph.getNodes()).parallelStream().filter(
            nd -> {
                GraphNode node = (GraphNode) nd;
                if (node.data instanceof BaseNode) {
                    BaseNode basenode = (BaseNode) node.data;
                    // a name such as "aaa$bbb" is an inner class
                    // unless it is a lambda
                    if (!basenode.classRef.getClassName().contains("lambda$")
                        && (basenode.classRef.getClassName().indexOf('$') != -1)) {

                        // Inner-class fields are deleted without their arcs being moved.
                        if (basenode instanceof FieldNode) {
                            return true;
                        }
                        // For each outgoing arc, the member's incoming arcs are copied to that
                        // arc's target before the member is deleted.
                        ArcIterator iter = node.arcIterator(Edge.OUT);
                        while (iter.hasNext()) {
                            GraphArc arc = iter.next();
                            if (arc != null) {
                                this.linkWithFlags(node, arc.to, null);
                            }
                        }
                        return true;
                    }
                }
                return false;
            }
        ).forEachOrdered(
            nd -> {
                if (nd != null) {
                    ((GraphNode)  nd).delete();
                }
            }
        );
    }

    /**
     * For referenced members whose class node is in the graph but not resolved,
     * moves their incoming arcs onto the class node and deletes the member node.
     */
    private void linkSuperTypes() {
        // Unlike the other passes, this one runs sequentially.
        new ArrayList<>(graph.getNodes()).stream().filter(
            nd -> {
                GraphNode node = (GraphNode) nd;
                if (node.data instanceof BaseNode) {
                    BaseNode basenode = (BaseNode) node.data;
                    if (basenode.isReference()) {
                        GraphNode classNode = ClassRef.lookupNode(basenode.getClassRef(), graph, false);
                        if (classNode != null && !isResolved(classNode)) {
                            // This is the same lookup as classNode, so the arcs move onto the
                            // class node, with arc type 16384.
                            GraphNode target = ClassRef.lookupNode(basenode.getClassRef(), graph, false);
                            if (target != null) {
                                linkWithFlags(node, target, Integer.valueOf(16384));
                                if (!isResolved(classNode)) {
                                    return true;
                                }
                            }
                            // The member is deleted while its class is still unresolved, or when
                            // the class node is not a ClassNode.
                            if (!(classNode.data instanceof ClassNode)) {
                                return true;
                            }
                            if ((((ClassNode) classNode.data).asNode().getFlags() & 0) != 0) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        ).forEachOrdered(
            nd -> ((GraphNode) nd).delete()
        );
    }

    protected void linkClassMembers() {
        // Each ClassNode is walked independently, in parallel.
        new ArrayList<>(graph.getNodes()).parallelStream().forEach(
            nd -> {
                GraphNode docNode = (GraphNode) nd;

                if (docNode.data instanceof ClassNode) {
                    this.linkMembers(docNode, docNode, false, ConcurrentHashMap.newKeySet());
                }
            });
    }

    /**
     * Follows arcs of type 1 or 2 out of currentNode, linking each node
     * reached below the first level directly to the class node.
     */
    private void linkMembers(
            GraphNode from,
            GraphNode currentNode,
            boolean findNodes,
            Set<GraphNode> seen) {

        if (!seen.add(currentNode)) return;

        new ArrayList<GraphArc>(currentNode.getArcs(Edge.OUT))
        .parallelStream() .forEach(
            arc -> {

                // Only arcs with flag 1 or 2 are followed.
                if (arc.hasFlag(1) || arc.hasFlag(2)) {

                    GraphNode childNode = arc.to;

                    if (findNodes) {

                        // Direct children are not linked; deeper nodes are. For class C -> M -> X,
                        // this adds C -> X with type 1024, and flag 16777216 is cleared on that
                        // arc.
                        GraphArc arcX = this.linkEdge(from, childNode, 1024);
                        if ((arcX != null) && (arcX.hasFlag(16777216))) {
                            arcX.setFlag(16777216, false);
                        }

                    }

                    this.linkMembers(from, childNode, true, seen);

                }

            });

    }

    /**
     * A node counts as resolved when it is a reference or is linked.
     */
    private boolean isResolved(GraphNode nd) {
        XNode xno = ((XNode) nd.data);
        return xno.isReference() || xno.isLinked();
    }

    /**
     * Relinks the incoming arcs of nd onto ndTarget, with the given type
     * or else the arc's own.
     */
    private void linkWithFlags(GraphNode nd, GraphNode ndTarget, Integer flags) {

        // The original arcs are left as they are; callers delete the node afterwards.
        ArcIterator iter = nd.arcIterator(Edge.IN);
        GraphArc arc = null;
        while (iter.hasNext()) {
            arc = iter.next();
            // A null type keeps each arc's own type, and flag 16777216 is cleared on every arc
            // this produces.
            GraphArc arc1 = linkEdge(arc.from, ndTarget, ((flags != null) ? flags : arc.getType()));
            if ((arc1 != null) && arc1.hasFlag(16777216)) {
                arc1.setFlag(16777216, false);
            }
        }

    }
}
