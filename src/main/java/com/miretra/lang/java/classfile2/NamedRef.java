package com.miretra.lang.java.classfile2;

/**
 * Typed reference to a specific member of a class
 * 
 * 
 */
public abstract class NamedRef extends TypeRef
{

  private String memberName;

  public NamedRef(ConstantInfo.MemberRefInfo ref)
  {
    super(ref.getClassInfo());
    memberName = ref.getNameAndType().getName();
  }

  /**
   * @return Member name in this ref
   */
  public String getMemberName()
  {
    return memberName;
  }

  @Override
  public String getClassName()
  {
    // The member name is added after a colon, e.g. "Foo:bar", so two members of one class get
    // distinct keys in CodeGraphBuilder's entries.
    return super.getClassName() + ":" + getMemberName();
  }

}
