/*
 * Copies a classpath resource from the dlls/ folder beside this class into a file on disk and
 * returns that file's absolute path. Any failure is logged by message and rethrown wrapped in a
 * RuntimeException.
 */
package com.mibefen.nalplibrary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DLLHelper {
	public static String unpack(boolean uniqueFileName, String targetDir, String packedDLL, String unpackedDll) {
		try {
			String timestamp = "";
			// With a unique name, calls made in different milliseconds extract to distinct files
			// instead of sharing one path.
			if(uniqueFileName)	timestamp = "s101-" + System.currentTimeMillis() + "-";
			
			//Temp Directory
			File unpackedFile = new File(System.getProperty("java.io.tmpdir") + File.separator + timestamp + unpackedDll);
			// The temp directory's parents are created even when targetDir later replaces the
			// path.
			if (unpackedFile.getParentFile() != null)  {
				//Creates the directory named by this abstract pathname.
				unpackedFile.getParentFile().mkdirs();
			}
			
			//Defined Directory
			if(targetDir != null) {
				unpackedFile = new File(targetDir + File.separator + timestamp + unpackedDll);
				if (unpackedFile.getParentFile() != null) unpackedFile.getParentFile().mkdirs();
			}
			
			// An existing file is returned as is, without copying the resource again.
			if (!unpackedFile.exists()) {
				InputStream input = DLLHelper.class.getResourceAsStream("dlls/" + packedDLL);
				FileOutputStream fos = new FileOutputStream(unpackedFile);
						
				// The file is removed only when the JVM exits normally.
				unpackedFile.deleteOnExit();
				LoggerWrapper.info("Extracting DLL to: " + unpackedFile.getAbsolutePath());
				
				if(input != null) {
					// Copies the packed resource into the output file
					new StreamCopier(input, fos);
					input.close();
					fos.close();
				} else {
					fos.close();
					// By this point an empty file exists at the path; the thrown exception is
					// caught below and wrapped a second time.
					throw new RuntimeException("dlls/" + packedDLL + " NOT FOUND!");
				}
			}
			return unpackedFile.getAbsolutePath();
		} catch (Exception e) {
			LoggerWrapper.info(e.getMessage());
			throw new RuntimeException(e);
		}
	}
}
