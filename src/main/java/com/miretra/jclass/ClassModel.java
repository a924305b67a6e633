/*
 * Loads the class file of one outer class from a ClassSpace into a map of ClassFileModel keyed by
 * ClassName, then loads every inner class the model lists, recursively. The constructor does all
 * the parsing once; the getters only read the map, and root keeps the resource where the outer
 * class file was found. getSourcePath derives the source file path from the outer model's recorded
 * source file name, and locate searches for that path, first through a SourceLocator and then by
 * guessing folders near the class file's root. ClassViewerTree and ClassFile read these models.
 */
package com.miretra.jclass;

import com.miretra.classref.ClassName;
import com.miretra.lang.java.bytecode.ClassFormatException;
import com.miretra.lang.java.bytecode.model.ClassFileModel;
import com.miretra.classpath.ClassSpace;
import com.miretra.classpath.ClasspathResource;
import com.miretra.classpath.ClasspathRoot;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.source.SourceDirectory;
import com.miretra.util.source.SourceLocation;
import com.miretra.util.source.SourceLocator;

import java.io.EOFException;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClassModel {

  private final ClassName className;
  private final ClasspathResource root;
  /**
   * Maps ClassName to ClassFileModel; it also serves as the visited set, so each inner class is
   * parsed at most once even when models list each other.
   */
  private final Map        models = new HashMap();
  
  
  
  public ClassModel(ClassName className, ClassSpace classpath) {
    
    // Nested names are refused because inner classes are reached only through their outer class's
    // listing.
    if ((className == null) || (className.isNested())) {
      throw new IllegalArgumentException("JClassModel only accepts valid OUTER classes!");
    }
    
    this.className = className;
    // Null when the outer class file is not found on any root or the class space cannot be opened.
    root = parseClass(className, classpath);
    
  }

  
  // parses the class file and, recursively, those of its inner classes
  private ClasspathResource parseClass(ClassName className, ClassSpace classpath) {
    
    ClasspathResource rf = null;
    try {
      
      // Each call, including every recursive one, opens the class space here and closes it in its
      // own finally block.
      classpath.open();
      
      // Roots are tried in order, and the first one that holds "<internal name>.class" wins.
      rf =
        search(classpath, className.getInternalName() + ".class", null, null);
      
      if (rf != null) {
        
        InputStream in = null;
        try {
          
          in = rf.openStream();
          
          ClassFileModel model = new ClassFileModel(in);
          // The model is stored before the inner classes are visited, so an inner class that lists
          // its outer class again finds it in the map and is not reparsed.
          models.put(className, model);
          
          ClassName[] other = model.getInnerClassNames();
          for (int i = 0; i < other.length; i++) {
            // A truncated or malformed class file stops parsing of that class quietly; it is
            // missing from models, so getModel returns null for it.
            if (!models.containsKey(other[i])) {
              parseClass(other[i], classpath);
            }
          }
          
        } catch (EOFException e) {
          
        } catch (ClassFormatException e) {
          
        } catch (Exception e) {
          
          HeadwayLogger.logStackTrace(e);
          HeadwayLogger.info("[JClassModel::parse] Unexpected error (" + e + ") reading " + rf);
          
        } finally {
          
          try { in.close(); } catch (Exception e) { HeadwayLogger.info("[JClassModel::parse] failed to close stream " + e); }
          
        }
        
      }
      
    } catch (Exception e) {
      
      HeadwayLogger.logStackTrace(e);
      HeadwayLogger.info("[JClassModel::classpath.open] Unexpected error (" + e + ")");
      
      // Opening or searching the class space failed, so no resource is reported.
      return null;
      
    } finally {
      
      try { classpath.close(); } catch (Exception e) {}
      
    }
    
    // Only the outermost call's result is kept (as root); results of the recursive calls are
    // discarded.
    return rf;
    
  }

  
  public ClassName getClassName() {
    
    return className;
    
  }

  
  public ClasspathResource getRoot() {
    
    return root;
    
  }

  
  public ClassFileModel getOuterModel() {
    
    return getModel(className);
    
  }

  
  public ClassFileModel getModel(ClassName className) {
    
    return (ClassFileModel)models.get(className);
    
  }
  
  
  public List getInnerModels(ClassName outerClassName) {
    
    // Collects models whose getOuterClass() equals the given name; the order follows HashMap
    // iteration and is not stable.
    List models = new ArrayList();
    
    for (ClassName className : (Set<ClassName>)this.models.keySet()) {
      if ((className.isNested()) && (className.getOuterClass().equals(outerClassName))) {
        models.add(getModel(className));
      }
    }
    
    return models;
    
  }
  
  
  public String toString() {
    
    return className.getClassName();
    
  }
  
  
  // path of the source file relative to the classpath root
  public String getSourcePath() {
    
    // With no outer model or no recorded source file, the name derived from the class name is used
    // instead.
    ClassFileModel outer = getOuterModel();
    if ((outer == null) || (outer.getSourceFile() == null)) {
      return className.getSourceFileName();
    }
    
    StringBuffer sourcePath = new StringBuffer(outer.getSourceFile());
    
    // if the class file records a file *name* (as opposed to a path)
    if (sourcePath.indexOf("/") == -1) {
      
      String rname = className.getPackageInternalName();
      
      // if there is a package prefix, insert it
      if (rname != null) {
        sourcePath.insert(0, "/");
        sourcePath.insert(0, rname);
      }
      
    }
    
    return sourcePath.toString();
    
  }
  
  
  public SourceLocation locate(SourceLocator locator, String[] sourcepath, PrintStream trace) {
    
    SourceLocation source = null;
    
    // Attempts run in order and stop at the first hit: the locator, then the root's base
    // directory, then each sourcepath entry beside the root folder.
    String fpath = getSourcePath();
    
    // first attempt
    source = locator.locate(fpath, 0, null, trace, "Trying ");
    
    if ((source == null) && (root != null)) {
      
      // fall back
      source = SourceLocator.locateIn(new SourceDirectory(root.getBaseDirectory()), fpath, 0, null, trace, "Guessing ");
      if ((source  == null) && (sourcepath != null)) {
        
        File file = root.getRoot().getFile();
        if ((file != null) && (file.isDirectory()) && (file.getParentFile() != null)) {
          try {
            
            SourceDirectory parent = new SourceDirectory(file.getParentFile());
            for (int i = 0; i < sourcepath.length;i++) {
              // For a root folder /p/classes and entry "src" this tries /p/src/<source path>.
              source = SourceLocator.locateIn(parent, sourcepath[i] + "/" + fpath, 0, null, trace, "Guessing ");
              if (source != null) return source;
            }
            
          } catch (Exception ignored) {}
        }
        
      }
      
    }
    
    return source;
    
  }

  
  private ClasspathResource search(ClassSpace set, String fpath, PrintStream trace, String prefix) {
    
    // A null class space finds nothing.
    if (set != null) {
      
      for (int i = 0; i < set.getRootCount(); i++) {
        
        ClasspathResource rv = tryRoot(set.getRoot(i), fpath, trace, prefix);
        if (rv != null) {
          
          return rv;
          
        }
        
      }
      
    }
    
    return null;
    
  }

  
  private ClasspathResource tryRoot(ClasspathRoot root, String fpath, PrintStream trace, String prefix) {
    
    ClasspathResource rv = root.findResource(fpath);
    
    // Each attempt prints one line such as "<prefix>dir/com/x/Foo.class [FAILED]", with
    // backslashes in the root turned into '/'.
    if (trace != null) {
      try {
        
        trace.print(prefix);
        trace.print(root.toString().replace('\\', '/'));
        trace.print("/");
        trace.print(fpath);
        
        if (rv == null) {
          trace.println(" [FAILED]");
        } else {
          trace.println(" [SUCCEEDED]");
        }
        
      } catch (Exception ignored) {}
    }
    
    return rv;
    
  }

  
  public int positionOf(String classRef) {
    
    // not implemented
    return -1;
    
  }
  
}
