/*
 * Holds fixed data about one navigable item. Path and signature are read through has-checks, and a
 * missing path falls back to the name.
 */
package com.miretra.foundation.navigatable;

/**
 * An item that a host (an IDE, a report) can navigate to: its key in the model, its name and type,
 * the path of its source and its signature, and a value measured on it.
 */
public class NavigatableItem {

	public final Object key;
	public final String name;
	public final String type;
	public final int value;
	private final String path;
	private final String signature;

	public NavigatableItem(Object key, String name, String type, String path, String signature, int value) {
		this.key = key;
		this.name = name;
		this.type = type;
		this.path = path;
		this.signature = signature;
		this.value = value;
	}

	public boolean hasPath() {
		// An empty path counts as none, just like null, so getPathToNavigateTo then gives the
		// name.
		return this.path != null && this.path.length() > 0;
	}

	/**
	 * The source path when there is one, else the item's name.
	 */
	public String getPathToNavigateTo() {
		return hasPath() ? this.path : this.name;
	}

	public boolean hasSignature() {
		return this.signature != null && this.signature.length() > 0;
	}

	public String getSignature() {
		return this.signature;
	}

	@Override
	public String toString() {
		return this.name;
	}
}
