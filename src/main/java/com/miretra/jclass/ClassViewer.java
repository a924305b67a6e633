/*
 * Gives a class tree view the ClassSpace that classes are resolved against.
 */
package com.miretra.jclass;

import com.miretra.classpath.ClassSpace;

/**
 * What shows a class tree: it supplies the class space classes are looked up in.
 */
public interface ClassViewer {

	ClassSpace getClassSpace();
}
