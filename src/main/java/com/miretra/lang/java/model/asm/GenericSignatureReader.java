/*
 * Walks a generic signature with ASM's SignatureReader during construction and adds each class
 * type it names to the given ReferenceSet. Every visitor method that returns a nested visitor
 * returns this instance. As a result, class types inside bounds, type arguments, array elements,
 * parameters, return types and exception types are all recorded as well. Parse failures and
 * failures to add a reference are logged rather than thrown.
 */
package com.miretra.lang.java.model.asm;

import com.miretra.lang.java.model.ReferenceSet;
import com.miretra.logging.HeadwayLogger;

import org.objectweb.asm.signature.SignatureReader;
import org.objectweb.asm.signature.SignatureVisitor;

/**
 * Harvests class references from an ASM generics signature.
 *
 */
public class GenericSignatureReader extends SignatureVisitor
{

  static boolean enabled = false;
  
  /**
   * Reference set to add refs to
   */
  private final ReferenceSet refs;
  
  GenericSignatureReader(String signature, ReferenceSet refs)
  {
    super(AsmTypes.ASM_API_LEVEL);    
    
    this.refs = refs;
    
    // refs is assigned first because accept calls back into this visitor at once. When the
    // constructor returns, all references have already been added.
    SignatureReader rd = new SignatureReader(signature);
    try
    {
      rd.accept(this);
    }
    catch(Exception e)
    {
      HeadwayLogger.warning("Error reading generics signature " + signature + ". Stack trace follows");
      HeadwayLogger.logStackTrace(e);
    }
  }
  
  private void addClassReference(String name)
  {
    try
    {
      AsmTypes.addClassRef(refs, name);
    }
    catch(Exception e)
    {
      HeadwayLogger.warning("Error in GenericsHandler: Failed to add class reference for " + name);
      HeadwayLogger.logStackTrace(e);
    }
  }
  
  @Override
  public void visitFormalTypeParameter(String name)
  {
    // don't think we're interested in this
  }

  @Override
  public void visitClassType(String name)
  {
    // Only the outer class name reaches here. Inner class segments arrive at visitInnerClassType,
    // which records nothing.
    addClassReference(name);
  }

  @Override
  public void visitInnerClassType(String name)
  {
  }

  @Override
  public void visitTypeArgument()
  {
  }

  @Override
  public SignatureVisitor visitArrayType()
  {
    return this;
  }

  @Override
  public SignatureVisitor visitClassBound()
  {
    return this;
  }

  @Override
  public SignatureVisitor visitSuperclass()
  {
   return this;
  }

  @Override
  public SignatureVisitor visitInterface()
  {
    return this;
  }

  @Override
  public SignatureVisitor visitParameterType()
  {
    return this;
  }

  @Override
  public SignatureVisitor visitInterfaceBound()
  {
    return this;
  }

  @Override
  public SignatureVisitor visitExceptionType()
  {
    return this;
  }

  @Override
  public SignatureVisitor visitReturnType()
  {
    return this;
  }

  @Override
  public void visitBaseType(char descriptor)
  {
  }

  @Override
  public void visitTypeVariable(String name)
  {
  }

  @Override
  public SignatureVisitor visitTypeArgument(char wildcard)
  {
    return this;
  }

  @Override
  public void visitEnd()
  {
  }  
}
