/*
 * Holds one class file read from a jar stream as an in-memory copy of its bytes, so they stay
 * readable after the stream has moved on to the next entry. The kept ZipEntry supplies the name
 * and timestamp for the descriptor and the string form.
 */
package com.miretra.lang.java.classfile;

import com.miretra.logging.HeadwayLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class JarStreamEntry extends ClassFileSource{
	
	private InputStream data;
	private ZipEntry entry;
	
	/**
	 * The open zip file handle
	 */
	private ZipFile zipFile = null;
	
	public JarStreamEntry(ClasspathEntry pEntry, String path, ZipEntry pEntryForDate, JarInputStream pJis) {
		super(pEntry, path);
		int bt;
		List pData = new ArrayList();
		byte[] b = new byte[1];
		try {
			// Reads one byte at a time until read returns -1; an IOException is logged, and the
			// bytes read before it are kept.
			bt = pJis.read(b);
			while (bt!=-1) {
				pData.add(b[0]);
				bt = pJis.read(b);
			}
		} catch (IOException e) {
			HeadwayLogger.logStackTrace(e);
		}
		int i=0;
		// Copies the boxed bytes, in order, into a plain array.
		byte dt[] = new byte[pData.size()];
		for (Iterator iter = pData.iterator(); iter.hasNext();) {
			Byte element = (Byte) iter.next();
			dt[i] = element.byteValue();
			i++;
		}
		data = new ByteArrayInputStream(dt);
		entry=pEntryForDate;
	}

	public InputStream openStream() {
		return data;
	}

	public File getFile() {
		if(zipFile != null){
			return new File(zipFile.getName() + File.separator + entry.getName());
		}else{
			return null;
		}
	}

	public com.miretra.foundation.xb.SourceDescriptor getDescriptor() {
		return new com.miretra.foundation.xb.SourceDescriptor(this,
								new File(entry.getName()),
								entry.getTime());
	}
	public String toString() {
		return entry.getName();
	}

}
