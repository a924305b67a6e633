package com.miretra.lang.java.classfile2;

import com.miretra.lang.java.TypeDescriptor;
import com.miretra.lang.java.TypeName;
import com.miretra.lang.java.model.ClassReference;
import com.miretra.lang.java.model.Reference;

/**
 * Class type reference
 * 
 * 
 */
public class TypeRef
{

  private TypeName type;

  TypeRef(ConstantInfo.ClassInfo classInfo)
  {
    try
    {
      // If the plain parse throws, the name is retried as a type descriptor; a null result there
      // is fatal.
      type = TypeName.parse(classInfo.toString());
    }
    catch(Exception e)
    {
      /* Not a plain type name: fall back to parsing it as a type descriptor */
      type = TypeDescriptor.parse(classInfo.toString()).toTypeName();
      if(type == null) { throw new IllegalStateException("Bad classname: " + classInfo); }
    }
  }

  TypeRef(TypeName ref)
  {
    type = ref;
  }

  /**
   * @return Type in this ref
   */
  public TypeName getType()
  {
    return type;
  }

  public String getClassName()
  {
    return type.toString();
  }

  @Override
  public String toString()
  {
    return getClassName();
  }

  public Reference toReference()
  {
    return new ClassReference(getType());
  }
}
