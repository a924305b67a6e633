/*
 * Phases of a command's execution; ANY marks a listener that wants both START and FINISHED.
 */
package com.brivimex.api.commandProcessor;

public enum CommandPhase {
    FINISHED,
    START,
    ANY;

    public static CommandPhase[] copyValues() {
        return values().clone();
    }
}
