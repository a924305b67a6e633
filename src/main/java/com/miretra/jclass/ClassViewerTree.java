/*
 * Shows the structure of one class file as a Swing tree. showClass builds a ClassModel for the
 * named outer class and roots the tree at a ClassNode for it. Each ClassNode lists its methods and
 * fields as MemberNodes, ordered by NodeSorter using the keys from sortKey, and then adds a
 * ClassNode for each inner class, built the same way. The tree registers itself as its own
 * selection listener.
 */
package com.miretra.jclass;

import com.miretra.foundation.ui.tree.ObjectNode;
import com.miretra.classref.ClassName;
import com.miretra.lang.java.bytecode.ClassElement;
import com.miretra.lang.java.bytecode.model.ClassFileModel;
import com.miretra.lang.java.bytecode.model.ClassMember;
import com.miretra.lang.java.bytecode.model.MethodInfo;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.NodeSorter;

import java.util.Iterator;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class ClassViewerTree extends JTree implements TreeSelectionListener, NodeSorter.KeyProvider {
  
  private final ClassViewer owner;
  /**
   * Sorts nodes by asking this tree for keys through sortKey.
   */
  private final NodeSorter                helper = new NodeSorter(this);

  public ClassViewerTree(ClassViewer owner) {
    
    this.owner = owner;
    // The tree starts empty until showClass supplies a model.
    super.setModel(null);
    getSelectionModel().addTreeSelectionListener(this);
    
  }

  // sort key: constructors, then initialisers, then other methods, then fields
  public Comparable sortKey(Object userObject) {
    
    // The key is one group letter followed by the element's text, so members compare by group
    // first and by text within a group; e.g. a constructor gets "A" in front of its toString().
    StringBuffer sb = new StringBuffer();
    
    Object element = ((ObjectNode)userObject).getObject();
    
    if (element instanceof MethodInfo) {
      
      MethodInfo nodeMethod = (MethodInfo)element;

      if (MethodInfo.isConstructor(nodeMethod)) { // if constructor
        sb.append('A');
      } else if (MethodInfo.isInitializer(nodeMethod)) { // if initialiser
        sb.append('B');
      } else {
        sb.append('M');
      }
      
    } else {
      
      sb.append('F');
      
    }
    sb.append(element.toString());
    return sb.toString();
    
  }

  public void showClass(ClassName className) {
    
    // Cleared first so that a failed lookup leaves an empty tree instead of the previous class.
    setModel(null);
    
    try {
      
      ClassModel model = new ClassModel(className, owner.getClassSpace());
      ClassFileModel outer = model.getOuterModel();
      if (outer != null) {
        // getOuterModel is null when the class file was not found or failed to parse.
        setModel(new DefaultTreeModel(new ClassNode(model, outer)));
      } else {
        // report error
        HeadwayLogger.warning("Couldn't find class file (or parse failed) for " + className.getClassName());
      }
      
    } catch (Exception ex) {
      // report error
      HeadwayLogger.info("[JClassViewerTree] Non-critical error. Stack trace follows");
      HeadwayLogger.logStackTrace(ex);
    }
    
  }

  public void valueChanged(TreeSelectionEvent evt) {
    
    TreePath path = getSelectionPath();
    if (path != null) {
      
      // A member node's parent is the ClassNode whose object is the ClassFileModel of the member's
      // class.
      ObjectNode node = (ObjectNode)path.getLastPathComponent();
      Object userObject = node.getObject();
      ClassName className = null;
      
      if (userObject instanceof ClassFileModel) {
        
        className = ((ClassFileModel)userObject).getClassName();
        
      } else if (userObject instanceof ClassMember) {

        // Members carry no class name here, so it is taken from the parent class node.
        className = ((ClassFileModel)((ObjectNode)node.getParent()).getObject()).getClassName();
        
        if (userObject instanceof MethodInfo) {
        }
        
      }
      
    }
    
  }

  public class MemberNode extends ObjectNode {

    MemberNode(ClassNode parent, ClassElement member) {
      
      super(parent, member);
      
    }

    public ClassMember getMember() {
      
      // Cast holds because every MemberNode is built from a method or field of the class model.
      return (ClassMember)getObject();
      
    }
    
    public String toString() {
      
      return getMember().getLabel();
      
    }
    
  }

  public class ClassNode extends ObjectNode {

    ClassNode(ClassModel owner, ClassFileModel model) {
      
      super(null, model);
      
      // Methods are added first, then fields; the sort that follows sets their final order.
      for (int i = 0; i < model.getMethodCount(); i++) {
        childNodes.add(new MemberNode(this, model.getMethod(i)));
      }
      for (int i = 0; i < model.getFieldCount(); i++) {
        childNodes.add(new MemberNode(this, model.getField(i)));
      }
      // sort members
      helper.sort(childNodes);
      
      // inner classes
      Iterator iter = owner.getInnerModels(model.getClassName()).iterator();
      // Inner classes are appended after the sort, so they stay below the members, in the order
      // getInnerModels returns them.
      while (iter.hasNext()) {
        childNodes.add(new ClassNode(owner, (ClassFileModel)iter.next()));
      }
      
    }

    public ClassFileModel getModel() {
      
      return (ClassFileModel)getObject();
      
    }

    public ClassName getName() {
      
      return getModel().getClassName();
      
    }
    
    public String toString() {
      
      // Labels class nodes with the simple name only.
      return getName().getSimpleName();
      
    }
    
  }
  
}
