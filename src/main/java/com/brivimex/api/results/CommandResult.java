package com.brivimex.api.results;

/**
 * What a view handler gives back for a command: the rendered view, or an error.
 */
public abstract class CommandResult {
}
