/*
 * Parses one Java compilation unit with the Eclipse JDT ASTParser and records each type
 * declaration, field and method with its line number, as a tree of ClassEntry objects that hold
 * MemberEntry objects. A visitor walks the AST in source order; currentClass tracks the type whose
 * body is being visited, set by addClass and moved to its enclosing type in endVisit, and new
 * members are added to it. Each class is also stored in classesByName under a ClassName built from
 * the package and its enclosing names, which classFor and findClassBySuffix look up.
 * ClassEntry.findMember then matches a MemberSignature against the recorded members.
 */
package com.miretra.jclass;

import com.miretra.classref.ClassName;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.MemberSignature;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

// Index of the classes and members of a Java source file with their line numbers
public class SourceIndex {

  /**
   * Only top-level types are kept here; nested ones are reachable through their enclosing entry's
   * members.
   */
  private final List topLevelClasses = new ArrayList();
  private ClassEntry currentClass = null;
  /**
   * Set when the package declaration is visited; getKey reads it at call time, so keys made after
   * that include the package.
   */
  private String packageName = null;
  private Map      classesByName = new HashMap();
  private int counter = 0;


  public SourceIndex(String[] classpath, String unitName, InputStream stream) throws IOException {
    
    // create AST parser
    ASTParser parser = null;
    try {
      
      // Parses at the Java 8 language level.
      parser = org.eclipse.jdt.core.dom.ASTParser.newParser(org.eclipse.jdt.core.dom.AST.JLS8);
      
    } catch (Exception ex) {
      
      HeadwayLogger.info(" Exception for AST: " + ex.getMessage());
      
    }
    // Gives the parser the class path entries, no source path or encodings, and no boot class path
    // of the running VM; binding resolution uses this together with the unit name.
    parser.setEnvironment(null, classpath, null, false);
    parser.setUnitName(unitName); // give parser identifier
    parser.setSource(readSource(stream)); // provide source
    parser.setKind(ASTParser.K_COMPILATION_UNIT); // parse as normal java source file
    parser.setResolveBindings(true); // enable binding resolution
    // No progress monitor is passed.
    final CompilationUnit unit = (CompilationUnit)parser.createAST(null); // parse
    
    // visit
    unit.accept(new ASTVisitor() {
      
      public boolean visit(PackageDeclaration node) {
        packageName = node.getName().getFullyQualifiedName();
        return true;
      }

      public boolean visit(TypeDeclaration node) {
        
        // Type lines are recorded one less than the line where the declaration node starts (10
        // gives 9); fields and methods keep their start line.
        if (node.isInterface()) {
          // interface is special type of class
          addClass(node.getName().resolveBinding().getName(), true, unit.getLineNumber(node.getStartPosition()) -1);
        } else {
          addClass(node.getName().resolveBinding().getName(), false, unit.getLineNumber(node.getStartPosition()) -1);
        }
        return true; // visit children
        
      }

      public void endVisit(TypeDeclaration node) {
        // Leaving a type body moves back to the enclosing type, so the members that follow attach
        // to it.
        currentClass = currentClass.enclosing;
      }

      public boolean visit(EnumDeclaration node) {
        // Enums take the identifier as written rather than a resolved binding, and are never
        // flagged as interfaces.
        addClass(node.getName().getIdentifier(), false, unit.getLineNumber(node.getStartPosition()) -1);
        return true;
      }

      public void endVisit(EnumDeclaration node) {
        currentClass = currentClass.enclosing;
      }

      public boolean visit(FieldDeclaration node) {
        addField(node, unit.getLineNumber(node.getStartPosition()));
        return true;
      }

      public boolean visit(MethodDeclaration node) {
        addMethod(node, unit.getLineNumber(node.getStartPosition()));
        return true;

      }

    });
    
  }

  
  // reads the whole stream as UTF-8 and closes it
  public static char[] readSource(InputStream stream) throws IOException {
    
    // A null stream gives null; otherwise the text is decoded as UTF-8 in chunks of 1024 chars and
    // the stream is closed even when reading fails.
    if (stream != null) {
      
      try {
        
        Writer writer = new StringWriter(); // write to string buffer
        char[] buffer = new char[1024]; // read 1024 chars at a time
        Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        int n;
        while ((n = reader.read(buffer)) != -1) {
          writer.write(buffer, 0, n);
        }
        
        return writer.toString().toCharArray(); // return source

      } finally {
      
        stream.close();
        
      }
      
    }
    
    return null;
  
  }

