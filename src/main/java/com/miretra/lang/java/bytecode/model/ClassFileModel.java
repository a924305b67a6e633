/*
 * Reads a class file once with an ASM ClassVisitor that fills this object's fields as ASM calls
 * back. visit sets the class name, visitSource the source file, visitInnerClass the nested
 * classes, and visitField and visitMethod the member lists. A method gets a CodeAttribute when ASM
 * reports code, and that attribute collects the method's line numbers. After the constructor
 * returns the model is only read, and findMethod matches by name and descriptor string.
 */
package com.miretra.lang.java.bytecode.model;

import com.miretra.classref.ClassName;
import com.miretra.classref.MethodDescriptor;
import com.miretra.lang.java.bytecode.ClassFormatException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * A class file read for the class viewer and source line lookup: the class, its inner classes,
 * source file, methods (with line tables) and fields.
 */
public class ClassFileModel {

	private ClassName
		className;

	private String
		sourceFile;

	private final List<ClassName>
		innerClassNames = new ArrayList<>();

	private final List<MethodInfo>
		methods = new ArrayList<>();

	private final List<ClassMember>
		fields = new ArrayList<>();

	/**
	 * Reads a class file; the stream is left open.
	 */
	public ClassFileModel(InputStream in) throws IOException, ClassFormatException {
		ClassReader reader;
		try {
			reader = new ClassReader(in.readAllBytes());
			// SKIP_FRAMES leaves out stack map frames, which nothing here reads. ASM's parse
			// errors surface as RuntimeExceptions and become ClassFormatException, while an
			// IOException from reading the stream passes through.
			reader.accept(new Reader(), ClassReader.SKIP_FRAMES);
		} catch (RuntimeException e) {
			throw new ClassFormatException("Not a readable class file: " + e, e);
		}
	}

	public ClassName getClassName() {
		return className;
	}

	/**
	 * The source file named by the class file ("Foo.java"), or null.
	 */
	public String getSourceFile() {
		return sourceFile;
	}

	/**
	 * The classes nested in this one, as the class file lists them.
	 */
	public ClassName[] getInnerClassNames() {
		return innerClassNames.toArray(new ClassName[0]);
	}

	public int getMethodCount() {
		return methods.size();
	}

	public MethodInfo getMethod(int i) {
		return methods.get(i);
	}

	public int getFieldCount() {
		return fields.size();
	}

	public ClassMember getField(int i) {
		return fields.get(i);
	}

	/**
	 * The method of that name and descriptor, or null.
	 */
	public MethodInfo findMethod(String name, MethodDescriptor descriptor) {
		for (MethodInfo method : methods) {
			if (method.getName().equals(name) && method.getDescriptor().equals(descriptor.getDescriptor())) {
				return method;
			}
		}
		return null;
	}

	private class Reader extends ClassVisitor {

		Reader() {
			super(Opcodes.ASM9);
		}

		public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
			className = ClassName.forInternalName(name);
		}

		public void visitSource(String source, String debug) {
			sourceFile = source;
		}

		public void visitInnerClass(String name, String outerName, String innerName, int access) {
			// the table also lists this class and the classes it is nested in
			if (!className.getInternalName().equals(name) && name.startsWith(className.getInternalName() + "$")) {
				innerClassNames.add(ClassName.forInternalName(name));
			}
		}

		public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
			fields.add(new ClassMember(access, name, descriptor));
			// Returning null makes ASM skip the field's annotations and attributes.
			return null;
		}

		public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
			MethodInfo method = new MethodInfo(access, name, descriptor);
			methods.add(method);
			return new MethodVisitor(Opcodes.ASM9) {
				public void visitCode() {
					// Called only for methods with a body, so abstract and native methods keep a
					// null code.
					method.code = new CodeAttribute();
				}

				public void visitLineNumber(int line, Label start) {
					// Only the line is stored, not the label, so lines keep their visit order but
					// lose their bytecode offsets. visitCode has already run by this point.
					method.code.getLineNumbers().add(line);
				}
			};
		}
	}
}
