package com.brivimex.api.responses;

/**
 * What a view handler gives back for a command: the rendered view, with what the user should know
 * about it.
 */
public abstract class Response {
}
