package com.miretra.lang.java.model;

import com.miretra.lang.java.MethodDescriptor;
import com.miretra.lang.java.Modifiers;
import com.miretra.lang.java.TypeDescriptor;
import com.miretra.lang.java.TypeName;

/**
 * Abstract base class for a method and a constructor in a class.
 */
public abstract class MethodMember extends AbstractMember {
	
	private final MethodDescriptor 
		descriptor;
	
	private TypeName[]
		exceptions;
	
	private ComplexityMetrics 
		metrics;
	
	/**
	 * Constructs this member with a set of modifiers and a descriptor.
	 * 
	 * @param modifiers the modifiers
	 * @param descriptorString the descriptor string
	 */
	public MethodMember(int modifiers, String name, String descriptorString) {
		super(name, modifiers);
		
		// The descriptor string is parsed once here. The return and parameter types are read from
		// the parsed form.
		descriptor = MethodDescriptor.of(descriptorString);
			
	}
	
	protected void setExceptions(TypeName[] exceptions){
		this.exceptions = exceptions;
	}
	
	protected void setMetrics(ComplexityMetrics metrics){
		this.metrics = metrics;
	}
	
	/**
	 * Returns the method descriptor for this member.
	 */
	public final MethodDescriptor getDescriptor() { return descriptor; }
	
	/**
	 * Returns the return type of this method. 
	 */
	public final TypeDescriptor getReturnType() {
		return descriptor.getReturnType();
	}
	
	/**
	 * Returns the parameter types of this method. 
	 */
	public final TypeDescriptor[] getParameterTypes() {
		return descriptor.getParameterTypes();
	}
	
	/**
	 * Returns the exception types that this method is declared to throw. 
	 */
	public final TypeName[] getExceptions() {
		// A null array means no exceptions were declared. Callers always get an array, never null.
		return (exceptions != null) ? exceptions : new TypeName[0];
	}
	
	/**
	 * Returns complexity metrics for this method. If the method has no body,
	 * this method returns <code>null</code>.
	 */
	public final ComplexityMetrics getMetrics() { return metrics; }

	/**
	 * The result is modifier text, then return type, name, comma-separated parameter types, an
	 * optional " throws " list and a trailing semicolon. Spacing after the modifiers depends on
	 * Modifiers.toText.
	 */
	public final String describe() {
		StringBuffer sb = new StringBuffer();

		// Modifiers.
		sb.append(Modifiers.toText(getModifiers()));
		
		// Return type.
		sb.append(descriptor.getReturnType().toDisplayString());
		sb.append(" ");
		
		// Name and parameter types.
		sb.append(getName());
		sb.append("(");
		
		TypeDescriptor[] paramTypes = getParameterTypes();
		
		for (int i = 0; i < paramTypes.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(paramTypes[i].toDisplayString());
		}
		
		sb.append(")");
		
		// Throws.
		TypeName[] exceptions = getExceptions();
		if (exceptions.length > 0) {
			sb.append(" throws ");
			for (int i = 0; i < exceptions.length; i++) {
				if (i > 0) {
					sb.append(", ");
				}
				sb.append(exceptions[i]);
			}
		}
		sb.append(";");
			
		return sb.toString();
	}
}
