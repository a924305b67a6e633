/*
 * Writes graph nodes as property maps, the inverse of NodeReader: writeNode puts each node's type
 * and identity keys, and writeAttributes its counters. The type is chosen by instanceof in the
 * order jar, pom, method, field. Anything else is written as "class" and, in writeAttributes, cast
 * to ClassNode.
 */
package com.miretra.lang.java.xbase;

import com.miretra.foundation.graph.GraphNode;
import com.miretra.foundation.xb.XNode;
import com.miretra.foundation.xb.XNodeWriter;
import com.miretra.util.properties.PropertyMap;
import com.miretra.util.xml.XMLPrinter;

class NodeWriter extends XNodeWriter {
    final NodeFactory factory;

    NodeWriter(NodeFactory ng) {
        factory = ng;
    }

    @Override
    public PropertyMap writeNode(PropertyMap pmap, XNode node) {
        // The node must be a ModuleNode, or this cast throws.
        ModuleNode mn = (ModuleNode)node;

        if (mn instanceof JarNode) {
            JarNode jno = (JarNode) mn;
            pmap.put("type", "jar");
            // With no location, JarNode.toString gives "(unknown)", and that string is stored as
            // the location.
            pmap.put("location", jno.toString());
            // Optional keys are left out when null, and NodeReader reads them back as null.
            if (jno.getVersion() != null) {
                pmap.put("version", jno.getVersion());
            }
            if (jno.getModule() != null) {
                pmap.put("module", jno.getModule());
            }
            if (jno.getKind() != null) {
                pmap.put("kind", jno.getKind());
            }
        }
        else if (mn instanceof PomNode) {
            PomNode pno = (PomNode) mn;
            pmap.put("type", "pom");

            if (pno.getGroup() != null) {
                pmap.put("group", pno.getGroup());
            }
            pmap.put("name", pno.getName());

            if (pno.getVersion() != null) {
                pmap.put("version", pno.getVersion());
            }
        } else if (mn instanceof MethodNode) {
            MethodNode mno = (MethodNode) mn;
            // module is written only when set, and its presence decides which ClassRef.of form the
            // reader uses.
            if (mn.getClassRef().getModule() != null) {
                pmap.put("module", mn.getClassRef().getModule());
            }
            pmap.put("classname", mn.getClassRef().getClassName());
            pmap.put("type", "method");
            pmap.put("descriptor", mno.getDescriptor());
            pmap.put("name", mno.getNameRef().getName());
        } else if (mn instanceof FieldNode) {
            FieldNode fno = (FieldNode) mn;
            if (mn.getClassRef().getModule() != null) {
                pmap.put("module", mn.getClassRef().getModule());
            }
            pmap.put("classname", mn.getClassRef().getClassName());
            pmap.put("type", "field");
            pmap.put("descriptor", fno.getDescriptor());
            pmap.put("name", fno.getNameRef().getName());
        } else {
            // This branch needs a non-null ClassRef, which every node except jars and poms is
            // expected to have.
            if (mn.getClassRef().getModule() != null) {
                pmap.put("module", mn.getClassRef().getModule());
            }
            pmap.put("classname", mn.getClassRef().getClassName());
            pmap.put("type", "class");
        }
        return pmap;
    }

    @Override
    protected void writeAttributes(XMLPrinter printer, GraphNode node, XNode item) {
        ModuleNode mn = (ModuleNode)item;
        // Jars and poms get no attributes, matching the reader, which reads none for them.
        if (! ((mn instanceof JarNode) || (mn instanceof PomNode))) {
            if (mn instanceof MethodNode) {
                MethodNode mno = (MethodNode) mn;
                printer.writeAttribute("annotations", mno.annotations);
                printer.writeAttribute("ccx", mno.ccx);
                printer.writeAttribute("cc", mno.cc);
                printer.writeAttribute("ni", mno.ni);
            } else if (mn instanceof FieldNode) {
                FieldNode fno = (FieldNode) mn;
                printer.writeAttribute("annotations", fno.annotations);
            } else {
                ClassNode cno = (ClassNode) mn;
                printer.writeAttribute("annotations", cno.annotations);
                // -1 marks a class with no owner; the reader treats any value of 0 or more as a
                // position in the builder's classpath.
                printer.writeAttribute("token", cno.getOwner() != null ? cno.getOwner().getIndex() : -1);
                // index is stored under "ni", the key NodeReader reads back into it.
                printer.writeAttribute("ni", cno.index);
                printer.writeAttribute("members", cno.members);
            }
        }
    }
}
