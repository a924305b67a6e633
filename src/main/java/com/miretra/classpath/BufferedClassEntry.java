package com.miretra.classpath;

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

/**
 * Reads the current entry of a jar stream into memory and then offers an inputStream for people to read from
 * 
 */
public class BufferedClassEntry extends ClasspathResource {

  private InputStream bytes;
  private ZipEntry entry;

  private ZipFile zipFile = null;

  public BufferedClassEntry(ClasspathRoot parentSpace, String name, ZipEntry entry, JarInputStream stream) {
    // Reads the stream's current entry fully into memory, one byte at a time; a JarInputStream
    // reports -1 at the end of the entry.
    super(parentSpace, name);

    List byteList = new ArrayList();

    byte[] ba = new byte[1];

    try {
      while (stream.read(ba) != -1) {
        byteList.add(Byte.valueOf(ba[0]));

      }
    } catch (IOException e) {
      // A read error is logged, and the bytes read so far are kept.
      HeadwayLogger.logStackTrace(e);
    }

    byte[] newBa = new byte[byteList.size()];
    int j = 0;

    for (Iterator it = byteList.iterator(); it.hasNext();) {

      Byte b = (Byte) it.next();

      newBa[j] = b.byteValue();

      j++;

    }
    bytes = new ByteArrayInputStream(newBa);
    this.entry = entry;
  }

  @Override
  public InputStream openStream() throws IOException {
    // The same ByteArrayInputStream every call, so a second reader starts where the first stopped.
    return bytes;
  }

  /**
   * Returns a File built from the zip file name and the entry name, or null if there is no zip file
   */
  @Override
  public File getFile() {
    if (zipFile != null) {
      return new File(zipFile.getName() + File.separator + entry.getName());
    }

    return null;
  }

  /**
   * This is basically the original name in the zip
   */
  @Override
  public String toString() {
    return entry.getName();
  }

  @Override
  public String getAbsolutePath() {
    // Not implemented
    return null;
  }
}
