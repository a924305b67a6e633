/*
 * Builds a hierarchical view tree from the units in a settings graph, naming entities by
 * dot-separated qualified names. buildContext first scans the options' transformations for two
 * specific pattern/replacement pairs and records the result in javaTransformDetected. A
 * ViewGenerator then turns each unit into a view node under its logical parent, a module container
 * or the root. Subclasses restructure the root-level class nodes in buildStructure, and
 * realizeViews prunes empty virtual nodes; the flag also steers NameScheme.
 */
package com.miretra.lang.java.view;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.NodeIterator;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.HiViewOptions;
import com.miretra.foundation.hiView.NameStrategy;
import com.miretra.foundation.hiView.ViewFactory;
import com.miretra.foundation.hiView.ViewInfo;
import com.miretra.foundation.hiView.ViewKey;
import com.miretra.foundation.hiView.structure.ExtensionNode;
import com.miretra.foundation.xb.ExtensionElement;
import com.miretra.foundation.xb.XbElement;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.lang.java.xbase.AliasUnit;
import com.miretra.lang.java.xbase.GraphUnit;
import com.miretra.lang.java.view.ModuleNode;
import com.miretra.lang.java.xbase.NestedUnit;
import com.miretra.lang.java.xbase.PomModuleNode;
import com.miretra.lang.java.xbase.ProjectSettings;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.io.ResourceRef;
import com.miretra.util.pattern.ParsedLine;
import com.miretra.util.progress.ProgressCounter;
import com.miretra.util.progress.ProgressJob;
import com.miretra.util.progress.ProgressTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ViewBuilder extends ViewFactory {

    // view construction

    private static final JavaViewInfo sharedViewInfo = new JavaViewInfo();

    /**
     * Called once per build after every graph unit is placed; list holds only the class nodes that
     * ended up as direct children of the root.
     */
    protected abstract void buildStructure(HiViewContext context, List<ClassNode> list);

    @Override
    public ViewInfo getViewInfo() {

        return sharedViewInfo;

    }

    @Override
    public String toString() {

        return getName();

    }

    @Override
    public boolean isHierarchical() {

        return true;

    }

    // context construction

    private boolean javaTransformDetected = false;

    @Override
    protected HiViewContext buildContext(XbSettings settings,
                              HiViewContext previousContext,
                              ProgressJob job, HiViewOptions options) {

        // The options are kept and the flag is reset on every build, so a detection from an
        // earlier build never carries over.
        this.options = options;
        javaTransformDetected = false;
        if (this.options != null) {
            List txs = this.options.getTransformations();
            if (txs != null) {
                for (Iterator iter = txs.iterator(); iter.hasNext();) {
                    ParsedLine line = (ParsedLine) iter.next();
                    // Only enabled lines count, and only these two exact pattern/replacement
                    // pairs; the first match sets the flag and stops the scan.
                    if ((line.isEnabled() && line.getPattern().equals("*.*") && line.getReplacement().equals("{2}")) ||
                        (line.isEnabled() && line.getPattern().equals("*.*.*") && line.getReplacement().equals("{2}.{3}"))) {
                        javaTransformDetected = true;
                        HeadwayLogger.info("LOGICAL Java transform detected: " + line);
                        break;
                    }
                }
            }
        }

        return new ViewGenerator(settings, previousContext, job).context;

    }

    /**
     * Constructs the view from the nodes of the settings' graph, reusing the
     * previous context when the settings ask for it.
     */
    private class ViewGenerator {

        final HiViewContext context;

        ViewGenerator(XbSettings settings, HiViewContext previousContext, ProgressJob job) {

            ViewFactory factory = ViewBuilder.this;

            // Reuse needs both an incremental setting and a previous context; the reused root and
            // tree are reset before units are reapplied.
            boolean reuseContext = settings.isIncremental() && previousContext != null;
            context = reuseContext ? previousContext : new HiViewContext(settings, factory);

            if (reuseContext) {
                context.root.reset();
                HiViewObject.resetTree(context.root);
            }

            ProgressCounter progress = new ProgressCounter(job,
                    "Generating view",
                    settings.graph.getNodes().size());
            job.start(progress);

            List cvs = new ArrayList();
            for (NodeIterator i = settings.graph.nodeIterator(); i.hasNext() && !job.isCancelled();) {

                NodeKey key = i.next();
                XbElement unit = (XbElement) key.data;

                // A removed unit is taken out of the view only when the old tree is reused; in a
                // fresh context there is nothing to take out.
                if (unit.isRemoved()) {
                    if (reuseContext) {
                        HiViewObject hvobj = context.find(key);
                        if (hvobj != null) {
                            hvobj.remove(false, context);
                        }
                    }
                    continue;
                }

                // if reusing, only add (modified) resources!
                if (reuseContext && !unit.isModified())
                    continue;

                if (unit instanceof GraphUnit
                        && ViewBuilder.this.isExcluded(((GraphUnit) unit).getQualifiedName())) {
                    continue;
                }

                if (unit instanceof NestedUnit) {
                    // A nested unit is placed under the class node of its logical parent, and that
                    // class chain is created if needed.
                    attachLogicalNode(settings.graph, context, key, (NestedUnit) unit);
                } else if (unit instanceof AliasUnit) {
                    AliasUnit clsElm = (AliasUnit) unit;
                    // create the class node first
                    ClassNode clsv = getOrCreateClassElement(settings.graph, context, key, clsElm);

                    // only nodes placed directly under the root are structured further
                    if (clsv.getParent() == context.root) {
                        cvs.add(clsv);
                    }

                } else if (unit instanceof ExtensionElement) {
                    // extension element
                    getOrCreateContainerView(context, settings.graph, (ExtensionElement) unit);
                } else if (unit instanceof ModuleNode) {
                    // A module unit gets a view node under its container chain or under the root.
                    getOrCreateTypeNode(context, ((ModuleNode) unit).getModuleName(), (ModuleNode) unit);
                } else if (unit instanceof PomModuleNode) {
                }

                job.advance(progress, true);

            }
            job.finish(progress);

            // to add resource-hierarchy elements or view-specific objects like synthetic packages etc
            ProgressTask task = new ProgressTask(job, "Applying structure");
            job.start(task);
            // Runs after every unit has a node, so subclasses can restructure the collected class
            // nodes against a complete tree.
            buildStructure(context, cvs);
            job.finish(task);

            // drop empty or transformed leaf nodes
            task = new ProgressTask(job, "Postprocessing");
            job.start(task);
            realizeViews(context.root, context);
            job.finish(task);

        }
    }

    /**
     * Walks the tree from the given node, and non-virtual nodes end the walk, so their subtrees
     * are never pruned. With a Java transform, a virtual transformed childless node is removed at
     * once. Otherwise the children are processed first, and the node is then removed if it has
     * neither content nor children, unless it is an EntityNode.
     */
    private void realizeViews(HiViewObject object, HiViewContext context) {

        if (javaTransformDetected && object.isVirtual() && object.isTransformed()
                && !object.hasChildren()) {
            object.remove(false, context);
            return;
        }
        if (!object.isVirtual())
            return;
        if (object.hasChildren()) {
            Iterator iter = object.getChildren().iterator();
            while (iter.hasNext()) {
                HiViewObject childObject = (HiViewObject) iter.next();
                realizeViews(childObject, context);
            }
        }

        // The check comes after the children pass, so it sees the children's state after their own
        // pruning.
        if (!object.hasContent() && !object.hasChildren()) {
            // if is an empty node with no children
            if (!(object instanceof EntityNode)) {
                object.remove(false, context);
            }
        }
    }

    /**
     * Attaches a NestedNode for key under the class node of its logical parent, creating that
     * chain as needed; the parent key must exist and its data must be an AliasUnit, or an
     * IllegalStateException or ClassCastException follows.
     */
    private void attachLogicalNode(CollabGraph nodeGraph,
                                   HiViewContext context,
                                   NodeKey key,
                                   NestedUnit nodeHip) {

        NestedNode nn = new NestedNode(key);

        // find logicalParent for this node
        HiViewObject logicalParent = null;
        NodeKey parentKey;
        if (logicalParent == null) {
            parentKey = ProjectSettings.getLogicalParent(key);
            if (parentKey == null)
                throw new IllegalStateException("logicalParent cannot be null");
            logicalParent = getOrCreateClassElement(nodeGraph, context, parentKey, (AliasUnit) parentKey.data);
        }
        logicalParent.addChild(nn);

    }

    /**
     * Returns the ExtensionNode already registered for the element's key, or creates one under the
     * root; the key is cast to ViewKey.
     */
    private ExtensionNode getOrCreateContainerView(HiViewContext context,
                                                   CollabGraph nodeGraph,
                                                   ExtensionElement element) {

        ExtensionNode node = (ExtensionNode) context.find(element.getKey());
        if (node == null) {
            node = new ExtensionNode(nodeGraph.getNode(element.getKey(), true), (ViewKey) element.getKey());
            context.root.addChild(node);
        }
        return node;

    }

    /**
     * Finds the class node for the unit's key or creates it, first creating each missing ancestor
     * along the logical-parent chain. For a chain C to B to A, where A has no logical parent,
     * asking for C creates A under the root, then B under A, then C under B.
     */
    private ClassNode getOrCreateClassElement(CollabGraph nodeGraph,
                                      HiViewContext context,
                                      NodeKey key,
                                      AliasUnit nodeHip) {

        ClassNode clsv = (ClassNode) context.find(nodeHip.getKey());
        if (clsv == null) {
            if (key == null)
                key = nodeGraph.getNode(nodeHip.getKey(), true);
            clsv = new ClassNode(key);

            // find logicalParent for this node
            HiViewObject logicalParent = null;
            NodeKey parentKey;
            if (logicalParent == null) {

                parentKey = ProjectSettings.getLogicalParent(key);
                if (parentKey == null)
                    logicalParent = context.root;
                else
                    logicalParent = getOrCreateClassElement(nodeGraph, context, parentKey, (AliasUnit) parentKey.data);

            }
            logicalParent.addChild(clsv);

        }
        return clsv;

    }

    /**
     * Makes sure the module is a node in the graph, then finds or places its view node; a fresh
     * ModuleViewNode is built on every call but kept only when none exists for that key.
     */
    private ModuleViewNode getOrCreateTypeNode(HiViewContext context,
                                        String objectName,
                                        ModuleNode moduleNode) {

        NodeKey key = context.settings.graph.findNode(moduleNode.getKey());
        // not in the graph yet: add it
        if (key == null) {
            key = context.settings.graph.addNode(moduleNode);
        }
        
        return getOrCreateLinkedNode(context, key, new ModuleViewNode(key));

    }

    
    /**
     * Returns the node already in the context under nnew's key; otherwise nnew is placed under the
     * container chain reached through key's edge from getEdge(1, 4), whose target must hold a
     * PomModuleNode, or under the root when there is no such edge.
     */
    private ModuleViewNode getOrCreateLinkedNode(HiViewContext context,
            NodeKey key, ModuleViewNode nnew) { 

			ModuleViewNode mx = (ModuleViewNode) context.find(nnew.getKey());
			if (mx == null) {
				mx = nnew;
				Edge edge = key.getEdge(1, 4);
				if (edge != null) {
					PomModuleNode containerNode = (PomModuleNode) edge.target.data;
					getOrCreateLinkedIcon(context, edge.target, containerNode.getKey()).addChild(mx);
				} else {
					// just add to root
					context.root.addChild(mx);
				}
			}
			return mx;

		}
    
    
    /**
     * Same scheme one level up: each container is found by the given parent object or created from
     * key and attached under its own container, recursing along those edges until a node without
     * one lands under the root.
     */
    private ContainerNode getOrCreateLinkedIcon(HiViewContext context,
            NodeKey key, Object parent) { 

			ContainerNode mx = (ContainerNode) context.find(parent);
			if (mx == null) {
				mx = new ContainerNode(key);
				Edge edge = key.getEdge(1, 4);
				if (edge != null) {
					PomModuleNode containerNode = (PomModuleNode) edge.target.data;
					getOrCreateLinkedIcon(context, edge.target, containerNode.getKey()).addChild(mx);
				} else {
					// just add to root
					context.root.addChild(mx);
				}
			}
			return mx;

		}

    @Override
    public char getSeparator() {
        return '.';
    }

    /**
     * Each owner gets its own NameScheme; a non-null owner becomes the parent of every entity
     * named through it.
     */
    public NameStrategy createNameScheme(HiViewObject owner) {
        return new NameScheme(owner);
    }
    
    protected class NameScheme implements NameStrategy {

        private final HiViewObject owner;

        public NameScheme(HiViewObject owner) {
            this.owner = owner;
        }

        @Override
        public int getSplitMode(Object obj) {
            // Top-level entities get mode 0, and so does every entity when a Java transform was
            // detected; mode 1 is used only for other entities when no transform was detected.
            if (obj instanceof EntityNode && ((EntityNode) obj).isTopLevel()) // top-level entities are not split
            {
                return 0;
            }
            if(!javaTransformDetected) {
                return 1;
            }
            return 0;
        }

        @Override
        public String getParentName(EntityNode entity) {

            // The parent name is everything before the last dot, e.g. a.b.Foo gives a.b; a name
            // without a dot gives null.
            String postfix = entity.getName(false);
            int splitIx = postfix.lastIndexOf('.');
            if (splitIx == -1)
                return null;
            else
                return postfix.substring(0, splitIx);
        }

        @Override
        public String getPrefix() {
            return null;
        }

        @Override
        public char getSeparator() {
            return '.';
        }

        @Override
        public Object getContextKey() {
            return null;
        }

        @Override
        public HiViewObject getParent(EntityNode entity, String qualName, Object context) {

            // The parent is resolved in this order: the owner if set; for a ClassNode when no Java
            // transform was detected, a module view node; otherwise the root.
            if (owner != null)
                return owner;

            if (entity instanceof ClassNode && !javaTransformDetected) {
                // uses class resources
                String moduleName = null;
                ResourceRef moduleResource = null;
                try {
                    ClassNode classNode = (ClassNode) entity;
                    moduleName = classNode.getElement().getModule().getName();
                    moduleResource =  classNode.getElement().getModule().getResource();
                    if (moduleResource == null) {
                        moduleResource = ResourceRef.forName("(unknown)");
                    }
                    ModuleNode moduleNode = new ModuleNode(moduleName, moduleResource, null);
                    // If this module already has a graph node, its view node is returned at once
                    // and the name adjustments below are skipped.
                    NodeKey key = entity.getContext().settings.graph.findNode(moduleNode.getKey());
                    if (key != null)
                        return getOrCreateTypeNode(entity.getContext(), qualName, moduleNode);

                    // A class with no package gets the module name prefixed unless qualName
                    // already starts with it, e.g. module core and Foo gives core.Foo.
                    if (moduleName != null && classNode.getJavaType().getPackageName() == null && !qualName.startsWith(moduleName))
                        qualName = moduleName + "." + qualName;
                    // When the package equals the module name but qualName does not start with it,
                    // the module name becomes qualName's first dotted segment, e.g. x.Foo gives x.
                    if (moduleName != null && classNode.getJavaType().getPackageName() != null && classNode.getJavaType().getPackageName().equals(moduleName) && !qualName.startsWith(moduleName)) {
                        int idx = qualName.indexOf(getSeparator());
                        if (idx > 0)
                            moduleName = qualName.substring(0, idx);
                    }
                } catch (Exception ignored) {
                }
                // Any exception in the lookup above ends up here, keeping whatever moduleName was
                // already set and using a default resource when none was found.
                if (moduleResource == null) {
                    moduleResource = ResourceRef.forName("(unknown)");
                }
                return getOrCreateTypeNode(entity.getContext(), qualName, new ModuleNode(moduleName, moduleResource, null));
            }
            return entity.getContext().root;
        }

    }

}
