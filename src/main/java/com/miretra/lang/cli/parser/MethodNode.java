/*
 * Member key for a method, holding the metrics CliParser.methodVisited fills in; getKind returns
 * startLine and getSignature returns the source file.
 */
package com.miretra.lang.cli.parser;

import com.miretra.lang.cli.ClassRef;
import com.miretra.lang.cli.MemberRef;
import com.miretra.lang.cli.MethodDescriptor;

public class MethodNode extends MemberNode {

	public MethodNode (ClassRef owner, String mName, MethodDescriptor methodDescriptor) {
		super (new MemberRef (owner, mName, methodDescriptor));
	}
	
	public MethodNode(String name){
		super(new MemberRef(name));
	}
	
	public MethodDescriptor getOwner(){
		return (MethodDescriptor)this.key.getMember();
	}
	
    public int getCount(boolean qualified) {
        return qualified ? maxComplexity : complexity;
    }

	public int getParamCount() {
		return this.paramCount;
	}
    @Override
    public int getKind(){
    	return this.startLine;
    }
	
	@Override
	public String getSignature(){
		return this.sourceFile;
	}

	int complexity = 0;
	int maxComplexity = 0;
	int paramCount = 0;
	
	/**
	 * These defaults of 1 are overwritten by methodVisited, which stores 0 when SL or EL is
	 * absent.
	 */
	int startLine = 1;
	int endLine = 1;
	
	String sourceFile;
}
