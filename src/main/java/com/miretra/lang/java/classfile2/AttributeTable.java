package com.miretra.lang.java.classfile2;

import com.miretra.lang.java.TypeName;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads and stores a set of attributes
 * 
 * 
 */
public class AttributeTable
{

  private final Attribute[] attributes;
  private final ConstantPool pool;

  /**
   * Reads attribute table from input stream
   */
  AttributeTable(DataInputStream in, ConstantPool pool) throws IOException
  {
    this.pool = pool;

    // Count is an unsigned two-byte value (0..65535); zero gives an empty table.
    int count = in.readUnsignedShort();
    attributes = new Attribute[count];
    for(int i = 0; i < count; i++)
    {
      int nindex = in.readUnsignedShort();

      // get attribute name from constant pool

      String name = pool.getEntry(nindex).toString();
      if(name == null) throw new IllegalStateException("Attribute name not available!");

      // now a switch on the name, to get a typed attribute
      int len = in.readInt();

      // Code and InnerClasses get typed subclasses; any other name falls back to the generic
      // Attribute.
      if("Code".equals(name))
      {
        attributes[i] = new CodeAttribute(in, pool, name, len);
      }
      else if("InnerClasses".equals(name))
      {
        attributes[i] = new InnerClassesAttribute(in, pool, name, len);
      }
      else
      {
        attributes[i] = new Attribute(in, pool, name, len);
      }
    }
  }

  /**
   * @return Attribute in this attribute table with given name, or null if none
   */
  public Attribute getAttribute(String name)
  {
    // Returns the first match; null slots are skipped.
    for(int i = 0; i < attributes.length; i++)
    {
      if(attributes[i] == null)
        continue;
      else if(attributes[i].getName().equals(name))
        return attributes[i];
    }
    return null;
  }

  public String getSourceFile()
  {
    Attribute a = getAttribute("SourceFile");
    if(a != null)
    {
      // A SourceFile body is one u2 constant pool index naming the source file.
      return pool.getEntry(readU2(a.data, 0)).toString();
    }
    return null;
  }

  public TypeName[] getExceptions()
  {
    Attribute a = getAttribute("Exceptions");
    if(a != null)
    {
      byte[] data = a.data;
      // Exceptions body: a u2 count, then one u2 class index per entry, so entry i sits at offset
      // 2 + 2*i. For count 2, the indexes are at 2 and 4.
      int len = readU2(data, 0);
      TypeName[] exc = new TypeName[len];
      for(int i = 0, j = 2; i < len; i++, j += 2)
      {
        exc[i] = TypeName.parse(null, pool.getEntry(readU2(data, j)).toString());
      }
      return exc;
    }
    return new TypeName[0];
  }

  public int getLineNumber()
  {
    Attribute a = getAttribute("LineNumberTable");
    if(a != null)
    {
      // LineNumberTable body starts with a u2 table length, then (start_pc, line_number) u2 pairs;
      // offset 4 is the first entry's line number. Returns -1 when the attribute is absent.
      return readU2(a.data, 4);
    }
    return -1;
  }

  public TypeName[] getInnerClasses()
  {
    Attribute a = getAttribute("InnerClasses");
    // The cast holds because the constructor always builds an InnerClassesAttribute for this name.
    return a != null ? ((InnerClassesAttribute)a).getInnerClasses() : new TypeName[0];
  }

  /**
   * Reads an unsigned short from the given set of bytes at the specified offset.
   * 
   * @return The unsigned short
   */
  public static final int readU2(byte[] b, int i)
  {
    // Masking each byte with 0xff stops sign extension. For example, bytes 0x01, 0x02 give 258,
    // and 0xFF, 0xFF give 65535 rather than -1.
    return (b[i] & 0xff) << 8 | b[i + 1] & 0xff;
  }

}
