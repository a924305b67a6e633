package com.miretra.lang.java.xbase;

import com.miretra.foundation.modules.MSModel;
import com.miretra.lang.java.classpath.Classpath;
import com.miretra.util.paths.PathList;

/**
 * The settings a Java model is built from, as the build sees them: once a build has found the
 * modules, the class path and the source paths of the project, it hands them back here.
 */
public interface XbaseOptions {

	/** Takes the module model, class path and source paths a build found; a null keeps the current one. */
	void applySettings(MSModel model, Classpath classpath, PathList sourcePaths);

}
