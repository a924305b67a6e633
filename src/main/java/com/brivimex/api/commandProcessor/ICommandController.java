/*
 * Declares the one accessor for a controller's ModelViewProvider.
 */
package com.brivimex.api.commandProcessor;

import com.brivimex.api.view.ModelViewProvider;

@Deprecated
public interface ICommandController {
    public ModelViewProvider getModelViewProvider();
}
