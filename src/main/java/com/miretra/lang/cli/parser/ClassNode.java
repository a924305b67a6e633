package com.miretra.lang.cli.parser;

import com.miretra.foundation.xb.ClassBase;
import com.miretra.lang.cli.ClassRef;
import com.miretra.lang.cli.classpath.Assembly;

/**
 * Class node keyed by its ClassRef.
 */
public class ClassNode extends ClassBase implements NodeKey, AssemblyAware {
	
	public ClassNode(ClassRef key) {
		
		this.key = key;
	}
	
	@Override
	public ClassRef getClassRef() {
		return key;
	}

	@Override
	public Object getKey() {
		return key;
	}

	@Override
	public String toString() {
		return key.getDisplayName();
	}
	
	@Override
	public String getName(boolean b) {
		return this.key.getDisplayName();
	}

	@Override
	public boolean isTopLevel() {
		return !this.key.isNested();
	}
	
	@Override
	public com.miretra.foundation.xb.Base asBase() {
		return this;
	}
	
	/**
	 * Set by CliParser from the current or the referenced assembly.
	 */
	public void setAssembly(Assembly assembly){
		this.assembly = assembly;
	}
	@Override
	public Assembly getAssembly(){
		return this.assembly;
	}

	public int getParamTotal() {
		return paramTotal;
	}

	public int getUsageCount() {
		return usageCount;
	}

	int paramTotal = 0; //sum of the parameter counts of this class's methods
	int usageCount = 0; //number of members recorded for this class
	
	/**
	 * Access flags of the class, in class file form (CliParser converts them).
	 */
	public void setModifiers(int modifiers) {
		this.modifiers = modifiers;
	}

	int modifiers;
	private Assembly assembly;
	
	private final ClassRef key;
}
