/*
 * Pools values in a WeakHashMap keyed by the value itself, with a weak reference to that same
 * instance as the entry, so the pool holds nothing strongly. The synchronize flag chosen at
 * construction decides whether each intern call locks the interner.
 */
package com.miretra.util.cache;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps one shared instance of each distinct value (equal values give the same instance), so that
 * many equal objects take the memory of one. Instances no longer used elsewhere may go.
 */
public class Interner {

	private final Map<Object, WeakReference<Object>> pool = new WeakHashMap<>();
	private final boolean synchronize;

	/** @param synchronize whether the interner may be used from several threads */
	public Interner(boolean synchronize) {
		this.synchronize = synchronize;
	}

	/** The shared instance equal to the value (the value itself when it is the first). */
	public Object intern(Object value) {
		if (synchronize) {
			// WeakHashMap is not thread-safe, so without the flag the interner must stay on one
			// thread.
			synchronized (this) {
				return lookup(value);
			}
		}
		return lookup(value);
	}

	private Object lookup(Object value) {
		WeakReference<Object> ref = pool.get(value);
		Object shared = ref != null ? ref.get() : null;
		// A cleared reference is treated the same as no entry, and the new value takes its place.
		if (shared == null) {
			pool.put(value, new WeakReference<>(value));
			shared = value;
		}
		return shared;
	}
}
