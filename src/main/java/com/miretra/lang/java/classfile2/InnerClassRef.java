package com.miretra.lang.java.classfile2;

import com.miretra.lang.java.model.FieldMember;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Member read from a class file: access flags, name, descriptor and its attribute table
 * 
 * 
 */
public class InnerClassRef extends FieldMember
{

  private final AttributeTable attributes;
  private final ConstantPool pool;

  InnerClassRef(ConstantPool pool, DataInputStream in) throws IOException
  {
    // Java evaluates arguments left to right, so the stream is read in order: access flags, name
    // index, then descriptor index.
    super(in.readUnsignedShort(), pool.getEntry(in.readUnsignedShort()).toString(),
        pool.getEntry(in.readUnsignedShort()).toString());
    this.pool = pool;
    // The attribute table follows immediately after the descriptor index in the stream.
    this.attributes = new AttributeTable(in, this.pool);
  }

}
