package com.brivimex.api.commandProcessor;

/**
 * Receives the execution phases of the commands run by the CommandProcessor.
 */
public interface CommandListener {

    void onPhase(CommandPhase phase);

    /**
     * Tells the processor which phases to deliver: START, FINISHED or ANY.
     */
    CommandPhase getPhase();

}