  // adds a class nested in the current class, or a top level class, and makes it current
  private void addClass(String type, boolean isInterface, int line) {
    
    // The new entry records the current class as its enclosing type, which getKey later walks.
    ClassEntry classEntry = new ClassEntry(isInterface, type, currentClass, line);
    if (currentClass != null) {
      currentClass.members.add(classEntry);
    } else {
      topLevelClasses.add(classEntry);
    }
    currentClass = classEntry;
    // A second type with the same key replaces the earlier entry in the map, though both stay in
    // the tree.
    classesByName.put(classEntry.getKey(), classEntry);
    
  }

  private void addField(FieldDeclaration field, int line) {
    
    String type = null;
    // Each fragment of a declaration like "int a, b;" becomes its own member, with the same type
    // and line.
    for (VariableDeclarationFragment fragment : (List<VariableDeclarationFragment>)field.fragments()) {
      
      String name = fragment.getName().toString();
      type = null;
      try {
        
        // resolveBinding() may return null; the exception from getName() is caught and the type's
        // source text is used instead.
        type = field.getType().resolveBinding().getName();
        
      } catch (Exception ex) {
        
        type = field.getType().toString();
        
      }
      
      MemberSignature signature = new MemberSignature(name, type);
      
      // check to see if member should be in a different class
      if (field.getParent().getNodeType() == ASTNode.TYPE_DECLARATION) {
        String classType = ((TypeDeclaration)field.getParent()).resolveBinding().getName();
        if (!classType.equals(currentClass.simpleName)) {
          ClassEntry fieldClass = findClassBySuffix(classType);
          if (fieldClass != null) {
            
            currentClass = fieldClass;
            
          }
        }
      }
      
      currentClass.members.add(new MemberEntry(signature, line, field)); // add member
      
    }
    
  }

