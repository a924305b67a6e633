package com.miretra.lang.java.parse;

import com.miretra.lang.java.TypeName;
import com.miretra.lang.java.bytecode.ClassFormatException;
import com.miretra.lang.java.bytecode.info.ClassFile;
import com.miretra.lang.java.classfile.ClassFileSource;
import com.miretra.lang.java.classfile.ClassPath;
import com.miretra.lang.java.classfile.ClasspathEntry;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.ParameterSet;
import com.miretra.util.paths.SourcePathList;
import com.miretra.util.source.SourceDocument;
import com.miretra.util.source.SourceFile;
import com.miretra.util.source.SourceFinder;
import com.miretra.util.source.SourceRoot;

import java.io.EOFException;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Deals with parsing classes from bytecode
 */
public class ClassModel {
	private final TypeName classpathEntryName; // the name of the outer class we started with
														  // e.g. com.example.Bang -> com/example/Bang.class
	private final ClassFileSource classpathEntry;
	private final Map parsedClasses = new HashMap();

	/**
	 * Parses the outer class and, recursively, its inner classes. classpathEntry is null when the
	 * class is not found or the classpath could not be opened.
	 */
	public ClassModel(TypeName outerClassName, ClassPath jClassPath) {
		if (outerClassName==null || outerClassName.isInner()) {
			throw new IllegalArgumentException("JClassModel only accepts valid OUTER classes!");
		} else {
			this.classpathEntryName = outerClassName;
			this.classpathEntry = parseClass(outerClassName, jClassPath);
		}
	}
	
	/**
	 * The model of the outer class on a project's classpath (its folders and archives as the
	 * project settings list them), read through the class-file entries of the same files.
	 */
	public ClassModel(TypeName outerClassName, com.miretra.lang.java.classpath.Classpath projectClasspath) {
		this(outerClassName, ClassPath.of(projectClasspath));
	}

	/**
	 * The source of the outer class as a document to show: looked for under the source paths,
	 * else beside its class files (see {@link #findSource}); null when none is found. The options
	 * do not change where the source is looked for.
	 */
	public SourceDocument parseClass(SourcePathList sourcePaths, ParameterSet options) {
		List<SourceRoot> roots = new ArrayList<SourceRoot>();
		if (sourcePaths != null)
			for (String path : sourcePaths.getItems())
				roots.add(new SourceRoot(new File(path)));
		SourceFile found = findSource(new SourceFinder(roots.toArray(new SourceRoot[0])), null);
		return found == null ? null : new SourceDocument(found.getFile(), found.getEntry());
	}

	/**
	 * Every call, including each recursive call for an inner class, opens the classpath and closes
	 * it in the finally block.
	 */
	private ClassFileSource parseClass(TypeName className, ClassPath classPath) {

		ClassFileSource token;
		try {
		try {
			classPath.open();

			// The first classpath entry that holds the file wins.
			token = findInClasspath(classPath, className.getPath() + ".class", null);
			if (token != null) {
				InputStream in = null;
				try {
					in = token.open();
					// A truncated or malformed class file is dropped silently and never reaches
					// parsedClasses. Other failures are logged.
					ClassFile classFile = new ClassFile(in);
					// Recorded before inner classes are visited, so the containsKey check stops a
					// class from being parsed twice or recursing back into itself.
					parsedClasses.put(className, classFile);

			        TypeName[] innerClassNames = classFile.getInnerClassNames();
			        for (int i = 0; i < innerClassNames.length; i++) {
			        	if (!parsedClasses.containsKey(innerClassNames[i])) {
			        		// Need to parse the inner classes as well. If not available, ignore.
				        	parseClass(innerClassNames[i], classPath);
			        	}
			        }
				} catch (EOFException ex) {
				} catch (ClassFormatException ex) {
		    	} catch (Exception ex) {
					HeadwayLogger.logStackTrace(ex);
		    		HeadwayLogger.info("[JClassModel::parse] Unexpected error (" + ex + ") reading " + token);
				} finally {
					try {
						// in is null if token.open() failed. The resulting exception is caught
						// here and only logged.
						in.close();
					} catch (Exception e) {
						HeadwayLogger.info("[JClassModel::parse] failed to close stream " + e);
					}
				}
			}
		} catch (Exception ex) {
			HeadwayLogger.logStackTrace(ex);
			HeadwayLogger.info("[JClassModel::classpath.open] Unexpected error (" + ex + ")");
			// The finally block below still closes the classpath on this path.
			return null;
		}
		} finally {
			try {
				classPath.close();
			} catch (Exception ex) {
				// Closing failures are ignored
			}
		}		return token;
		
	}
	
