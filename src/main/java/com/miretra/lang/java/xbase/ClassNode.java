package com.miretra.lang.java.xbase;

import com.miretra.foundation.xb.Item;
import com.miretra.foundation.xb.TransformedItem;
import com.miretra.foundation.xb.XElementNode;
import com.miretra.foundation.xb.XNode;
import com.miretra.lang.java.ClassRef;
import com.miretra.lang.java.classpath.ClasspathEntry;

/**
 *
 * The ClassNode class deals with the Java entity called <b>Class</b>.
 *
**/

public class ClassNode extends XElementNode implements ModuleNode, AliasUnit, Item, TransformedItem {

    // /////////////////
    // CONSTRUCTION
    // ///////////////

    public ClassNode(ClassRef classRef) {
        this.classRef = classRef;
    }

    // /////////////////
    // IMPLEMENTATION
    // ///////////////

    @Override
    public final boolean isMarked() {
        // A class is marked when annotation bit 2 is set.
        return hasAnnotation(2);
    }

    /**
     * Does this has the specified mark-bit
     */
    @Override
    public final boolean hasAnnotation(int m) {
        // True if any bit of the mask is set, so hasAnnotation(3) holds when either bit 1 or bit 2
        // is set.
        return (this.annotations & m) != 0;
    }

    // //////////////
    // MEMBER VARS
    // ////////////

    private final ClassRef classRef;

    // //////////////
    // ACCESSOR
    // ////////////

    @Override
    public ClassRef getClassRef() {
        return this.classRef;
    }

    @Override
    public Object getKey() {
        // The ClassRef is the key, so graph lookups by ClassRef find this node.
        return this.classRef;
    }

    @Override
    public String toString() {
        return this.classRef.getName();
    }

    @Override
    public String getDisplayName(boolean fullyQualified) {
        // The owner's module prefixes the name only when the class ref has no module of its own,
        // e.g. owner module "lib" and class "a.B" give "lib.a.B". The fullyQualified flag is not
        // used.
        if ((classRef.getModule() == null) && (owner != null)
            && (owner.getModuleName() != null)) {
            return owner.getModuleName() + "." + classRef.getName();
        } else {
            return classRef.getName();
        }
    }

    @Override
    public boolean isTopLevel() {
        return !classRef.isInner();
    }

    @Override
    public XNode asNode() {
        return this;
    }

    // //////////////
    // MEMBERS FROM JBASE
    // ///////////////

    /** Which classpath entry owns the class */
    private ClasspathEntry owner = null;

    /**
     * These three are filled by NodeReader and written back by NodeWriter under "ni", "members"
     * and "annotations".
     */
    int index = 0;
    int members = 0;
    int annotations = 0;

    /** access flags of the class, as read from its class file */
    private int access = 0;

    /**
     * How the build ended for the class: 2 when its class file could not be parsed, 3 when the file
     * held another class than its name says.
     */
    private byte status = 0;

    public void setAccess(int access) {
        this.access = access;
    }

    /**
     * Bit 1: the class is an interface; bit 2: it is an annotation type (both read from the access
     * flags). Members take these bits into their own flags.
     */
    public boolean hasFlag(int flag) {
        return ((flag & 1) != 0 && (access & 0x0200) != 0) || ((flag & 2) != 0 && (access & 0x2000) != 0);
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public void setOwner(ClasspathEntry owner) {
        this.owner = owner;
    }

    public ClasspathEntry getOwner() {
        return owner;
    }

    public int getIndex() {
        return index;
    }

    public int getMembers() {
        return members;
    }

    /** The name the project's transformations (or a name clash) gave the class; null while it keeps its own. */
    private String name;

    /** How a clash of its name was settled ('Y' renamed, 'N' excluded); 0 when there was none. */
    private char clashFlag;

    /** The dotted name of the class, "a.b.Outer$Inner", as the transformations make it. */
    @Override
    public String getName() {
        return name != null ? name : classRef.getName();
    }

    @Override
    public String getQualifiedName() {
        return getName();
    }

    @Override
    public void setName(String name) {
        this.name = classRef.getName().equals(name) ? null : name;
    }

    @Override
    public String getFullName() {
        return classRef.getName();
    }

    @Override
    public boolean isTopClass() {
        return isTopLevel();
    }

    @Override
    public void setClashFlag(char flag) {
        this.clashFlag = flag;
    }

    @Override
    public boolean isTransformed() {
        return name != null;
    }

    @Override
    public String getRealName() {
        return classRef.getName();
    }

    @Override
    public String getTransformedName() {
        return getName();
    }

    @Override
    public String getClashResolution() {
        return clashFlag == 0 ? null : String.valueOf(clashFlag);
    }

    /** The classpath entry the class was read from. */
    @Override
    public ClasspathEntry getModule() {
        return owner;
    }

    /** The access flags read from the class file. */
    public int getAccess() {
        return access;
    }
}
