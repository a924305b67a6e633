package com.miretra.classref;

/**
 * Holds a reference to a member of a class.
 * <br>
 * Each MemberRef object holds the ClassName of the class it belongs to, as well as the name and descriptor of the member itself.
 * 
 * @see ClassName
 */
public class MemberRef {

  /**
   * Two MemberRefs are equal only when owner, name and descriptor are all equal; hashCode combines
   * the same three values.
   */
  private final ClassName owner;
  private final MemberDescriptor descriptor;
  private final String name;

  //cached values, for speedup...
  private Integer cachedHash = null;
  /**
   * The cached hash and string can be kept because owner, name and descriptor are final and set
   * once in the constructors.
   */
  private String cachedString = null;

  public MemberRef(ClassName owner, String name, TypeDescriptor fieldDescriptor) {
    this.owner = owner;
    this.name = name;
    this.descriptor = fieldDescriptor;
  }

  public MemberRef(ClassName owner, String name, MethodDescriptor methodDescriptor) {
    this.owner = owner;
    this.name = name;
    this.descriptor = methodDescriptor;
  }

  /**
   * Copies name and descriptor from an existing reference but binds them to a different owning
   * class.
   */
  public MemberRef(ClassName owner, MemberRef existing) {
    this.owner = owner;
    this.name = existing.name;
    this.descriptor = existing.descriptor;
  }

  public ClassName getOwner() {
    return owner;
  }

  public String getName() {
    return name;
  }

  public MemberDescriptor getDescriptor() {
    return descriptor;
  }

  public boolean isMethod() {
    return (descriptor instanceof MethodDescriptor);
  }

  public boolean isField() {
    return (descriptor instanceof TypeDescriptor);
  }

  @Override
  public int hashCode() {
    // Sum of the three component hashes, worked out on first call; int addition simply wraps on
    // overflow.
    if (cachedHash == null)
      cachedHash = new Integer(owner.hashCode() + name.hashCode() + descriptor.hashCode());

    return cachedHash.intValue();
  }

  @Override
  public boolean equals(Object other) {
    if (this == other)
      return true;

    if (other == null || !(other instanceof MemberRef))
      return false;

    MemberRef otherRef = (MemberRef) other;

    return this.owner.equals(otherRef.owner) && this.name.equals(otherRef.name) && this.descriptor.equals(otherRef.descriptor);
  }

  @Override
  public String toString() {
    if (cachedString == null)
      cachedString = format(true, true);

    return cachedString;
  }

  /**
   * Returns a new MemberInfo that represents this method or field
   */
  public com.miretra.util.MemberInfo toMemberInfo() {
    // Anything that is not a MethodDescriptor is cast to TypeDescriptor, so another
    // MemberDescriptor subtype would throw ClassCastException.
    if (this.descriptor instanceof MethodDescriptor) {
      MethodDescriptor method = (MethodDescriptor) this.descriptor;

      TypeDescriptor[] args = method.getParameterTypes();

      String[] strArgs = new String[args.length];
      for (int i = 0; i < args.length; i++)
        strArgs[i] = args[i].getText();

      return new com.miretra.util.MemberInfo(name, method.getReturnType().getText(), strArgs);

    } else
      return new com.miretra.util.MemberInfo(name, ((TypeDescriptor) this.descriptor).getText());
  }

  /**
   * Returns the MemberRef's string representation. The includeOwnerName argument says whether the owner class's qualified name will be at the start of the string,
   * the includeDescriptor argument controls whether the trailing descriptor will be present.
   * 
   */
  public String format(boolean includeOwnerName, boolean includeDescriptor) {
    StringBuffer buffer = new StringBuffer();

    //owner...
    if (includeOwnerName)
      buffer.append(owner.getClassName()).append('.');

    //name...
    buffer.append(name);

    //descriptor...
    if (includeDescriptor) {
      // The colon separates a field's type only; a method's descriptor text follows the name
      // directly.
      if (descriptor instanceof TypeDescriptor)
        buffer.append(":");

      buffer.append(descriptor.getText());
    }

    return buffer.toString();
  }

}
