/*
 * A long count that changes by one per call and can be read directly through its public field.
 */
package com.miretra.util;

/**
 * A running count, e.g. of the instances of a class created so far.
 */
public class Counter {

	public volatile long value;

	public void increment() {
		value++;
	}

	public void decrement() {
		value--;
	}
}