  private void addMethod(MethodDeclaration method, int line) {
    
    // return type
    String type = null;
    // Constructors have no return type node, so their type stays null.
    if (method.getReturnType2() != null) {
      ITypeBinding binding = method.getReturnType2().resolveBinding();
      if (binding != null) {
        type = binding.getName();
      } else {
        type = method.getReturnType2().toString();
      }
    }
    // parameters
    String[] sig = null;
    List<String> sigTmp = new ArrayList<String>();
    for (SingleVariableDeclaration param : (List<SingleVariableDeclaration>)method.parameters()) {
      // Parameter types are kept as written in the source, e.g. "Map.Entry", and findMember
      // compares requested types against this text by suffix.
      sigTmp.add(param.getType().toString());
    }
    // A method without parameters records null rather than an empty array.
    if (sigTmp.size() != 0) {
      sig = sigTmp.toArray(new String[sigTmp.size()]);
    }
    // combine
    String name = null;
    try {
      
      // Falls back to the name as written when the binding cannot be resolved; for a constructor
      // the name is the class's simple name, which findMember relies on.
      name = method.resolveBinding().getName();
      
    } catch (Exception ex) {
      
      name = method.getName().toString();
      
    }
    MemberSignature signature = new MemberSignature(name, type, sig);

    // check to see if member should be in a different class
    if (method.getParent().getNodeType() == ASTNode.TYPE_DECLARATION) {
      String classType = ((TypeDeclaration)method.getParent()).resolveBinding().getName();
      if (!classType.equals(currentClass.simpleName)) {
        ClassEntry methodClass = findClassBySuffix(classType);
        if (methodClass != null) {
          
          currentClass = methodClass;
          
        }
      }
    }
    
    currentClass.members.add(new MemberEntry(signature, line, method)); // add member
    
  }

  
  public ClassEntry classFor(ClassName className) {
    
    // Matches only a ClassName equal to one built by getKey, i.e. the internal form with '$' for
    // nesting, such as "com/x/Outer$Inner".
    return (ClassEntry)classesByName.get(className);
    
  }

  
  /**
   * Matches any key whose text ends with suffix after a '/' or '$', so "Inner" matches
   * "a/Outer$Inner" but not "a/Outer$MyInner". With several matches, the last one in hash
   * iteration order wins. Returns null if none match.
   */
  public ClassEntry findClassBySuffix(String suffix) {
    
    ClassEntry rv = null;
    // The first test also matches the simple name of a top-level type: suffix "Outer" matches key
    // "a/Outer" because "/a/Outer" ends with "/Outer".
    for (Map.Entry e : ((Set<Map.Entry>)classesByName.entrySet())) {
      
      ClassName chk = (ClassName)e.getKey();
      if (("/" + chk).endsWith("/" + suffix) || chk.toString().endsWith("$" + suffix)) {
        rv = (ClassEntry)classesByName.get(chk);
      }
      
    }
    return rv;
    
  }

  
  /**
   * Prints each top-level type with its members, indenting four spaces per nesting level.
   */
  public void dump(PrintStream ps) {
    
    for (int i = 0; i < topLevelClasses.size(); i++) {
      dumpClass(ps, (ClassEntry)topLevelClasses.get(i), "");
    }
    
  }

  
  private void dumpClass(PrintStream ps, ClassEntry clazz, String indent) {
    
    ps.print(indent);
    ps.print(clazz);
    ps.print(" { // ");
    ps.println(clazz.getKey());
    for (int i = 0; i < clazz.members.size(); i++) {
      
      Object member = clazz.members.get(i);
      if (member instanceof ClassEntry) {
        dumpClass(ps, (ClassEntry)member, indent + "    ");
      } else {
        ps.print(indent);
        ps.print("    ");
        ps.println(member);
      }
      
    }
    ps.print(indent);
    ps.println("}");
    
  }

  
  public class ClassEntry {

    public final boolean isInterface;
    public final ClassEntry      enclosing;
    public final String          simpleName;
    /**
     * One less than the declaration's start line, as set by the visitor.
     */
    public final int       line;
    /**
     * Holds MemberEntry and nested ClassEntry objects mixed, in the order they were visited.
     */
    public final List            members = new ArrayList();


    ClassEntry(boolean isInterface, String simpleName, ClassEntry enclosing, int newLine) {
      
      this.isInterface = isInterface;
      this.simpleName = simpleName;
      this.enclosing = enclosing;
      line  = newLine;
      
    }

    
    public String toString() {
      
      return (isInterface ? "interface " : "class ") + simpleName;
      
    }
    
    
    /*
     * Used as a map key. Forms a unique name that refers to this
     * type
     */

