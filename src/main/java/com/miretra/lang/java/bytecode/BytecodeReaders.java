/*
 * Turns a class file into the ClassInfo, FieldInfo, MethodInfo and CodeInfo objects the model
 * builder uses. Each thread gets its own Reader through the ThreadLocal, and that Reader wraps an
 * ASM-based class file loader. read hands the same bytes to that loader and to a direct ASM walk
 * that measures each method's code length. The static helpers convert the loader's names and
 * references into ClassRef and MemberRef values.
 */
package com.miretra.lang.java.bytecode;

import com.miretra.lang.java.ClassRef;
import com.miretra.lang.java.TypeDescriptor;
import com.miretra.lang.java.TypeName;
import com.miretra.lang.java.classpath.ClassFileEntry;
import com.miretra.lang.java.model.ClassFileException;
import com.miretra.lang.java.model.ClassFileLoader;
import com.miretra.lang.java.model.ClassReference;
import com.miretra.lang.java.model.ComplexityMetrics;
import com.miretra.lang.java.model.FieldMember;
import com.miretra.lang.java.model.FieldReference;
import com.miretra.lang.java.model.MethodMember;
import com.miretra.lang.java.model.MethodReference;
import com.miretra.lang.java.model.Reference;
import com.miretra.lang.java.model.ReferenceSet;
import com.miretra.lang.java.model.asm.AsmClassFileLoader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.objectweb.asm.ClassReader;

/**
 * Reads class files into {@link ClassInfo}s for the model builder, through the ASM class file
 * loader. One reader per thread, got with {@code BytecodeReaders.instance.get().getReader()}.
 */
public class BytecodeReaders {

	/**
	 * withInitial builds one instance on a thread's first get, so each calling thread has its own
	 * reader and loader.
	 */
	public static final ThreadLocal<BytecodeReaders>
		instance = ThreadLocal.withInitial(BytecodeReaders::new);

	private final Reader
		reader = new Reader();

	public Reader getReader() {
		return reader;
	}

	/**
	 * The class a type refers to: the element class of an array, a primitive type or void by its
	 * keyword.
	 */
	static ClassRef classOf(TypeDescriptor type) {
		TypeName name = type.getTypeName();
		if (name != null) {
			return ClassRef.of(name.getPath());
		}
		// With no type name, the display text is cut before its first '[', so a display text of
		// "int[][]" would give "int".
		String text = type.toDisplayString();
		int bracket = text.indexOf('[');
		return ClassRef.of(bracket < 0 ? text : text.substring(0, bracket));
	}

	private static ClassRef[] classesOf(TypeName[] names) {
		// A null array gives an empty one, so the built infos never hold null interfaces or
		// exceptions.
		ClassRef[] refs = new ClassRef[names == null ? 0 : names.length];
		for (int i = 0; i < refs.length; i++) {
			refs[i] = ClassRef.of(names[i].getPath());
		}
		return refs;
	}

	private static void addAll(MemberRefs refs, ReferenceSet set) {
		// Field and method references keep their member, class references become plain MemberRefs,
		// and any other reference kind is dropped.
		for (Reference ref : set.toArray()) {
			ClassRef owner = ClassRef.of(ref.getOwner().getPath());
			if (ref instanceof FieldReference) {
				FieldReference field = (FieldReference) ref;
				refs.add(new FieldRef(owner, field.getName(), classOf(field.getType())));
			} else if (ref instanceof MethodReference) {
				MethodReference method = (MethodReference) ref;
				// A lambda body is reached through the invokedynamic call site, not called.
				refs.add(new MethodRef(owner, method.getName(), method.getDescriptor(), !method.isLambda()));
			} else if (ref instanceof ClassReference) {
				refs.add(new MemberRef(owner));
			}
		}
	}

	/**
	 * Reads one class file at a time.
	 */
	public static class Reader {

		private final ClassFileLoader
			loader = new AsmClassFileLoader();

		public ClassInfo read(ClassFileEntry entry) throws IOException, ClassFormatException {
			try (InputStream in = entry.openStream()) {
				return read(in, entry.toString());
			}
		}

