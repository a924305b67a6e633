/*
 * Abstract base that only forwards its mode to HeadlessOperation's constructor.
 */
package com.miretra.assemblies.seaview.headless;

public abstract class AbstractHeadlessTask extends HeadlessOperation {

    public AbstractHeadlessTask(String mode) {
        super(mode);
    }
    
}
