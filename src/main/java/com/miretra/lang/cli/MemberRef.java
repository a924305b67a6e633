/*
 * Identifies a .NET field or method by owner ClassRef, name, and an interned FieldRef or
 * MethodDescriptor. The string constructor splits the parser's full name at "::" and at the last
 * space before it, and registers the owner through ClassRef.parse. Owner and member compare with
 * Object equality, which works because both come from shared registries.
 */
package com.miretra.lang.cli;

/**
 * A field or method of a .NET type: its type, name and {@link FieldRef} (field type) or
 * {@link MethodDescriptor}. Equal when all three are.
 */
public final class MemberRef {

	private final ClassRef
		owner;

	private final String
		name;

	private final Object
		member;

	public MemberRef(ClassRef owner, String name, FieldRef type) {
		this(owner, name, (Object) type);
	}

	public MemberRef(ClassRef owner, String name, MethodDescriptor descriptor) {
		this(owner, name, (Object) descriptor);
	}

	/**
	 * The same member in another type (an override or implementation looked up in a super type).
	 */
	public MemberRef(ClassRef owner, MemberRef member) {
		this(owner, member.name, member.member);
	}

	private MemberRef(ClassRef owner, String name, Object member) {
		this.owner = owner;
		this.name = name;
		this.member = member;
	}

	/**
	 * A member by the full name the parser reports: "ReturnType Namespace.Type::Name(Params)" for
	 * a method, "FieldType Namespace.Type::Name" for a field.
	 */
	public MemberRef(String fullName) {
		int colons = fullName.indexOf("::");
		if (colons < 0) {
			throw new IllegalArgumentException("Not a member name: " + fullName);
		}
		String head = fullName.substring(0, colons);
		int space = head.lastIndexOf(' ');
		// With no space the type is "" and the whole head is the owner; "System.String
		// N.T::Get(System.Int32)" gives type "System.String" and owner "N.T".
		String type = space < 0 ? "" : head.substring(0, space);
		owner = ClassRef.parse(head.substring(space + 1));
		String tail = fullName.substring(colons + 2);
		int paren = tail.indexOf('(');
		// A '(' marks a method, so that example yields name "Get" and
		// MethodDescriptor.intern("(System.Int32)", "System.String"); without one the tail is a
		// field name and the type becomes its FieldRef.
		if (paren >= 0) {
			name = tail.substring(0, paren);
			member = MethodDescriptor.intern(tail.substring(paren), type);
		} else {
			name = tail;
			member = FieldRef.intern(type);
		}
	}

	public ClassRef getOwner() {
		return owner;
	}

	public String getName() {
		return name;
	}

	/**
	 * The {@link FieldRef} of a field, the {@link MethodDescriptor} of a method.
	 */
	public Object getMember() {
		return member;
	}

	public int hashCode() {
		// The member is left out of the hash, so overloads share a hash code, but equals still
		// tells them apart.
		return owner.hashCode() * 31 + name.hashCode();
	}

	public boolean equals(Object o) {
		if (!(o instanceof MemberRef)) {
			return false;
		}
		MemberRef ref = (MemberRef) o;
		return owner.equals(ref.owner) && name.equals(ref.name) && member.equals(ref.member);
	}

	public String toString() {
		// Methods show their parameter list after the name; fields show only the owner and the
		// name.
		return owner + "::" + name + (member instanceof MethodDescriptor ? ((MethodDescriptor) member).getName() : "");
	}
}
