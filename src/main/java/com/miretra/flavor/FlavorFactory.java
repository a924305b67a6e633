package com.miretra.flavor;

import com.miretra.util.progress.ProgressMonitor;

public interface FlavorFactory {

    /**
     * Creates the flavor in directory dirName, reporting to the monitor; any failure is thrown to
     * the caller.
     */
    Flavor create(String dirName, ProgressMonitor monitor) throws Exception;
    
}
