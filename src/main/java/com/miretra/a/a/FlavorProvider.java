/*
 * Gives the name of a flavor's provider; implementations decide where that name comes from.
 */
package com.miretra.a.a;

/**
 * The provider of a flavor offered by a flavor repository.
 */
public interface FlavorProvider {

	String getName();
}
