/*
 * Records the types an annotation refers to in a given ReferenceSet while ASM walks it: the
 * annotation type on construction, each enum value's type and each nested annotation's type.
 * Nested annotations and arrays return this same visitor, so findings at any depth land in one
 * set.
 */
package com.miretra.lang.java.model.asm;

import com.miretra.lang.java.model.ReferenceSet;
import com.miretra.logging.HeadwayLogger;

import org.objectweb.asm.AnnotationVisitor;

/**
 * ASM annotation handler that extracts dependencies.
 */
public class AsmAnnotationVisitor extends AnnotationVisitor {

	private final ReferenceSet references;

	/**
	 * Creates a handler instance with the specified reference set.
	 */
	public AsmAnnotationVisitor(ReferenceSet references, String annotation) {
	  super(AsmTypes.ASM_API_LEVEL);
	
		this.references = references;
		
		if (annotation != null){
			addAnnotationRef(annotation, "(outer)");
		}
	}
	
	private void addAnnotationRef(String desc, String name){
		try{
			AsmTypes.addDescriptorRef(references, desc);
		}catch(Exception e){
			HeadwayLogger.warning("Error in AnnotationsHandler: Failed to add class reference for " 
					+ desc + " (annotation name = '" + name + "'");
		}
	}

	public void visit(String name, Object value) {}
	
	public void visitEnum(String name, String desc, String value) {
		addAnnotationRef(desc, name);
	}
	
	public AnnotationVisitor visitAnnotation(String name, String desc){
	  addAnnotationRef(desc, name);
	  return this;
	}
	
	public AnnotationVisitor visitArray(String name) {
	     return this;
	}

	public void visitEnd() {}
}
