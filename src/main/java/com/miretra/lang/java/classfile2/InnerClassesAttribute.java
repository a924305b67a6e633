package com.miretra.lang.java.classfile2;

import com.miretra.lang.java.TypeName;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Inner class attribute
 * 
 * 
 */
public class InnerClassesAttribute extends Attribute
{

  private final TypeName[] innerClasses;

  public InnerClassesAttribute(DataInputStream in, ConstantPool pool, String name, int len)
      throws IOException
  {
    super(in, pool, name, len, false);

    // Count of entries in the attribute; zero gives an empty array.
    int count = in.readUnsignedShort();
    innerClasses = new TypeName[count];
    for(int i = 0; i < count; i++)
    {
      int classIndex = in.readUnsignedShort();
      // outer class, simple name and access flags are not kept
      in.skipBytes(6);
      // classIndex must index a ClassInfo-style entry whose toString yields a class name that TypeName can
      // parse.
      innerClasses[i] = TypeName.parse(pool.getEntry(classIndex).toString());
    }
  }

  public TypeName[] getInnerClasses()
  {
    return innerClasses;
  }

}
