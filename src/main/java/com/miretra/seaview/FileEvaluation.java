/*
 * Adds the project file, so the evaluation can be reloaded from it.
 */
package com.miretra.seaview;

import java.io.File;

/**
 * An evaluation loaded from a project file, which can be loaded again from that file.
 */
public interface FileEvaluation extends Evaluation {

	File getFile();
}
