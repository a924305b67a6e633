/*
 * Rebuilds graph nodes from stored property maps in two passes. readNode creates the node from its
 * "type" and identity keys. readAttributes then fills in its counters and, for a class, its owning
 * classpath entry. The keys mirror those NodeWriter puts in, so the two must change together. An
 * unknown type throws a RuntimeException in both methods.
 */
package com.miretra.lang.java.xbase;

import com.miretra.foundation.xb.XNode;
import com.miretra.foundation.xb.XNodeReader;
import com.miretra.lang.java.ClassRef;
import com.miretra.lang.java.MethodDescriptor;
import com.miretra.lang.java.TypeDescriptor;
import com.miretra.lang.java.classpath.Classpath;
import com.miretra.util.io.FileLocation;
import com.miretra.util.properties.PropertyException;
import com.miretra.util.properties.PropertyMap;

class NodeReader extends XNodeReader {

    final NodeFactory factory;

    NodeReader(NodeFactory ng) {
        factory = ng;
    }

    @Override
    public XNode readNode(PropertyMap p) {
        String nodeType = p.getRequired("type");
        if ("jar".equals(nodeType)) {
            // Backslashes are normalized just as JarNode.toString does when the location is
            // written.
            String loc = p.getRequired("location").replace("\\", "/");
            String kind = p.get("kind");
            String modName = p.get("module");
            // A missing "module" falls back to "base"; if both are absent, JarNode derives the
            // name from the location.
            if (modName == null) {
                modName = p.get("base");
            }
            String version = p.get("version");
            // A null kind becomes "ide-project" in the JarNode constructor.
            return new JarNode(modName, kind, FileLocation.of(loc), version);
        } else if ("pom".equals(nodeType)) {
            String grp = p.get("group");
            String name = p.getRequired("name");
            return new PomNode(grp, name, p.get("version"));
        } else if ("method".equals(nodeType)) {
            String name = p.getRequired("name");
            MethodDescriptor desc = MethodDescriptor.of(p.getRequired("descriptor"));
            String mod = p.get("module");
            // The module key is optional: with it the two-argument ClassRef.of is used, without it
            // the one-argument form. Fields and classes follow the same rule.
            ClassRef cref = mod != null ? ClassRef.of(mod, p.getRequired("classname")): ClassRef.of(p.getRequired("classname"));
            return new MethodNode(cref, name, desc);
        } else if ("field".equals(nodeType)) {
            String name = p.getRequired("name");
            TypeDescriptor desc = TypeDescriptor.of(p.getRequired("descriptor"));
            String mod = p.get("module");
            ClassRef cref = mod != null ? ClassRef.of(mod, p.getRequired("classname")): ClassRef.of(p.getRequired("classname"));
            return new FieldNode(cref, name, desc);
        } else if ("class".equals(nodeType)) {
            String mod = p.get("module");
            ClassRef cref = mod != null ? ClassRef.of(mod, p.getRequired("classname")): ClassRef.of(p.getRequired("classname"));
            return new ClassNode(cref);
        } else {
            throw new RuntimeException("Unknown node type " + nodeType);
        }
    }

    @Override
    protected XNode readAttributes(PropertyMap pmap, XNode node) throws PropertyException {
        String type = pmap.getRequired("type");
        if ("jar".equals(type)) {
            // Jar and pom nodes carry no attributes. The cast only checks that readNode produced
            // the matching class; a mismatch throws ClassCastException.
            return (JarNode) node;
        } else if ("pom".equals(type)) {
            return (PomNode) node;
        } else if ("method".equals(type)) {
            MethodNode mno = (MethodNode) node;
            // Methods must have ccx, cc and ni; annotations defaults to 0, as it does for fields
            // and classes.
            mno.ccx = pmap.getRequiredInt("ccx");
            mno.cc = pmap.getRequiredInt("cc");
            mno.ni = pmap.getRequiredInt("ni");
            mno.annotations = pmap.getInt("annotations", 0);
            return mno;
        } else if ("field".equals(type)) {
            FieldNode fno = (FieldNode) node;
            fno.annotations = pmap.getInt("annotations", 0);
            return fno;
        } else if ("class".equals(type)) {

            ClassNode cno = (ClassNode) node;
            // The stored "ni" fills the class's index field, and "members" is required as well.
            cno.index = pmap.getRequiredInt("ni");
            cno.members = pmap.getRequiredInt("members");
            cno.annotations = pmap.getInt("annotations", 0);

            // token is the owner's position in the builder's classpath, written as -1 when there
            // is none. A missing or negative token leaves the owner null.
            int token = pmap.getInt("token", -1);
            if (token >= 0) {
                try {
                    JavaProjectBuilder jb = (JavaProjectBuilder) getBuilder();
                    Classpath cpl = jb.getClasspath();
                    // A token beyond the classpath size is skipped. For example, token 2 with two
                    // entries sets no owner.
                    if (token < cpl.size()) {
                        cno.setOwner(cpl.getEntry(token));
                    }
                } catch (Exception ex) {
                }
            }

            return cno;
        } else {
            throw new RuntimeException("Unknown node type " + type);
        }
    }
}
