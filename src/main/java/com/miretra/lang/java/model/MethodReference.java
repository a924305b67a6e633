/*
 * Identifies a referenced method by owner type, name and descriptor, as one entry in a
 * ReferenceSet. Equality needs all three to match, so the HashSet-backed set keeps overloads apart
 * and merges repeats.
 */
package com.miretra.lang.java.model;

import com.miretra.lang.java.MethodDescriptor;
import com.miretra.lang.java.TypeName;

public class MethodReference implements Reference {
	
	private final TypeName
		owner;
	
	private final String
		name;
	
	private final MethodDescriptor
		descriptor;
	
	public MethodReference(TypeName owner, String name, MethodDescriptor descriptor){
		this.owner = owner;
		this.name = name;
		this.descriptor = descriptor;
	}

	
	public TypeName getOwner() {
		return owner;
	}
	
	public String getName(){
		return name;
	}
	
	public MethodDescriptor getDescriptor(){
		return descriptor;
	}
	
	/**
	 * True when the name contains "lambda$", the marker the Java compiler puts in the names of
	 * synthetic lambda body methods.
	 */
	public boolean isLambda(){
		return name.contains("lambda$");
	}

	/**
	 * The descriptor is left out, so overloads share a hash code and only equals tells them apart.
	 */
	public int hashCode(){
		return owner.hashCode() * name.hashCode();
	}
	
	public boolean equals(Object o){
		if(this == o){
			return true;
		}
		if(o != null && o instanceof MethodReference){
			MethodReference ref = (MethodReference)o;
			return 
					descriptor.equals(ref.descriptor) &&
					owner.equals(ref.owner) &&
					name.equals(ref.name)
					 ;
		}
		return false;
	}
	
	public String toString(){
		return owner.toString() + "::" + name + descriptor;
	}
}
