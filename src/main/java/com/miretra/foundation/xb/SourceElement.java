/*
 * A code element seen from the source, giving its simple name and its qualified name.
 */
package com.miretra.foundation.xb;

/**
 * An element named in the source code, with its simple and its qualified name.
 */
public interface SourceElement {

	String getName();

	String getQualifiedName();
}
