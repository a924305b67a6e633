package com.miretra.lang.java.xbase;

/**
 * A member unit (field or method) of the Java model graph: the view places it under the item of
 * its declaring class.
 */
public interface NestedUnit extends GraphUnit {
}
