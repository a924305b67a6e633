/*
 * Binds the abstract parser to native code: the constructor extracts and loads the native
 * libraries, and init checks the native version before starting the assembly loader. Load failures
 * are only printed, so a missing library shows up later when init calls getDllVersion.
 */
package com.miretra.lang.cli.parser;

import com.miretra.foundation.xb.EmptyBaseException;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.files.ExtractFile;
import lombok.SneakyThrows;

import java.io.File;

public class CliParserJNI extends CliParser{

	protected native void initAssemblyLoader(String s);
	
	@Override
	public native void releaseAssemblyLoader(String s);

	@Override
	public native void parseItCpp(String s);

	@Override
	public native void getClassList(String s, String assemblyClassMapKey);
	
	protected native int getDllVersion();

	@Override
	public void init(String appDir) {
		com.miretra.logging.HeadwayLogger
				.info("Native call started ");
		
		com.miretra.logging.HeadwayLogger
				.info("check version is called ");

		// The version check comes first, so a mismatched or unloaded library stops init before
		// initAssemblyLoader runs.
		checkDllVersion();
		com.miretra
				.logging
				.HeadwayLogger
				.info("init assembly loader is called ");
		
		initAssemblyLoader(appDir);
	}

	@SneakyThrows
	private void checkDllVersion() {
		int expVer = 6;
		int ver = 0;
		
		final String message = "Can't read assembly information, unable to load DLL";
		try{
			ver = getDllVersion();
		}catch(Throwable e){
			throw new EmptyBaseException(message, e);
		}
		
		if (ver != expVer)
			throw new EmptyBaseException("Can't read assembly information due to incorect DLL version detected. Loaded V"
					+ ver + ", required: V" + expVer);
	}

	public CliParserJNI(NNodeRetriever nodeRetriever) {
		super(nodeRetriever);
		
		/** load all native libs */
		try {
	
			// Libraries load in this order, each from the absolute path assemblyName gets by
			// extracting the file first.
			String jniDll = this.assemblyName("S101CliParserJNI.dll");
			System.out.println("Loading: " + jniDll);
		    System.load(jniDll);
		    
			String parserDll = this.assemblyName("CliParser.dll");
			System.out.println("Loading: " + parserDll);
		    System.load(parserDll);
			  
			String callbackDll = this.assemblyName("JNICallback.dll");
			System.out.println("Loading: " + callbackDll);
		    System.load(callbackDll);
		    
			String cecilDll = this.assemblyName("Mono.Cecil.dll");
			System.out.println("Loading: " + cecilDll);
		    System.load(cecilDll);
		    
			String cecilRocksDll = this.assemblyName("Mono.Cecil.Rocks.dll");
			System.out.println("Loading: " + cecilRocksDll);
		    System.load(cecilRocksDll);
		    
			String cecilPdbDll = this.assemblyName("Mono.Cecil.Pdb.dll");
			System.out.println("Loading: " + cecilPdbDll);
		    System.load(cecilPdbDll);
			System.load(cecilPdbDll);
		} catch (Throwable t) {
			System.err.println(t.getMessage());
		}
	}
	
	/**
	 * Resolves a name to the absolute path of its copy extracted from
	 * "/com/miretra/lang/cli/parser/dlls/x64/", the path built from this class's package.
	 */
	private String assemblyName(String dllName){
		String dirPath = "/" + this.getClass().getPackage().getName().replace(".", "/") + "/dlls/x64/";
	
		// The name returned by ExtractFile.extract is turned into an absolute path, which
		// System.load needs.
		return (new File( ExtractFile.extract(true, null, dirPath, dllName, dllName))).getAbsolutePath();
	}
}
