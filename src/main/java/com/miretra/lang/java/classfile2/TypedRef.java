/*
 * A field reference that also parses the field descriptor, so toReference yields a FieldReference
 * holding the owner type, the field name and the declared type.
 */
package com.miretra.lang.java.classfile2;

import com.miretra.lang.java.TypeDescriptor;
import com.miretra.lang.java.model.FieldReference;
import com.miretra.lang.java.model.Reference;

/**
 * Typed reference to a specific member of a class.
 * 
 * 
 */
public class TypedRef extends NamedRef
{
  private TypeDescriptor type;

  public TypedRef(ConstantInfo.FieldRefInfo ref)
  {
    super(ref);
    type = TypeDescriptor.parse(ref.getNameAndType().getDescriptor());
  }

  @Override
  public Reference toReference()
  {
    return new FieldReference(super.getType(), super.getMemberName(), type);
  }

}
