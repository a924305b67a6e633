/*
 * Holds the settings of a Java project build: classpath, source root, files, include and exclude
 * lists, name filter and mode flags. build() passes this object to a new XBaseBuilder, then tells
 * the BuildListener the result. The static resolveNode finds, or creates on request, the class
 * node that owns a member or an inner class; GraphPopulator.linkParallel calls it for every graph
 * node.
 */
package com.miretra.lang.java.xbase;

import com.miretra.foundation.graph.GraphNode;
import com.miretra.foundation.modules.MSModel;
import com.miretra.foundation.xb.XBase;
import com.miretra.foundation.xb.XBuilder;
import com.miretra.lang.java.ClassRef;
import com.miretra.lang.java.classpath.ClasspathEntry;
import com.miretra.lang.java.classpath.Classpath;
import com.miretra.util.filter.FilterProgress;
import com.miretra.util.filter.NameFilter;
import com.miretra.util.progress.TaskMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds up an xbase, given a root, excludes, includes and classpath info
 */
public class JavaProjectBuilder implements XBuilder {

    private String projectType = null;
    private String sourceRoot = null;
    private Classpath classpath = null;
    private MSModel model = null;

    private boolean autoLoad = true;
    private boolean strictMode = false;
    private boolean quiet = false;
    private boolean useCache = true;
    private boolean debug = false;
    private boolean sorted = false;

    private boolean dedup = true;

    /** The filter the user set, if any */
    private NameFilter filter = null;

    private FilterProgress progress = null;

    private String moduleName = null;

    private BuildListener observer = null;

    private List<File> files = new ArrayList<>();

    private List<String> excludes = new ArrayList<>();

    private List<String> includes = new ArrayList<>();
    private boolean validate = false;

    public JavaProjectBuilder(BuildListener observer) {
        this.observer = observer;
    }

    public void setModel(MSModel model) {
        this.model = model;
    }

    public MSModel getModel() {
        return this.model;
    }

    /**
     * A null or empty list includes every class; otherwise the match is exact, with no patterns.
     * For includes ["a.B"], "a.B" is included and "a.C" is not.
     */
    public boolean isIncluded(String className) {
        if ((includes == null) || (includes.size() == 0)) {
            return true;
        } else {
            return includes.contains(className);
        }
    }

    /**
     * The list is kept as given; null is accepted, since isIncluded treats it as empty.
     */
    public void setIncludes(List<String> includes) {
        this.includes = includes;
    }

    public void setSourceRoot(String sourceRoot) {
        this.sourceRoot = sourceRoot;
    }

    public void setFiles(List<File> files) {
        this.files = files;
    }

    public void setExcludes(List<String> excludes) {
        this.excludes = excludes;

    }

    public void setProjectType(String typeName) {
        this.projectType = typeName;
    }

    public void setClasspath(Classpath classpath) {
        this.classpath = classpath;
    }

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    public void setStrictMode(boolean f) {
        this.strictMode = f;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setSorted(boolean sorted) {
        this.sorted = sorted;
    }

    public void setDedup(boolean dedup) {
        this.dedup = dedup;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;

    }

    public void setFilter(NameFilter filter) {
        this.filter = filter;
    }

    public void setProgress(FilterProgress progress) {
        this.progress = progress;
    }

    public void setQuiet(boolean quiet) {
        this.quiet = quiet;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    // //////////////
    // ACCESSORS
    // /////////////

    public Classpath getClasspath() {
        return classpath;
    }

    public boolean getStrictMode() {
        return this.strictMode;
    }

    public boolean getDedup() {
        return this.dedup;
    }

    public boolean getDebug() {
        return this.debug;
    }

    /**
     * @see #setSorted
     */
    public boolean getSorted() {
        return this.sorted;
    }

    public boolean getAutoLoad() {
        return this.autoLoad;
    }

    public boolean getQuiet() {
        return this.quiet;
    }

    public boolean getUseCache() {
        return this.useCache;
    }

    @Override
    public boolean isLoadDeferred() {
        // autoLoad defaults to true, so loading is not deferred unless setAutoLoad(false) is
        // called.
        return !getAutoLoad();
    }

    @Override
    public boolean isBuildSupported() {
        return true;
    }

    @Override
    public String toString() {
        return "JBaseBuilder [" + classpath + "]";
    }

    public NameFilter getFilter() {
        return filter;
    }

    public String getSourceRoot() {
        return sourceRoot;
    }

    public List<File> getFiles() {
        return files;
    }

    public List<String> getExcludes() {
        return excludes;
    }

    /**
     * Return the name of the module if one is required
     */
    public String getModuleName() {
        return this.moduleName;
    }

    public boolean getValidate() {
        return this.validate;
    }

    public String getProjectType() {
        return projectType;
    }

    @Override
    public XBase build(XBase xBase, TaskMonitor monitor) {

        // build makes no further call on the XBaseBuilder and only reads its model, classPath,
        // sourcePathList and xBase fields, so all the building is done by this constructor.
        XBaseBuilder builder = new XBaseBuilder(this, xBase, monitor);

        // let observers know we're done
        if (this.observer != null) {
            // With no listener, the build still completes and returns its XBase.
            this.observer.buildDone(builder.model, builder.classPath, builder.sourcePathList);
        }

        return builder.xBase;
    }

    // /////////
    // UTILS
    // //////

    /**
     * Returns the node that is or should be associated with the
     * member source if any
     */
    public static GraphNode resolveNode(GraphNode node) {
        // The public form never creates a node; it returns null when the owning class is not in
        // the graph.
        return resolveNode(node, false);
    }

    /**
     * A BaseNode is resolved to its own class. Any other ModuleNode with an inner ClassRef, which
     * must then be a ClassNode, is resolved to its outer class and passes on its owner. Top-level
     * classes, and JarNode with its null ClassRef, resolve to null.
     */
    static GraphNode resolveNode(GraphNode node, boolean createIfMissing) {

        GraphNode rno = null;

        if (node.data instanceof ModuleNode) {

            ModuleNode mn = (ModuleNode) node.data;

            // get class and owner
            ClassRef cls = null;
            ClasspathEntry owner = null;
            if (mn instanceof BaseNode) {
                cls = mn.getClassRef();
            } else if ((mn.getClassRef() != null) && mn.getClassRef().isInner()) {
                cls = mn.getClassRef().getOuter();
                // Only the inner-class branch sets an owner; a class created for a member gets a
                // null owner.
                owner = ((ClassNode) mn).getOwner();
            }

            // find or create if required
            if (cls != null) {
                rno = ClassRef.lookupNode(cls, node.graph, false);
                if ((rno == null) && createIfMissing) {
                    ClassNode cno = new ClassNode(cls);
                    cno.setOwner(owner);
                    // Local classes are not given state 1.
                    if (!cls.isLocal()) {
                        cno.setState((byte) 1);
                    }
                    rno = node.graph.insertNode(cno);
                    // Recursing on the new node creates its outer class in turn. The chain stops
                    // at a top-level class, or at one already in the graph.
                    resolveNode(rno, true);
                }

            }

        }

        return rno;
    }

    @Override
    public boolean isDefaultClasspath() {

        // Only the static-classpath project type can report a default classpath: true when no
        // classpath is set or it equals Classpath.empty(). Every other type returns false.
        if (JProjectType.STATIC_CLASSPATH.type().equals(getProjectType())) {
            return (classpath == null || classpath.equals(Classpath.empty()));
        }

        return false;
    }

}
