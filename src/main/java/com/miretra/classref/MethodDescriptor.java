/*
 * Parses a method descriptor once, in the constructor, into parameter and return TypeDescriptors,
 * using TypeDescriptor.end to step over each parameter.
 */
package com.miretra.classref;

import java.util.ArrayList;
import java.util.List;

/**
 * A method descriptor ("(ILjava/lang/String;)V") with its parameter and return types.
 */
public class MethodDescriptor extends MemberDescriptor {

	private final TypeDescriptor[]
		parameterTypes;

	private final TypeDescriptor
		returnType;

	public MethodDescriptor(String descriptor) {
		super(descriptor);
		if (!descriptor.startsWith("(")) {
			throw new IllegalArgumentException("Bad method descriptor: " + descriptor);
		}
		List<TypeDescriptor> params = new ArrayList<>();
		int pos = 1;
		while (descriptor.charAt(pos) != ')') {
			int end = TypeDescriptor.end(descriptor, pos);
			params.add(new TypeDescriptor(descriptor.substring(pos, end)));
			pos = end;
		}
		parameterTypes = params.toArray(new TypeDescriptor[0]);
		// The return type is everything after ')', and the TypeDescriptor constructor checks it.
		returnType = new TypeDescriptor(descriptor.substring(pos + 1));
	}

	public TypeDescriptor[] getParameterTypes() {
		// Returns a copy, so callers cannot change the parsed parameters.
		return parameterTypes.clone();
	}

	public TypeDescriptor getReturnType() {
		return returnType;
	}

	/**
	 * The parameter list as written in source: "(int, java.lang.String)".
	 */
	public String getText() {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < parameterTypes.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(parameterTypes[i].getText());
		}
		return sb.append(')').toString();
	}
}