    public ClassName getKey() {
      
      // Prepends each enclosing name with '$', then the package with '/': package a.b, Outer
      // containing Inner gives "a/b/Outer$Inner".
      StringBuffer name = new StringBuffer();
      name.append(simpleName);
      for (ClassEntry enclosing = this.enclosing
          ; enclosing != null; enclosing = enclosing.enclosing) {
        name.insert(0, "$");
        name.insert(0, enclosing.simpleName);
      }
      if (packageName != null) {
        name.insert(0, '/');
        name.insert(0, packageName.replace('.', '/'));
      }
      return ClassName.forInternalName(name.toString());
      
    }
    
    
    /**
     * Returns the first member that matches. Fields match by name alone. Methods match by name and
     * parameter count, and each requested type, with "$" turned into ".", must be the recorded
     * type or end with it after a ".": "java.util.Map.Entry" matches "Map.Entry", but
     * "java.util.HashMap" does not match "Map". Nested class entries are skipped.
     * A null sig gives null.
     */
    public MemberEntry findMember(MemberSignature sig) {
      
      String str = "findMember thang: " + (sig == null ? null : sig.getName()) + "\n ---->" + packageName + " " + getKey() + "\n";
      
      if (sig == null) {
        
        str.concat("no sig.");
        return null;
        
      }
      
      for (Iterator iter = members.iterator(); iter.hasNext();) {
        
        MemberEntry localMember = null;
        Object member = iter.next();
        if (member instanceof MemberEntry) {
          
          localMember = (MemberEntry)member;
          MemberSignature localSig = localMember.signature;
          
          // constructors and static initialisers are recorded under the class name
          if ((sig.getName().equals("<init>")) ||
              (sig.getName() .equals("<clinit>"))) {
            // The replacement uses this entry's simple name.
            sig = new MemberSignature(simpleName, sig.getType(), sig.getParamTypes());
          }
          
          // Field lookups compare names only; a field request never matches a method entry, and a
          // method request never matches a field entry.
          if ((sig.isField()) && (localSig.isField())) {
            str = str.concat("isField ok, name is: " + sig.getName() + "    local is: " + localSig.getName());
            if (sig.getName().equals(localSig.getName())) {
              return localMember;
            }
            continue;
          }
          
          if (!sig.isMethod() || !localSig.isMethod()) {
            continue;
          }
          if (!sig.getName().equals(localSig.getName())) {
            continue;
          }
          
          // name did match, check params
          str = str.concat(" name matched ");
          str = str.concat(" \n    Local sig " + localSig + "\n looking for " +  sig);
          // Methods with the same name but a different parameter count are skipped.
          if (sig.getParamCount() == localSig.getParamCount()) {
            
            boolean matches = true;
            for (int i = 0; i < localSig.getParamCount(); ++i) {
              
              String localType = localSig.getParamType(i);
              String ourType = sig.getParamType(i);
              // Example: requested "java.util.Map$Entry" becomes ".java.util.Map.Entry", which
              // ends with ".Entry", so a recorded "Entry" matches; "int" against "int" also
              // matches.
              if (!("." + ourType.replace("$", ".")).endsWith("." + localType)) {
                matches = false;
                str = str.concat(" sig NOT matched " + localType +
                           "looking for " + ourType);
                break;
              }
            }
            if (matches) {
              return localMember;
            }
            
          }
          
        }
        
      }
      return null;
      
    }
    
  }
  

  public class MemberEntry {
    
    public MemberSignature signature;
    public int line;
    /**
     * The declaration node the member came from; fragments of one field declaration share it.
     */
    public ASTNode node;
    public String label;
    
    MemberEntry(MemberSignature signature, int line, ASTNode newNode) {
      
      this.signature = signature;
      this.line = line;
      this.node = newNode;
      
    }

    
    public String toString() {
      
      // Includes the declaration node's text after the signature.
      return signature.toString() + "-" + node.toString();
      
    }
    
  }

  
  public static void main(String[] args) throws Exception {
  
    // Indexes a fixed local source file, using its folder as the parser classpath, then logs the
    // result of a classFor lookup.
    String path = "c:/temp/test.java";
    FileInputStream ips = new FileInputStream(path);
    String[] jPathArr = {"c:/temp"};
    SourceIndex indexer = new SourceIndex(jPathArr, "com.example.lambda", ips);
    
    SourceIndex.ClassEntry chkClass = indexer.classFor(null);
    if (chkClass != null) {
      
      HeadwayLogger.info(" class is " + chkClass);
      
    } else {
      
      HeadwayLogger.warning("NFG. ");
      
    }
  
  }

}
