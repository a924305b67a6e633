package com.miretra.lang.java.treeview;

import com.miretra.foundation.hiView.HierarchyProvider;
import com.miretra.foundation.hiView.ViewEntry;
import com.miretra.foundation.dependency.ViewNode;
import com.miretra.lang.java.xbase.JarNode;

/**
 * Label provider for creation of views by LogicalViewBuilder
 */
public class PackageLabelProvider implements HierarchyProvider {
  
  private final ViewNode rootNode;
  final LogicalViewBuilder owner;

  public PackageLabelProvider(LogicalViewBuilder owner, ViewNode rootNode) {
    this.owner = owner;
    this.rootNode = rootNode;
  }

  @Override
  public int getMode(Object item) {
    
    // External entries always get mode 0, whatever logicalTransform says.
    if (item instanceof ViewEntry
        && ((ViewEntry) item).isExternal())
      return 0;

    return owner.logicalTransform ? 0 : 1;
  }

  @Override
  public String getParentName(ViewEntry node) {
    // The parent is the part before the last dot, so "a.b.C" gives "a.b". A name with no dot has a
    // null parent.
    String id = node.getName(false);
    int iLastDot = id.lastIndexOf('.');
    return iLastDot == -1 ? null : id.substring(0, iLastDot);
  }

  @Override
  public String getRootName() {
    return null;
  }

  @Override
  public char getSeparator() {
    return '.';
  }

  @Override
  public Object getContext() {
    return null;
  }

  @Override
  public ViewNode getParentNode(ViewEntry refNode, String name, Object source) {
    
    //a fixed root node, if given, is used for every item
    if (rootNode!=null)
      return rootNode;

    //in package mode class nodes are placed under a node for their jar
    if (refNode instanceof ViewClassNode && !owner.logicalTransform) {
      
      String pkgName = null;
      com.miretra.util.io.ResourcePath resourcePath = null;
      
      // Any exception here leaves pkgName, resourcePath or both unset. The fallbacks below then
      // apply.
      try {
        ViewClassNode classNode = (ViewClassNode) refNode;
        
        pkgName = classNode.getClassModel().getSource().getPackageName();
        resourcePath = classNode.getClassModel().getSource().getPath();
        
        //prefix the package name when the class has no container of its own
        if (pkgName != null && classNode.getModelElement().getContainer()==null && !name.startsWith(pkgName))
          name = pkgName + "." + name;
        
      } catch (Exception e) {
        //do nothing
      }
      
      if (resourcePath == null)
        resourcePath = com.miretra.util.io.ResourcePath.create("(unknown)");
      
      // A new JarNode is built on every call and handed to getOrCreateJar along with the name.
      JarNode jar = new JarNode(pkgName, resourcePath, null);
      
      // The name may carry the package prefix added above. For example, package "a.b" and name "C"
      // become "a.b.C".
      return owner.getOrCreateJar(refNode.getView(), name, jar);
    }
    return refNode.getView().root;
  }
}
