/*
 * A CliParser backed by native libraries, which are loaded when the class loads. The abstract
 * parse operations are implemented as native methods. init checks the native version before
 * starting the assembly loader.
 */
package com.miretra.lang.cli.xb;

import com.miretra.foundation.xb.EmptyBaseException;
import com.miretra.logging.HeadwayLogger;

public class CliParserJNI extends CliParser {

	private static final int DLL_VERSION = 6;

	static {
		// Load failures are only logged. A missing library shows up later when checkDllVersion
		// calls getDllVersion.
		try {
			System.loadLibrary("S101CliParserJNI");
			System.loadLibrary("CliParser");
			System.loadLibrary("JNICallback");      
			System.loadLibrary("Mono.Cecil"); 
			System.loadLibrary("Mono.Cecil.Rocks"); 		

		} catch (Throwable e) {
			HeadwayLogger.info(e.getMessage(), e);
		}
	}

	public CliParserJNI(NNodeRetriever retriever) {
		super(retriever);     
	}

	/**
	 * Any Throwable from the native call, or a version other than 6, becomes an
	 * EmptyBaseException.
	 */
	private void checkDllVersion() throws EmptyBaseException {
		int iDllVersion = 0;
		try {
			iDllVersion = getDllVersion();
		} catch (Throwable ex) {
			throw new EmptyBaseException("Can't read assembly information, unable to load DLL", ex);
		}
		if (iDllVersion != DLL_VERSION) { throw new EmptyBaseException(
				"Can't read assembly information due to incorect DLL version detected. Loaded V"
						+ iDllVersion + ", required: V" + DLL_VERSION); }
	}
	
	private native void initAssemblyLoader(String strFilePath);
	public native void releaseAssemblyLoader(String fileName);
	public native void parseItCpp(String filePath);
	public native void getClassList(String fileName, String mn);
	private native int getDllVersion();

	/**
	 * The version check runs first, so initAssemblyLoader is never reached with a mismatched or
	 * unloaded library.
	 */
	@Override
	public void init(String assemblyPath) throws Exception {
		HeadwayLogger.info("Native call started ");
			HeadwayLogger.info("check version is called ");
			checkDllVersion();
			HeadwayLogger.info("init assembly loader is called ");
			initAssemblyLoader(assemblyPath);
	}

}
