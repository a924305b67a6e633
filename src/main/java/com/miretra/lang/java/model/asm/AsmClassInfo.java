/*
 * Builds a ClassInfo for one class file from an ASM ClassReader. The constructor reads access
 * flags, name, superclass and interfaces straight from the reader, then runs ClassFileVisitor over
 * the file. During that single pass the visitor creates one AsmFieldMember or AsmMethodMember per
 * declaration and hands ASM each member's own visitor, which fills that member's references and
 * flags. The visitor also gathers class-level references from the generic signature and the class
 * annotations. Afterwards the member lists are wrapped read-only.
 */
package com.miretra.lang.java.model.asm;

import com.miretra.lang.java.TypeName;
import com.miretra.lang.java.model.ClassInfo;
import com.miretra.lang.java.model.FieldMember;
import com.miretra.lang.java.model.MethodMember;
import com.miretra.lang.java.model.ReferenceSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Attribute;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Implementation of ClassInfo that uses ASM.
 */
public class AsmClassInfo implements ClassInfo {

	private final TypeName
		name,
		superclass;
	
	private final TypeName[] 
		interfaces;

	private final ReferenceSet references;
	
	private final int
		access;
	
	private String sourceFile;

	private final List
		methods,
		fields;
	
    protected int
        flags = 0;
	

	/**
	 * Creates an instance using the specified ASM reader.
	 */
	AsmClassInfo(ClassReader reader) {
		access = reader.getAccess();
		name = TypeName.of(reader.getClassName());
		// Null when the class file names no superclass.
		superclass = reader.getSuperName() == null ? null :
			TypeName.of(null, reader.getSuperName());
		interfaces = TypeName.of(null, reader.getInterfaces(), false);
		ClassFileVisitor visitor = new ClassFileVisitor();
		// flags and sourceFile are written by the visitor callbacks during this call, so they are
		// set by the time the constructor returns.
		reader.accept(visitor, 0);
		
		methods = Collections.unmodifiableList(visitor.methods);
		fields = Collections.unmodifiableList(visitor.fields);
		references = visitor.references;
	}
	
    // flag 1: deprecated, flag 2: ignored
    protected final void markFlagsFromAnnotation(String annotationName){
        
        // Matches on a substring of the annotation descriptor, so any descriptor containing
        // "Deprecated" sets bit 1 and the second test sets bit 2; bits are only ever added.
        if (annotationName != null && annotationName.indexOf("Deprecated") > -1){
            flags |= 1;
        }
        
        if (annotationName != null && annotationName.indexOf("Structure101Ignore") > -1){
            flags |= 2;
        }
    }
    
    public int getFlags(){
        return flags;
    }

	public TypeName getName() {
		return name;
	}
	
	public boolean isInterface(){
		return (access & Opcodes.ACC_INTERFACE) != 0;
	}

	public int getAccessFlags() {
		return access;
	}

	public TypeName getSuperclass() {
		return superclass;
	}

	public TypeName[] getInterfaces() {
		return interfaces;
	}
	
	public ReferenceSet getReferences(){
		return references;
	}

	public int getMethodCount() {
		return methods.size();
	}

	public MethodMember getMethod(int i) {
		return (MethodMember) methods.get(i);
	}

	public int getFieldCount() {
		return fields.size();
	}

	public FieldMember getField(int i) {
		return (FieldMember) fields.get(i);
	}
	
	
	/**
	 * Runs only inside the constructor's accept call and writes into its own lists and set, which
	 * the constructor then adopts.
	 */
	private class ClassFileVisitor extends ClassVisitor {
		
		final List
			methods = new ArrayList(),
			fields = new ArrayList();
		
		final ReferenceSet
			references = new ReferenceSet();

		public ClassFileVisitor(){
			super(AsmTypes.ASM_API_LEVEL);
		}
		
		public void visit(int version, int access, String name,
				String signature, String superName, String[] interfaces) {

			if (signature != null){
				// Only construction is needed here: the reader gets the signature and the set to
				// fill, and the object is not kept.
				new GenericSignatureReader(signature, references);
			}
		}

		public void visitOuterClass(String owner, String n, String d) {}

		public AnnotationVisitor visitAnnotation(String annotation, boolean result) {
			markFlagsFromAnnotation(annotation);
			// The visibility flag is ignored, so runtime-visible and invisible annotations are
			// both counted.
			return new AsmAnnotationVisitor(references, annotation);
		}

		public void visitAttribute(Attribute attribute) {}

		public void visitInnerClass(String name, String outerName,	String innerName, int access) {}

		public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
			
			
			AsmFieldMember 
				field = new AsmFieldMember(access, name, descriptor);
			
			// The field is stored before its visitor is returned, so its later annotation
			// callbacks update an object that is already in the list.
			fields.add(field);
			
			if (signature != null){
				new GenericSignatureReader(signature, field.getReferences());
			}
				
			return field.newFieldVisitor();
		}

		public MethodVisitor visitMethod(int access, String name, String descriptor, String signature,	String[] exceptions) {
			
			AsmMethodMember
				method = new AsmMethodMember(access, name, descriptor, exceptions);
					
			methods.add(method);
			
			if (signature != null){
				new GenericSignatureReader(signature, method.getReferences());
			}
			
			return method.newMethodVisitor();
		}

		public void visitSource(String source, String debug) {
			sourceFile = source;
		}

		public void visitEnd() {
			
		}
	}
}
