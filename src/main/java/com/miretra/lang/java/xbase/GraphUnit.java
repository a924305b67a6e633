package com.miretra.lang.java.xbase;

import com.miretra.foundation.xb.XbElement;

/**
 * A unit of code (a class or a member) in the Java model graph. Views leave out the units whose
 * qualified name the project excludes.
 */
public interface GraphUnit extends XbElement {
}
