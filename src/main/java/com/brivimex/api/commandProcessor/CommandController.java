/*
 * Holds an optional ModelViewProvider and hands it out; the no-argument constructor leaves it
 * null, so getModelViewProvider then returns null.
 */
package com.brivimex.api.commandProcessor;

import com.brivimex.api.view.ModelViewProvider;

@Deprecated
public class CommandController implements ICommandController {

    private final ModelViewProvider provider;


    public CommandController(ModelViewProvider provider) {
        this.provider = provider;
    }


    public CommandController() {
        this.provider = null;
    }


    @Override
    public ModelViewProvider getModelViewProvider() {
        return provider;
    }
}
