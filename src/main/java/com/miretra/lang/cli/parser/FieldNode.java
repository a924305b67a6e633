/*
 * Member key for a field, built from the reader's name text, that also carries the generic type
 * arguments found in that text.
 */
package com.miretra.lang.cli.parser;

import com.miretra.lang.cli.ClassRef;
import com.miretra.lang.cli.FieldRef;
import com.miretra.lang.cli.MemberRef;
import com.miretra.logging.HeadwayLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FieldNode extends MemberNode {

	public FieldNode(	ClassRef enclsNode, String fName, FieldRef fieldDescriptor) {
		super(new MemberRef(enclsNode, fName, fieldDescriptor));
	}
	
	public FieldNode(String name){
		super(new MemberRef(name));
		try{
			// The text between the first '<' and the first '>' is split on commas, e.g.
			// "<Int32,String>" gives two names; a '>' before '<' throws, is logged, and leaves the
			// list empty.
			int pos0 = name.indexOf('<') + 1;
			int pos1 = name.indexOf('>');
			if(pos0 != -1 && pos1!= -1){
				this.typeArguments = Arrays.asList(name.substring(pos0, pos1).split(","));
			}
			
		}catch(Exception e){
			HeadwayLogger.info("Logging ignorable exception "
					+ "code 43, " + e.getMessage());
		}	
	}
	public FieldRef getOwner(){
		return (FieldRef)this.key.getMember();
	}
	
	public List<String> getTypeArguments(){
		return this.typeArguments;
	}
	
	private List<String> typeArguments = new ArrayList<String>();
}
