/*
 * A field built from ASM's visitField data. newFieldVisitor gives ASM a visitor whose annotation
 * callbacks set this field's flag bits and add each annotation's types to the field's own
 * ReferenceSet.
 */
package com.miretra.lang.java.model.asm;

import com.miretra.lang.java.model.FieldMember;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Attribute;
import org.objectweb.asm.FieldVisitor;

public class AsmFieldMember extends FieldMember {

	AsmFieldMember(int access, String name, String descriptor) {
		super(access, name, descriptor);
	}
	
	FieldVisitor newFieldVisitor(){
		return new FieldVisitorImpl();
	}

	private class FieldVisitorImpl extends FieldVisitor {
		
		public FieldVisitorImpl() {
			super(AsmTypes.ASM_API_LEVEL);
	    }

	    public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
			markFlagsFromAnnotation(annotation);
	        return new AsmAnnotationVisitor(getReferences(), annotation);
	    }
	    
		public void visitAttribute(Attribute attribute) {}
	    
		public void visitEnd() {}
		
	}
}
