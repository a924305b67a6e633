package com.miretra.util.data;

/**
 * Data a node carries for whoever built it.
 */
public interface DataObject {
}
