/*
 * Immutable description of a class member whose paramTypes array decides its kind: null means a
 * field, and any array, even an empty one, means a method. equals compares name, type and
 * parameters element by element, and toString writes a Java-like declaration.
 */
package com.miretra.util;

import java.util.Arrays;

/**
 * The signature of a class member: its name and type, plus the parameter types for a method. A
 * member built without a parameter list is a field.
 */
public class MemberSignature {

	private final String name;
	private final String type;
	private final String[] paramTypes;

	/** A field. */
	public MemberSignature(String name, String type) {
		this(name, type, null);
	}

	/** A method (paramTypes not null) or a field (paramTypes null). */
	public MemberSignature(String name, String type, String[] paramTypes) {
		this.name = name;
		this.type = type;
		this.paramTypes = paramTypes;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String[] getParamTypes() {
		return paramTypes;
	}

	public boolean isMethod() {
		return paramTypes != null;
	}

	public boolean isField() {
		return paramTypes == null;
	}

	public int getParamCount() {
		// A field reports zero parameters, the same as a method with an empty list; isMethod tells
		// the two apart.
		return paramTypes != null ? paramTypes.length : 0;
	}

	public String getParamType(int i) {
		// On a field this throws NullPointerException, since there is no array.
		return paramTypes[i];
	}

	public int getParameterCount() {
		return getParamCount();
	}

	public String getParameterType(int i) {
		return getParamType(i);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MemberSignature))
			return false;
		MemberSignature m = (MemberSignature) o;
		return ObjectUtil.equal(name, m.name) && ObjectUtil.equal(type, m.type) && Arrays.equals(paramTypes, m.paramTypes);
	}

	@Override
	public int hashCode() {
		// The type is left out of the hash; this still agrees with equals, because equal
		// signatures share name and parameters.
		return (name != null ? name.hashCode() : 0) * 31 + Arrays.hashCode(paramTypes);
	}

	@Override
	public String toString() {
		if (paramTypes == null)
			return type + " " + name;
		// Name get, type int and params String give int get(String).
		return type + " " + name + "(" + String.join(", ", paramTypes) + ")";
	}
}
