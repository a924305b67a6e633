/*
 * Keeps an attribute's name and constant pool and, unless a subclass reads the body itself, reads
 * exactly length bytes of body from the stream into data.
 */
package com.miretra.lang.java.classfile2;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An attribute read from a class file: its name and its body. A plain attribute keeps the body as
 * bytes; the typed subclasses read the body themselves.
 */
public class Attribute
{

  /**
   * Constant pool of the class file the attribute belongs to
   */
  protected final ConstantPool pool;

  private final String name;

  /**
   * Body of the attribute; empty for typed subclasses
   */
  final byte[] data;

  Attribute(DataInputStream in, ConstantPool pool, String name, int length) throws IOException
  {
    // Plain attributes always read their body.
    this(in, pool, name, length, true);
  }

  /**
   * @param readBody false when the subclass reads the body of the given length itself
   */
  protected Attribute(DataInputStream in, ConstantPool pool, String name, int length, boolean readBody)
      throws IOException
  {
    this.pool = pool;
    this.name = name;
    if(readBody)
    {
      // readFully blocks until all length bytes are read and throws EOFException if the stream
      // ends first.
      data = new byte[length];
      in.readFully(data);
    }
    else
    {
      // A zero-length array, never null; the stream stays at the start of the body for the
      // subclass to read.
      data = new byte[0];
    }
  }

  public String getName()
  {
    return name;
  }

}
