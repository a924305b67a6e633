/*
 * Converts ASM types and descriptors to slash-separated internal class names and records them as
 * class references. ASM_API_LEVEL is the API value that every visitor here passes to its ASM
 * superclass.
 */
package com.miretra.lang.java.model.asm;

import com.miretra.lang.java.model.ReferenceSet;

import org.objectweb.asm.Type;

public class AsmTypes {
    
	public static int
		ASM_API_LEVEL = 589824;

	static String toInternalName(Type type) {
	    // Arrays reduce to their element type, and any non-object type gives null, which
	    // addClassRef skips: "[[Ljava/lang/String;" gives "java/lang/String", while "[I" records
	    // nothing.
	    if (type.getSort() == Type.ARRAY) {
	        return toInternalName(type.getElementType());
	    } else if (type.getSort() == Type.OBJECT) {
	        return type.getClassName().replace('.', '/');
	    } else {
	        return null;
	    }
		}

	
	static String descriptorToInternalName(String desc){
		return toInternalName(Type.getType(desc));
	}
	
	static void addClassRef(ReferenceSet refs, String theClassName){
		if (theClassName != null) {
			refs.addClassReference(theClassName);
        }
	}
	
	static void addTypeRef(ReferenceSet refs, Type type){
		addClassRef(refs, toInternalName(type));
	}
	
	static void addDescriptorRef(ReferenceSet refs, String desc){
		addClassRef(refs, descriptorToInternalName(desc));
	}
}
