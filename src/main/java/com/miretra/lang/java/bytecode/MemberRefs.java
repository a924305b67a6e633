/*
 * Collects references in a LinkedHashSet, so an entry that duplicates one by equals is dropped and
 * first-added order is kept for toArray and getClassRefs.
 */
package com.miretra.lang.java.bytecode;

import com.miretra.lang.java.ClassRef;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The references made by a class, member or method body, each once.
 */
public class MemberRefs {

	private final Set<MemberRef>
		refs = new LinkedHashSet<>();

	public void add(MemberRef ref) {
		refs.add(ref);
	}

	public MemberRef[] toArray() {
		return refs.toArray(new MemberRef[0]);
	}

	public int size() {
		return refs.size();
	}

	/**
	 * The classes referred to. With topLevel true a nested class stands as its top-level class.
	 */
	public ClassRef[] getClassRefs(boolean topLevel) {
		Set<ClassRef> classes = new LinkedHashSet<>();
		for (MemberRef ref : refs) {
			ClassRef owner = ref.getOwner();
			// Climbs one level at a time, so A$B$C becomes A$B, then A. The set then folds owners
			// that reach the same class.
			while (topLevel && owner.isInner()) {
				owner = owner.getOuter();
			}
			classes.add(owner);
		}
		return classes.toArray(new ClassRef[0]);
	}
}
