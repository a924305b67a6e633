/*
 * The callback a project builder calls once a build ends, passing the module model, the classpath
 * it read and the source paths together.
 */
package com.miretra.lang.java.xbase;

import com.miretra.foundation.modules.MSModel;
import com.miretra.lang.java.classpath.Classpath;
import com.miretra.util.paths.PathList;

/**
 * Told when a Java project build is done, with what the build found: the module model, the
 * classpath read and the source paths.
 */
public interface BuildListener {

	void buildDone(MSModel model, Classpath classpath, PathList sourcePaths);
}
