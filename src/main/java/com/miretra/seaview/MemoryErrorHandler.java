/*
 * Answers task failures by logging a fixed three-line not-enough-memory message; it reports
 * priority 5 and takes its threshold from the model context given at construction.
 */
package com.miretra.seaview;

import com.miretra.logging.HeadwayLogger;
import com.miretra.util.task.ErrorHandler;
import com.miretra.util.task.TaskFailure;

public class MemoryErrorHandler implements ErrorHandler {

    protected final ModelContext model;

    public MemoryErrorHandler(ModelContext model) {
        this.model = model;
    }


    @Override
    public final double getThreshold() {
        // The threshold is asked of the context on every call and never cached, so a change in the
        // context shows up at once.
        return model.getMemoryThreshold();
    }


    @Override
    public int getPriority() {
        return 5;
    }


    @Override
    public void handle(TaskFailure failure) {
        HeadwayLogger.info("ERROR - NOT ENOUGH MEMORY");
        HeadwayLogger.info("The model that you are attempting to load requires more memory than is currently available.\n");
        HeadwayLogger.info("See the help documentation for more information about memory issues.");
    }


}
