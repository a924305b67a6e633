package com.brivimex.api.handlers.cache;

/**
 * Per-handler cache of what the server knows about the project last saved by the IDE.
 */
public class ProjectCache {
}
