package com.miretra.lang.java.model;

/**
 * Base class for all members.
 */
public abstract class AbstractMember {

	private final int 
		modifiers;
	
	private final String
		name;
	
	/**
	 * Each member owns its reference set. The getter hands out the live set, and visitors add to
	 * it directly.
	 */
	private final ReferenceSet
		references = new ReferenceSet();
	
	protected int 
		flags = 0;
	
	/**
	 * Constructs this member with a name and a set of modifiers.
	 * 
	 * @param name the member name
	 * @param modifiers the modifiers
	 */
	public AbstractMember(String name, int modifiers) {
		this.modifiers = modifiers;
		this.name = name;
	}
	
	/**
	 * Returns a human-readable description of this member. 
	 * This method is used to implement the {@link #toString()} method.
	 */
	public abstract String describe();
	
    // flag 1: deprecated, flag 2: ignored
    protected final void markFlagsFromAnnotation(String annotationName){
     
        // This is a substring match on the annotation name, so any name containing "Deprecated"
        // sets bit 1. Bits are only ever set, and one name can set both.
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
	
	/**
	 * Returns the modifiers.
	 */
	public final int getModifiers() { return modifiers; }
	
	/**
	 * Returns the member name.
	 */
	public final String getName() { return name; }
	
	/*
	 * @see java.lang.Object#toString()
	 */
	public final String toString() {
		return describe();
	}
	
	public final ReferenceSet getReferences(){
		return references;
	}
}
