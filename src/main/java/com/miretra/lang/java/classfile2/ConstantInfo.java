/*
 * Reads one constant-pool entry per call to read. A tag byte picks a subclass, and that subclass's
 * constructor consumes the entry's payload from the stream. Each entry keeps the owning pool, so
 * fields that are indexes (string, class, name-and-type and member refs) are resolved through it
 * on every toString or getter call. Because of that, those calls only work once the whole pool has
 * been read.
 */
package com.miretra.lang.java.classfile2;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Superclass for constant pool entries
 * 
 * 
 */
public abstract class ConstantInfo
{

  /**
   * Constant pool associated with this
   */
  protected ConstantPool pool;

  ConstantInfo(ConstantPool pool)
  {
    this.pool = pool;
  }

  public static ConstantInfo read(ConstantPool pool, DataInputStream in)
      throws IOException
  {
    // Each branch must read exactly its entry's payload, so the stream lines up with the next tag.
    // Tags 10 and 11 both become MethodRefInfo, so interface method refs cannot be told apart from
    // class method refs.
    switch (in.readByte())
    {
      case 1:
        return new Utf8Info(pool, in);
      case 3:
        return new IntegerInfo(pool, in);
      case 4:
        return new FloatInfo(pool, in);
      case 5:
        return new LongInfo(pool, in);
      case 6:
        return new DoubleInfo(pool, in);
      case 7:
        return new ClassInfo(pool, in);
      case 8:
        return new StringInfo(pool, in);
      case 9:
        return new FieldRefInfo(pool, in);
      case 10:
        return new MethodRefInfo(pool, in);
      case 11:
        return new MethodRefInfo(pool, in); // interface method ref
      case 12:
        return new NameAndTypeInfo(pool, in);

      // Tags 15 to 20 have their payload skipped and yield null. getEntry on such an index returns
      // null, so callers must not call toString on it.
      case 15:
        in.readUnsignedByte(); // method handle: kind, reference index
        in.readUnsignedShort();
        return null;
      case 16: // method type
      case 19: // module
      case 20: // package
        in.readUnsignedShort();
        return null;
      case 17: // dynamic
      case 18: // invokedynamic
        in.readUnsignedShort();
        in.readUnsignedShort();
        return null;

      // Any other tag also yields null, and no payload bytes are consumed for it.
      default:
        return null;
    }
  }

  /**
   * Holds the 4-byte signed value, read big-endian by DataInputStream. For example, bytes 00 00 01
   * 00 give "256".
   */
  static class IntegerInfo extends ConstantInfo
  {

    private int intValue;

    IntegerInfo(ConstantPool pool, DataInputStream in) throws IOException
    {
      super(pool);
      this.intValue = in.readInt();
    }

    @Override
    public String toString()
    {
      return Integer.toString(intValue);
    }
  }

  /**
   * Holds the 8-byte value. ConstantPool leaves the slot after this entry null.
   */
  static class LongInfo extends ConstantInfo
  {

    private long longValue;

    LongInfo(ConstantPool pool, DataInputStream in) throws IOException
    {
      super(pool);
      this.longValue = in.readLong();
    }

    @Override
    public String toString()
    {
      return Long.toString(longValue);
    }
  }

  /**
   * Holds the 4-byte IEEE 754 value. toString uses Float's decimal form, for example "1.5".
   */
  static class FloatInfo extends ConstantInfo
  {

    private float floatValue;

    FloatInfo(ConstantPool pool, DataInputStream in) throws IOException
    {
      super(pool);
      this.floatValue = in.readFloat();
    }

    @Override
    public String toString()
    {
      return Float.toString(floatValue);
    }

  }

  static class DoubleInfo extends ConstantInfo
  {

    private double doubleValue;

    public DoubleInfo(ConstantPool pool, DataInputStream in) throws IOException
    {
      super(pool);
      this.doubleValue = in.readDouble();
    }

    @Override
    public String toString()
    {
      return Double.toString(doubleValue);
    }
  }

  /**
   * Keeps only the index of a Utf8 entry. toString resolves that index anew on every call.
   */
  static class StringInfo extends ConstantInfo
  {

    private int stringIndex;

    StringInfo(ConstantPool pool, DataInputStream in) throws IOException
    {
      super(pool);
      this.stringIndex = in.readUnsignedShort();
    }

    @Override
    public String toString()
    {
      return pool.getEntry(stringIndex).toString();
    }
  }

  /**
   * A u2 length followed by that many raw bytes. toString decodes them with the platform default
   * charset.
   */
  static class Utf8Info extends ConstantInfo
  {

    private byte[] bytes;

    Utf8Info(ConstantPool pool, DataInputStream in) throws IOException
    {
      super(pool);
      int len = in.readUnsignedShort();
      bytes = new byte[len];
      for(int i = 0; i < len; i++)
        bytes[i] = in.readByte();
    }

    @Override
    public String toString()
    {
      return new String(bytes);
    }
  }

  /**
   * Index of a Utf8 entry holding the class's internal name, such as java/lang/String. TypeRef
   * parses that text.
   */
  static class ClassInfo extends ConstantInfo
  {

    private int classIndex;

    ClassInfo(ConstantPool pool, DataInputStream in) throws IOException
    {
      super(pool);
      this.classIndex = in.readUnsignedShort();
    }

    @Override
    public String toString()
    {
      return pool.getEntry(classIndex).toString();
    }
  }

  /**
   * Holds the indexes of a member's name and descriptor. The getters resolve each one on demand.
   */
  static class NameAndTypeInfo extends ConstantInfo
  {

    private int nameIndex;
    private int descriptorIndex;

    NameAndTypeInfo(ConstantPool pool, DataInputStream in) throws IOException
    {
      super(pool);
      this.nameIndex = in.readUnsignedShort();
      this.descriptorIndex = in.readUnsignedShort();
    }

    public String getName()
    {
      return pool.getEntry(nameIndex).toString();
    }

    public String getDescriptor()
    {
      return pool.getEntry(descriptorIndex).toString();
    }
  }

  /**
   * Shared by field and method refs. The getters cast what the pool returns, so an index pointing
   * at another entry kind throws ClassCastException.
   */
  static abstract class MemberRefInfo extends ConstantInfo
  {

    private int classIndex;
    private int nameAndTypeIndex;

    MemberRefInfo(ConstantPool pool, DataInputStream in) throws IOException
    {
      super(pool);
      this.classIndex = in.readUnsignedShort();
      this.nameAndTypeIndex = in.readUnsignedShort();
    }

    public ClassInfo getClassInfo()
    {
      return (ClassInfo)pool.getEntry(classIndex);
    }

    public NameAndTypeInfo getNameAndType()
    {
      return (NameAndTypeInfo)pool.getEntry(nameAndTypeIndex);
    }
  }

  static class MethodRefInfo extends MemberRefInfo
  {

    MethodRefInfo(ConstantPool pool, DataInputStream in) throws IOException
    {
      super(pool, in);
    }
  }

  static class FieldRefInfo extends MemberRefInfo
  {

    FieldRefInfo(ConstantPool pool, DataInputStream in) throws IOException
    {
      super(pool, in);
    }
  }
}
