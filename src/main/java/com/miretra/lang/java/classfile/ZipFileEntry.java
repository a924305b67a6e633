package com.miretra.lang.java.classfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads lazily from the JarArchive's shared ZipFile, so it works only while that archive's handle
 * is open.
 */
public class ZipFileEntry extends ClassFileSource {

  private File file;
  private ZipFile zipFile;
  private ZipEntry entry;

  /**
   * @param pEntry the classpath entry owning this source
   * @param pFile the jar File where the entry is located
   * @param pZipFile object to read in content
   * @param pName the name of this entry
   * @param pZipEntry the Zip entry
   */
  public ZipFileEntry(ClasspathEntry pEntry, File pFile, ZipFile pZipFile, String pName, ZipEntry pZipEntry) {
    super(pEntry, pName);
    file = pFile;
    zipFile = pZipFile;
    entry = pZipEntry;
  }

  /**
  * @see com.miretra.lang.java.classfile.ClassFileSource#toString()
  */
  public String toString() {
    return entry.getName();
  }

  /**
   * @see com.miretra.lang.java.classfile.ClassFileSource#openStream()
   */
  public InputStream openStream() throws IOException {
    // A fresh stream per call; the caller closes it.
    return zipFile.getInputStream(entry);
  }

  /**
   * @see com.miretra.lang.java.classfile.ClassFileSource#getFile()
   */
  public File getFile() {
    // The archive file, not the entry; all entries of one archive return the same file.
    return file;
  }

  /**
   * @see com.miretra.lang.java.classfile.ClassFileSource#getDescriptor()
   */
  public com.miretra.foundation.xb.SourceDescriptor getDescriptor() {
    return new com.miretra.foundation.xb.SourceDescriptor(this, new File(entry.getName()), entry.getTime());
  }

}
