/*
 * Callback through which scanning reports each class name with its source.
 */
package com.miretra.lang.java.classfile;

import com.miretra.lang.java.TypeName;

/**
 * Receives each class file found while an entry is scanned.
 */
public interface EntryVisitor {

	void visit(TypeName name, ClassFileSource source);
}
