/*
 * Loads a class file with ASM: ClassReader reads the whole stream in its constructor and
 * AsmClassInfo visits it at once, so the stream is closed in finally whether parsing succeeds or
 * throws.
 */
package com.miretra.lang.java.model.asm;

import com.miretra.lang.java.model.ClassFileLoader;
import com.miretra.lang.java.model.ClassInfo;
import com.miretra.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;

import org.objectweb.asm.ClassReader;

/**
 * Class file loader implementation that uses ASM.
 */
public class AsmClassFileLoader extends ClassFileLoader {

	/*
	 * @see ClassFileLoader
	 */
	public ClassInfo load(InputStream in, String sourceLabel) 
			throws IOException {
		
		try{
			return new AsmClassInfo(new ClassReader(in));
		}finally {
			StreamUtil.close(in);
		}
	}

}
