/*
 * Collects the distinct references that a class, member or method body makes to other types,
 * fields and methods, building Reference objects from internal names and descriptors. All add
 * methods feed one HashSet, so equal references collapse into one. toArray and toTypeArray read
 * the set back, the latter reduced to owner type names. EMPTY wraps an immutable empty set and may
 * only be read.
 */
package com.miretra.lang.java.model;

import com.miretra.lang.java.MethodDescriptor;
import com.miretra.lang.java.TypeDescriptor;
import com.miretra.lang.java.TypeName;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ReferenceSet {
	
	public static final ReferenceSet
		EMPTY = new ReferenceSet(false);
	
	private final Set 
		refs;
	
	public ReferenceSet(){
		refs = new HashSet();
	}
	
	/**
	 * The flag only tells this constructor apart from the public one; adding to a set built here
	 * throws UnsupportedOperationException.
	 */
	private ReferenceSet(boolean dummy){
		refs = Collections.EMPTY_SET;
	}
	
	public void addReference(Reference ref){

		if (ref == null) {
			throw new IllegalArgumentException("Reference cannot be null");
		}
		
		refs.add(ref);
	}
	
	public void addClassReference(String name){
		TypeName
			owner = TypeName.of(null, name);
		refs.add(new ClassReference(owner));
	}
	
	public void addFieldReference(String ownerTypeName, String name, String descriptor){
		
		TypeName
			owner = TypeName.of(null, ownerTypeName);
		
		TypeDescriptor
			typeDescriptor = TypeDescriptor.of(descriptor);
		
		refs.add(new FieldReference(owner, name, typeDescriptor));
	}
	
	public void addMethodReference(String ownerTypeName, String name, String descr){
		TypeName
			owner = TypeName.of(null, ownerTypeName);
		
		MethodDescriptor
			descriptor = MethodDescriptor.of(descr);
		
		refs.add(new MethodReference(owner, name, descriptor));
	
		// Each method reference also records class references for its return type and each
		// parameter type; addTypeReference skips null type names.
		addTypeReference(descriptor.getReturnType().getTypeName());
		
		for(int i = 0; i < descriptor.getParameterTypes().length; i++){
			addTypeReference(descriptor.getParameterTypes()[i].getTypeName());
		}
	}
	
	public Reference[] toArray(){
		Reference[] list = new Reference[refs.size()];
		refs.toArray(list);
		return list;
	}
	
	public Set collectTypes(boolean filter){
		Set types = new HashSet();
		
		Reference
			ref;
		
		for(Iterator itr = refs.iterator(); itr.hasNext(); ){
			ref = (Reference)itr.next();
			// With filter on, each owner is replaced by its getTopLevel() value, so owners that
			// share one collapse into a single entry.
			types.add(filter ? ref.getOwner().getTopLevel() : ref.getOwner());
		}
		
		return types;
	}
	
	public TypeName[] toTypeArray(boolean filter){
		Set types = collectTypes(filter);
		TypeName[] list = new TypeName[types.size()];
		types.toArray(list);
		return list;
	}
	
	public void addTypeReference(TypeName typeName){
		if(typeName != null){
			ClassReference
				classRef = new ClassReference(typeName);
			addReference(classRef);
		}
	}
	
}
