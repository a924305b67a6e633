package com.miretra.util.properties;

/**
 * An {@link Optionable} whose state is kept in the options between sessions.
 */
public interface OptionsPersistent extends Optionable {
}
