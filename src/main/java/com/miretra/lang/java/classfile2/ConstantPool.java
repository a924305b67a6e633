/*
 * Holds the constant pool with class-file indexing: slot 0 is unused, a count of n fills slots 1
 * to n-1, and each long or double takes two slots.
 */
package com.miretra.lang.java.classfile2;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Representation of a constant pool
 * 
 * 
 */
public class ConstantPool
{

  private ConstantInfo[] entries;

  ConstantPool(DataInputStream in) throws IOException
  {
    int size = in.readUnsignedShort();
    entries = new ConstantInfo[size];
    entries[0] = null;
    for(int i = 1; i < size; i++)
    {
      entries[i] = ConstantInfo.read(this, in);

      // Long and double entries take up two slots
      if(entries[i] instanceof ConstantInfo.LongInfo
          || entries[i] instanceof ConstantInfo.DoubleInfo) entries[++i] = null;
    }
  }

  /**
   * Returns null for slot 0, for a long's or double's second slot and for skipped tags.
   */
  ConstantInfo getEntry(int index)
  {
    return entries[index];
  }

}
