/*
 * Ties one source file to the ClassModel of its outer class and answers line-number lookups for
 * that class, its nested classes and their members. lineOf first asks the parsed bytecode for the
 * line of a method's code, then falls back to a SourceIndex built from the source text. loadIndex
 * builds that index on first need and keeps it in a field together with any failure, so later
 * calls reuse either outcome. readText and openStream give direct access to the source contents.
 */
package com.miretra.jclass;

import com.miretra.classref.ClassName;
import com.miretra.classref.MemberRef;
import com.miretra.classref.MethodDescriptor;
import com.miretra.lang.java.bytecode.model.ClassFileModel;
import com.miretra.lang.java.bytecode.model.CodeAttribute;
import com.miretra.lang.java.bytecode.model.MethodInfo;
import com.miretra.util.io.StreamUtils;
import com.miretra.util.source.SourceLocation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

// Source file of a class, used to look up line numbers of its classes and members
public class ClassFile {

  /**
   * Holds the bytecode models that the bytecode lookup reads, and supplies the class name used as
   * the parser's unit name.
   */
  private final ClassModel owner;
  private final SourceLocation source;
  /**
   * After the first loadIndex call exactly one of index and error is non-null, and neither changes
   * again.
   */
  private SourceIndex      index;
  private Exception  error;

  
  public ClassFile(ClassModel owner, SourceLocation source) {
    
    this.owner = owner;
    this.source = source;
    
  }

  
  public String toString() {
    
    return source.toString();
    
  }

  
  public InputStream openStream() throws IOException {
    
    return source.openStream();
    
  }

  
  public String readText() throws IOException {
    
    InputStream in = null;
    try {
      
      in = source.openStream();
      // Collects the whole stream in memory; toString() decodes it with the platform default
      // charset, not UTF-8 as SourceIndex does.
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      StreamUtils.copy(in, out);
      return out.toString();
      
    } catch (IOException e) {
      
      throw e;
      
    } finally {
      
      try { in.close(); } catch (Exception ignored) {}
      
    }
    
  }

  
  public int lineOf(ClassName className, MemberRef member) {
    
    // Stays -1 when neither the bytecode nor the source index has an answer.
    int rv = -1;
    
    // try line info from the class file first
    if ((member != null) && (member.isMethod())) {
      // Only method members try the bytecode; fields and a null member go straight to the source
      // index. The cast expects a method member to carry a MethodDescriptor.
      rv = lineOf(className, member.getName(), (MethodDescriptor)member.getDescriptor());
    }
    
    // try java ast
    if ((rv == -1) && (loadIndex() != null)) {
      SourceIndex.ClassEntry classEntry = index.classFor(className);
      if (classEntry != null) {
        
        // Starts from the class's own line, so a member missing from the index yields the line of
        // its class rather than -1.
        rv = classEntry.line;
        if (member != null) {
          SourceIndex.MemberEntry memberEntry = classEntry.findMember(member.toMemberInfo());
          if (memberEntry != null) {
            rv = memberEntry.line;
          }
        }
        
      }
    }
    
    return rv;
    
  }

  
  /**
   * Returns -1 if the class was not parsed, the method
   * is absent, or it has no code attribute.
   */
  public int lineOf(ClassName className, String methodName, MethodDescriptor type) {
    
    ClassFileModel in = owner.getModel(className);
    if (in != null) {
      MethodInfo method =
        in.findMethod(methodName, type);
      if (method != null) {
        CodeAttribute code = method.getCode();
        if (code != null) {
          // The method's line comes from the line-number data of its code attribute.
          return code.getLineNumbers().getFirstLine();
        }
      }
    }
    return -1;
    
  }

  // parses the source once; a failure is remembered and not retried
  public SourceIndex loadIndex() {
    
    if ((index == null) && (error == null)) {
      
      InputStream in = null;
      try {
        
        in = source.openStream();
        // Cuts at the last '/' or, failing that, the last '\\', so "src/a/B.java" gives the folder
        // "src/a" used as the parser classpath; with neither separator, substring throws and the
        // exception is kept in error.
        int cut = source.toString().lastIndexOf("/");
        if (cut == -1) {
          cut = source.toString().lastIndexOf("\\");
        }
        
        String[] classpath = new String[] { source.toString().substring(0, cut) }; // source folder for the parser
        String name = owner.getClassName().toString();
        // Keeps the text after the last '/' of the outer class name, e.g. "com/x/Foo" gives "Foo";
        // with no '/' the whole name is kept.
        String unitName = name.substring(name.lastIndexOf("/") + 1);
        index = new SourceIndex(classpath, unitName, in);
      
      } catch (Exception e) {
        
        // Once an exception is stored here, the check at the top skips parsing on every later
        // call, so this method keeps returning null.
        error = e;
      
      } finally {
        
        try { in.close(); } catch (Exception ignored) {}
        
      }
      
    }
    return index;
  
  }
  
}