	public ClassFile getOuterClassInfo() {
		return getClassInfo(classpathEntryName);	
	}
	
	public ClassFile getClassInfo(TypeName className) {
		return (ClassFile)parsedClasses.get(className);
	}
	
	public String toString() {
		return classpathEntryName.getName();
	}
	
	/**
	 * For example, a SourceFile of "Bang.java" in package com/example gives
	 * "com/example/Bang.java". A value that already holds '/' is used unchanged.
	 */
	public String getSourcePath() {
		// Use the SourceFile attribute of the outer class, prefixed by
		// the package path when it holds no folder
		ClassFile classFile = getOuterClassInfo();
		if (classFile==null || classFile.getSourceFile()==null) {
			return classpathEntryName.getDefaultSourcePath();
		} else {
			StringBuffer sf = new StringBuffer(classFile.getSourceFile());
			if (sf.indexOf("/")==-1) {
				String pkg = classpathEntryName.getPackagePath();
				// A null package path leaves the bare file name.
				if (pkg!=null) {
					sf.insert(0, "/");
					sf.insert(0, pkg);
				}
			}
			return sf.toString();
		}
	}
	
	/**
	 * Find a source file object for the given class
	 */
	public SourceFile findSource(SourceFinder sourceFinder, String [] additionalSearchRoots) {
		SourceFile result = null;
		
		String srcPath = getSourcePath(); 
		
		// Try and find it in the advised source paths		
		result = sourceFinder.find(srcPath, 0, null, "Trying ");
		
		// Try and find it next to the file holding the class
		if (result==null && classpathEntry!=null) {
			result = SourceFinder.findIn(new SourceRoot(classpathEntry.getFile()), srcPath, 0, null, "Guessing ");

			// Try the additional search roots under the parent of the
			// top-level classpath entry directory
			if (result==null && additionalSearchRoots!=null) {
				File toplevelClassEntry = classpathEntry.getClasspathEntry().getFile();
				// Only directory entries get this step, so classes from jars skip it.
				if (toplevelClassEntry!=null && toplevelClassEntry.isDirectory()) {
					File rootFile = toplevelClassEntry.getParentFile();
					try {
						if (rootFile==null) return result;
						SourceRoot sourceRoot = new SourceRoot(rootFile);
						for (int i=0;i<additionalSearchRoots.length;i++) {
							// For example, entry /proj/bin and root "src" look for
							// "src/com/example/Bang.java" under /proj.
							result = SourceFinder.findIn(sourceRoot, additionalSearchRoots[i] + "/" + srcPath, 0, null, "Guessing ");
							if (result!=null) return result;
						}
					} catch (Exception ex) {
						// Don't worry about the error in trying to help us find the source
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Entries are tried in classpath order. A null classpath yields null.
	 */
	private ClassFileSource findInClasspath(ClassPath jClassPath, String entryName, String messagePrefix) {
		if (jClassPath != null) {
			for (int i = 0; i < jClassPath.size(); i++) {
				ClassFileSource token = findInEntry(jClassPath.getEntry(i), entryName, messagePrefix);
				if (token != null) {
					return token;
				}
			}
		}
		return null;
	}

	private ClassFileSource findInEntry(ClasspathEntry classpathEntry, String entryName, String messagePrefix) {
		ClassFileSource result = classpathEntry.findEntry(entryName);
		try {
			String status = " [SUCCEEDED]";
			if (result==null) {
				status = " [FAILED]";
			}
			// Backslashes become '/' so log lines read the same on every platform. Logging
			// failures never affect the result.
			HeadwayLogger.debug(messagePrefix + classpathEntry.toString().replace('\\','/') + "/" + entryName + status);
		} catch (Exception ex) {}
		return result;
	}
	
}
