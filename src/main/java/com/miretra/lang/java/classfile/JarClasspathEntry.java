/*
 * Serves classes from one jar file on a classpath through a ZipFile handle. open creates the
 * handle and close drops it. findEntry and the entry tokens' open require the handle and throw
 * IllegalStateException without it. scan opens the jar itself when needed and closes it again only
 * if it did so. Each token reads through its enclosing entry's handle, so a token's stream works
 * only while that entry is open.
 */
package com.miretra.lang.java.classfile;

import com.miretra.lang.java.TypeName;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.io.Location;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Manages a jar file in a Java classpath.
 */
public class JarClasspathEntry extends ClasspathEntry {

	private File file;
	private ZipFile zipFile;

	public File getFile()
		{ return file; }

	public Location getLocation() {
		return Location.forFile(file);
	}

	public String toString() {
		try {
			// getCanonicalPath can throw IOException, so the absolute path serves as a fallback.
			return getDescription() + " | " + file.getCanonicalPath();
		} catch (Exception ex) {
			return getDescription() + " | " + file.getAbsolutePath(); 
		}
	}

    /**
     * The name is a path inside the jar, such as com/example/Bang.class; it returns null when the
     * jar has no such entry.
     */
    public ClassFileSource findEntry(String name) {
        ensureOpen();
        ZipEntry entry = zipFile.getEntry(name);
        return entry == null ? null : new JarEntryToken(entry);
    }

	/**
	 * Find out if there is a zip file reference 
	 */
	public boolean isOpen() {
		return zipFile != null;
	}

	public void open() {
		try {
			// A second open keeps the existing handle rather than opening the file again.
			if (zipFile == null) {
				zipFile = new ZipFile(file);
			}
		} catch (Throwable ex) {
			// Checked exceptions such as IOException pass out unchanged even though open declares
			// none.
			throw rethrow(ex);
		}
	}

	public void close() {
		if (zipFile != null) {
			try {
				zipFile.close();
			} catch (Exception ex) {
				HeadwayLogger.warning("Non-critical error closing jar file " + file + ". Stack trace follows");
				HeadwayLogger.logStackTrace(ex);
			}
			// The handle is dropped even when closing failed, so isOpen becomes false and a later
			// open builds a new ZipFile.
			zipFile = null;
		}
	}

	private void ensureOpen() {
		if (!isOpen()) {
			throw new IllegalStateException("Attempt to access jar token when not open!");
		}
	}
    
    public void scan(EntryVisitor sb, boolean open) {
        // The caller's open state is remembered so scan leaves the jar open or closed as it found
        // it.
        boolean wasOpen = isOpen();
        if (!wasOpen) {
        	open();
        }
        Enumeration contents = zipFile.entries();
        while (contents.hasMoreElements()) {
        	ZipEntry entry = (ZipEntry) contents.nextElement();
        	String name = entry.getName();
            if (name.endsWith(".class")) {
                // Only .class entries are visited; 6 is the length of ".class", so
                // com/example/Bang.class becomes com/example/Bang.
                sb.visit(TypeName.fromPath(name.substring(0, name.length() - 6)), new JarEntryToken(entry));
            }
        }
        if (!wasOpen) {
        	close();
        }
    }

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked, so the original throwable is thrown as it is; the
		// RuntimeException return type lets callers write throw rethrow(ex).
		throw (T) thrown;
	}

    public class JarEntryToken extends ClassFileSource {

		final ZipEntry zipEntry;
        
		private JarEntryToken(ZipEntry zipEntry) {
			super(JarClasspathEntry.this, zipEntry.getName());
			this.zipEntry = zipEntry;
		}
		
		public File getFile() {
			return JarClasspathEntry.this.file;
		}
    	
		public com.miretra.foundation.files.FileInfo getFileInfo() { 
			// Uses the entry name as a relative path and the entry's own modification time, not
			// those of the jar.
			return new com.miretra.foundation.files.FileInfo(this, new File(zipEntry.getName()), zipEntry.getTime());
		}
		public InputStream open() throws IOException {
            ensureOpen();
            return zipFile.getInputStream(zipEntry);
		}
		
		public String toString() {
			return "[ZIP file='" + file + "' entry='" + zipEntry.getName() + "']";
		}
		
		public boolean equals(Object obj) {
			// Tokens are equal when they refer to the same entry of the same file.
			if (obj instanceof JarEntryToken) {
				JarEntryToken other = (JarEntryToken) obj;
				// Equality uses the jar file and the entry name, so tokens made separately by
				// findEntry and scan for one entry match; hashCode combines the same two values.
				return getFile().equals(other.getFile())
					&& zipEntry.getName().equals(other.zipEntry.getName());
			} else return false;
		}

		public int hashCode() {
			return getFile().hashCode() * 31 + zipEntry.getName().hashCode();
		}

	}

}
