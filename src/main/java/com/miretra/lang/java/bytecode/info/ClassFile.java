/*
 * Adapts a ClassFileModel to this package's TypeName and MethodDescriptor types. Names are turned
 * into TypeNames through their internal form, with no module. Method lookups are handed to the
 * model and the result is wrapped in an info MethodInfo.
 */
package com.miretra.lang.java.bytecode.info;

import com.miretra.classref.ClassName;
import com.miretra.lang.java.MethodDescriptor;
import com.miretra.lang.java.TypeName;
import com.miretra.lang.java.bytecode.ClassFormatException;
import com.miretra.lang.java.bytecode.model.ClassFileModel;

import java.io.IOException;
import java.io.InputStream;

/**
 * A class file read for source line lookup, with class names as {@link TypeName}s.
 */
public class ClassFile {

	private final ClassFileModel
		model;

	/**
	 * Reads a class file; the stream is left open.
	 */
	public ClassFile(InputStream in) throws IOException, ClassFormatException {
		model = new ClassFileModel(in);
	}

	public TypeName getName() {
		return TypeName.of(model.getClassName().getInternalName());
	}

	/**
	 * The classes nested in this one, as the class file lists them.
	 */
	public TypeName[] getInnerClassNames() {
		ClassName[] names = model.getInnerClassNames();
		TypeName[] result = new TypeName[names.length];
		for (int i = 0; i < names.length; i++) {
			// Converted one by one, in the order the model collected them.
			result[i] = TypeName.of(names[i].getInternalName());
		}
		return result;
	}

	/**
	 * The source file named by the class file ("Foo.java"), or null.
	 */
	public String getSourceFile() {
		return model.getSourceFile();
	}

	/**
	 * The method of that name and descriptor, or null.
	 */
	public MethodInfo findMethod(String name, MethodDescriptor descriptor) {
		com.miretra.lang.java.bytecode.model.MethodInfo method =
			model.findMethod(name, new com.miretra.classref.MethodDescriptor(descriptor.getDescriptor()));
		return method == null ? null : new MethodInfo(method);
	}
}
