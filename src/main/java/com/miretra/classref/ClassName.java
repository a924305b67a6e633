package com.miretra.classref;

import com.miretra.logging.HeadwayLogger;
import com.miretra.util.cache.Interner;

/**
 * Holds the name of a class in internal form, e.g. "java/util/List".
 * <br>
 * Instances are obtained through the static factory methods.
 * 
 */
public class ClassName {
  /**
   * Every factory method hands back the instance returned by this interner.
   */
  public static final Interner INTERNER = new Interner(true);

  /**
   * Maps raw class names before a ClassName is created from them.
   */
  public static final NameNormalizer NAME_MAPPER = new NameNormalizer();

  public static ClassName forInternalName(String name) {
    name = NAME_MAPPER.normalize(name);

    // Name must be non-empty, or charAt throws. Suspicious names are only logged, and a ClassName
    // is still made from them.
    if (name.charAt(name.length() - 1) == ';') {
      //it looks like the name ends in a semi-colon, but this should not happen
      //as we should be passing internal names of non array classes
      HeadwayLogger.warning(" Bad classname " + name);
    } else if (name.indexOf('.') != -1) {
      // it has a dot in it, which an internal name should not have
      HeadwayLogger.warning(" Bad classname " + name);
    }

    return (ClassName) INTERNER.intern(new ClassName(name));
  }

  public static ClassName forDottedName(String name) {
    // E.g. "java.util.List" becomes "java/util/List".
    return forInternalName(name.replace('.', '/'));
  }

  public static ClassName[] forInternalNames(String[] names, boolean dotted) {
    if (names == null)
      return new ClassName[0];

    ClassName[] result = new ClassName[names.length];

    for (int j = 0; j < result.length; j++)
      result[j] = dotted ? forDottedName(names[j]) : forInternalName(names[j]);

    return result;
  }

  private final String internalName;

  private Integer cachedHash = null;
  private boolean marked = false;

  private ClassName(String internalName) {
    // Escaping happens before hashing, so hashCode and equals both work on the escaped form.
    this.internalName = escapeDollars(internalName);
  }

  /**
   * Replaces a '$' at the start of the simple name or at the very end of the name with '&'.
   */
  private static String escapeDollars(String name) {
    if (name.indexOf('$') == -1)
      return name;

    char[] chars = name.toCharArray();

    // 0 when there is no slash. E.g. "a/$Foo" gives "a/&Foo", and "a/Foo$" gives "a/Foo&". A name
    // ending in '/' would index past the array.
    int simplePos = name.lastIndexOf('/') + 1;

    if (chars[simplePos] == '$' || chars[chars.length - 1] == '$') {
      if (chars[simplePos] == '$')
        chars[simplePos] = '&';

      if (chars[chars.length - 1] == '$')
        chars[chars.length - 1] = '&';

      return new String(chars);
    }

    return name;
  }

  @Override
  public int hashCode() {
    if (cachedHash == null)
      cachedHash = new Integer(internalName.hashCode());

    return cachedHash.intValue();
  }

  @Override
  public boolean equals(Object o) {
    // Compares escaped internal names, consistent with hashCode.
    return o != null && o instanceof ClassName ? toString().equals(o.toString()) : false;
  }

  @Override
  public String toString() {
    return internalName;
  }

  public String getInternalName() {
    return internalName;
  }

  public String getClassName() {
    return internalName.replace('/', '.');
  }

  /**
   * Returns just the name of the class itself, without the package qualifier; for nested classes, returns just the innermost component.
   */
  public String getSimpleName() {
    // E.g. "a/B$C" gives "C", and "a/B" gives "B".
    int dollar = internalName.lastIndexOf('$');
    if (dollar == -1)
      dollar = internalName.lastIndexOf('/');
    return dollar == -1 ? internalName : internalName.substring(dollar + 1);
  }

  public boolean isNested() {
    return internalName.indexOf('$') != -1;
  }

  /**
   * Returns the ClassName for the containing class of a nested name, or null if this is not a nested name.
   * <br>
   * The containing class can itself be nested.
   * 
   * @return ClassName of containing class or null if none
   */
  public ClassName getOuterClass() {
    int pos = internalName.lastIndexOf('$');
    if (pos == -1)
      return null;

    // Steps back over a run of '$', so "a/B$$C" gives "a/B". Since the escaping never leaves a '$'
    // at the start of the simple name, this loop stays in range.
    while (internalName.charAt(pos - 1) == '$')
      pos--;

    return ClassName.forInternalName(internalName.substring(0, pos));
  }

  public ClassName getTopLevelClass() {
    ClassName cn = this;
    while (cn.isNested())
      cn = cn.getOuterClass();

    return cn;
  }

  public String getPackageInternalName() {
    int slash = internalName.lastIndexOf('/');
    // Null for a class in the default package.
    return slash == -1 ? null : internalName.substring(0, slash);
  }

  public String getPackageName() {
    String pn = getPackageInternalName();
    return pn == null ? null : pn.replace('/', '.');
  }

  public String getSourceFileName() {
    if (isNested())
      return getTopLevelClass().getSourceFileName();

    // Turns escaped '&' back into '$'. E.g. "a/&Foo" gives "a/$Foo.java"; nested classes use their
    // top-level class's file.
    return internalName.replace('&', '$') + ".java";
  }

  public ClassName normalized() {
    return this;
  }

  /**
   * Whether this is an anonymous class or local class
   */
  public boolean isAnonymousOrLocal() {
    // E.g. "Outer$1" has simple name "1".
    return Character.isDigit(getSimpleName().charAt(0));
  }

  public void setMarked(boolean b) {
    marked = b;
  }

  public boolean isMarked() {
    return marked;
  }
}
