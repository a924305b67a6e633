package com.miretra.flavor;

import com.miretra.util.location.Location;

public interface FlavorFactory {

    /**
     * Creates the flavor in directory dirName under flavourHome; any failure is thrown to the
     * caller.
     */
    Flavor create(String dirName, Location flavourHome) throws Exception;
    
}
