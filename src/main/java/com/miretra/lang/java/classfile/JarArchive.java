package com.miretra.lang.java.classfile;

import com.miretra.lang.java.TypeName;
import com.miretra.logging.HeadwayLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The in-memory wrapper of a jar archive (typically .jar, but can be .war,
 * .ear, and other archive types).
 */
public class JarArchive extends ClasspathEntry {

    protected Classpath classpath;
    private File file;

    /**
     * The open zip file handle
     */
    private ZipFile zipFile = null;


    /**
     * Constructor
     *
     * @param file the file represented by this JarArchive
     * @param name the title of this archive
     */
    public JarArchive(Classpath classpath, String name, File file, String module) {
        super(classpath, name, module);
        this.classpath = classpath;
        this.file = file;
    }

    /**
     * @see ClasspathEntry#scan(ClassMap, boolean)
     */
    public void scan(ClassMap pLoadedClasses, boolean deep) {
        try {
            // Not closed here; ZipFileEntry sources depend on this handle until close().
            zipFile = new ZipFile(file);
            Enumeration enumEntries = zipFile.entries();
            while (enumEntries.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) enumEntries.nextElement();

                //add class files to load
                String name = ze.getName();
                if (name.endsWith(".class")) {
                    TypeName tn = null;
                    // The prefix test is case-insensitive. 16 is the length of "WEB-INF/classes/",
                    // so "WEB-INF/classes/com/x/A.class" becomes "com/x/A".
                    if (name.toLowerCase().startsWith("WEB-INF/classes/".toLowerCase())) {
                        tn = TypeName.fromPath(name.substring(16, name.length() - 6));
                    } else {
                        tn = TypeName.fromPath(name.substring(0, name.length() - 6));
                    }
                    // Registered lazily: the bytes are read from zipFile only when the source is
                    // opened.
                    pLoadedClasses.addClass(tn, new ZipFileEntry(this, file, zipFile, name, ze));
                } else if (name.endsWith(".xml")) {
                    try {
                        // As in DirectoryEntry, the resource key is the full entry path.
                        pLoadedClasses.addResource(ze.getName(), new ZipFileEntry(this, file, zipFile, name, ze));

                    } catch (Exception ex) {
                        HeadwayLogger.logStackTrace(ex);
                    }
                } else {
                    // Every other entry is opened as a jar stream and handed to scanEntry, which
                    // only goes into it when deep is set.
                    InputStream is = zipFile.getInputStream(ze);
                    if (is != null) {
                        try {
                            JarInputStream jis = new JarInputStream(is);
                            if (jis != null) {
                                try {
                                    scanEntry(pLoadedClasses, zipFile, ze, jis, deep);
                                } finally {
                                    jis.close();
                                }
                            }
                        } finally {
                            is.close();
                        }
                    }
                }
            }
        } catch (IOException ex) {
            // The IOException is rethrown unchanged even though scan declares no checked
            // exceptions.
            throw sneakyThrow(ex);
        }
    }


    /**
     * Scans the given entry: class files are added to the map and, when
     * deep, nested archives are scanned one level further.
     *
     * @param pLoadedClasses the map receiving the found entries
     */
    private void scanEntry(ClassMap pLoadedClasses, final ZipFile zipFile, ZipEntry ze, JarInputStream jis, boolean deep) throws IOException {
        String name = ze.getName();
        if (name.endsWith(".class")) {
            // may as well load it in now
            JarStreamEntry entry = new JarStreamEntry(this, ze.getName(), ze, jis);
            pLoadedClasses.addClass(TypeName.fromPath(name.substring(0, name.length() - 6)), entry);
        } else if (!ze.isDirectory() && deep) {
            if (zipFile.getInputStream(ze) != null) {
                InputStream nestedIn = zipFile.getInputStream(ze);
                if (nestedIn != null) {
                    try {
                        JarInputStream nestedJar = new JarInputStream(nestedIn);
                        if (nestedJar != null) {
                            try {
                                JarEntry nestedEntry;
                                while ((nestedEntry = nestedJar.getNextJarEntry()) != null) {
                                    // deep is false here, so archives nested more than one level
                                    // are never opened.
                                    scanEntry(pLoadedClasses, zipFile, nestedEntry, nestedJar, false);
                                }
                            } finally {
                                nestedJar.close();
                            }
                        }
                    } finally {
                        nestedIn.close();
                    }
                }
            }
        } else if (name.endsWith(".xml")) {
            HeadwayLogger.info("XML file found " + name);
        }
    }


    /**
     * closes the zipFile
     */
    public void close() {
        // The handle is cleared, so a second call does nothing. Afterwards, ZipFileEntry sources
        // from the last scan cannot open their streams.
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (Exception ex) {
                HeadwayLogger.warning("Non-critical error closing jar file " + file + ". Stack trace follows");
                HeadwayLogger.logStackTrace(ex);
            }
            zipFile = null;
        }
    }


    /**
     * @see com.miretra.lang.java.classfile.ClasspathEntry#getFile()
     */
    public File getFile() {
        return file;
    }


    /**
     * @see com.miretra.lang.java.classfile.ClasspathEntry#getLocation()
     */
    public com.miretra.util.io.FileLocation getLocation() {
        return com.miretra.util.io.FileLocation.fromFile(file);
    }


    /**
     * @return Short summary of this Entry: name + canonical path
     */
    public String toString() {
        try {
            return getName() + " | " + file.getCanonicalPath();
        } catch (Exception ex) {
            return getName() + " | " + file.getAbsolutePath();
        }
    }


    /**
     * @see com.miretra.lang.java.classfile.ClasspathEntry#findSource(java.lang.String)
     */
    public ClassFileSource findSource(String filePathOrName) {
        // lookup by path is not supported for archives
        return null;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site. The cast is erased, so the original
        // checked exception is thrown as is. The return type lets callers write "throw
        // sneakyThrow(ex)".
        throw (T) thrown;
    }

}