		/**
		 * Reads a class file; its class is taken to be in the module being read
		 * ({@link ClassRef#currentModule}).
		 */
		public ClassInfo read(InputStream in, String label) throws IOException, ClassFormatException {
			// The bytes are read once so the ASM walk and the loader see the same data. This
			// method leaves the stream open for its caller.
			byte[] bytes = in.readAllBytes();
			com.miretra.lang.java.model.ClassInfo model;
			Map<String, Integer> codeLengths;
			// Failures in either pass become a ClassFormatException naming the label. An
			// IOException from reading the stream happens before this block and passes through
			// unchanged.
			try {
				codeLengths = codeLengths(new ClassReader(bytes));
				model = loader.load(new ByteArrayInputStream(bytes), label);
			} catch (ClassFileException | RuntimeException e) {
				throw new ClassFormatException("Not a readable class file: " + label, e);
			}

			// Only the declared class carries the current module; superclass and interfaces get
			// none.
			ClassInfo info = new ClassInfo(ClassRef.of(ClassRef.currentModule, model.getName().getPath()),
				model.getSuperclass() == null ? null : ClassRef.of(model.getSuperclass().getPath()),
				classesOf(model.getInterfaces()), model.getAccessFlags());
			info.annotations = model.getFlags();
			addAll(info.memberRefs, model.getReferences());

			for (int i = 0; i < model.getFieldCount(); i++) {
				FieldMember field = model.getField(i);
				FieldInfo f = new FieldInfo(field.getName(), classOf(field.getType()), field.getModifiers());
				f.attributes = field.getFlags();
				addAll(f.memberRefs, field.getReferences());
				info.fields.add(f);
			}
			for (int i = 0; i < model.getMethodCount(); i++) {
				MethodMember method = model.getMethod(i);
				MethodInfo m = new MethodInfo(method.getName(), method.getDescriptor(), method.getModifiers(),
					classesOf(method.getExceptions()));
				m.attributes = method.getFlags();
				addAll(m.memberRefs, method.getReferences());
				ComplexityMetrics metrics = method.getMetrics();
				// Without metrics the method's code stays null.
				if (metrics != null) {
					MemberRefs code = new MemberRefs();
					addAll(code, metrics.getReferences());
					// The key is the name joined to the descriptor, the same form codeLengths
					// builds; a missing entry gives a byte length of 0.
					Integer length = codeLengths.get(method.getName() + method.getDescriptor());
					m.code = new CodeInfo(metrics.getInstructionCount(), length == null ? 0 : length,
						metrics.getCyclomaticCC(), code);
				}
				info.methods.add(m);
			}
			return info;
		}

		/**
		 * The length in bytes of each method's code, by name and descriptor, read from the Code
		 * attributes.
		 */
		private static Map<String, Integer> codeLengths(ClassReader reader) {
			Map<String, Integer> lengths = new HashMap<>();
			char[] buffer = new char[reader.getMaxStringLength()];
			// header is the offset of access_flags, and the 6 bytes of access, this_class and
			// super_class lead to interfaces_count. The next line skips that count and its
			// two-byte indexes.
			int pos = reader.header + 6;
			pos += 2 + 2 * reader.readUnsignedShort(pos);
			int fields = reader.readUnsignedShort(pos);
			pos += 2;
			for (int i = 0; i < fields; i++) {
				// Each field begins with access, name and descriptor indexes, 6 bytes in all,
				// before its attribute count.
				pos = skipAttributes(reader, pos + 6);
			}
			int methods = reader.readUnsignedShort(pos);
			pos += 2;
			for (int i = 0; i < methods; i++) {
				// A method entry holds access at pos, name and descriptor indexes at pos+2 and
				// pos+4, and the attribute count at pos+6, 8 bytes in all.
				String name = reader.readUTF8(pos + 2, buffer);
				String descriptor = reader.readUTF8(pos + 4, buffer);
				int attributes = reader.readUnsignedShort(pos + 6);
				pos += 8;
				for (int j = 0; j < attributes; j++) {
					if ("Code".equals(reader.readUTF8(pos, buffer))) {
						// Inside Code, the name index (2 bytes), length (4), max_stack (2) and
						// max_locals (2) come first, so code_length is the int at pos+10.
						lengths.put(name + descriptor, reader.readInt(pos + 10));
					}
					// Every attribute is 6 header bytes plus its stated length, which moves pos to
					// the next attribute or method.
					pos += 6 + reader.readInt(pos + 2);
				}
			}
			return lengths;
		}

		private static int skipAttributes(ClassReader reader, int pos) {
			int count = reader.readUnsignedShort(pos);
			pos += 2;
			for (int i = 0; i < count; i++) {
				pos += 6 + reader.readInt(pos + 2);
			}
			return pos;
		}
	}
}
