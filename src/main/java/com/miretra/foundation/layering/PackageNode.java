/*
 * A LayeringModel root with no parent container. It carries a system, a unique id, and plain
 * observer, view, locked and modified state. newLayer and getElements delegate to the inherited
 * layer and cell methods.
 */
package com.miretra.foundation.layering;

import java.util.List;

/**
 * The root of a layered package structure: layers of elements, each of which may nest its own
 * layers.
 */
public class PackageNode extends LayeringModel implements LayerGroup2, Layered {

	/**
	 * One counter shared by all instances; it starts at 1, so no package is ever given id 0.
	 */
	private static long nextId = 1;

	private final LayeringSystem system;
	private Object observer = null;
	private Object view = null;
	private boolean locked = false;
	private boolean modified = false;

	private final long id;

	public PackageNode(LayeringSystem system) {
		// The cast selects the container constructor, and null gives the package no parent.
		super((LayeringContainer) null);
		this.system = system;
		// Locking on the class keeps two packages built at the same time from taking the same id.
		synchronized (PackageNode.class) {
			id = nextId++;
		}
	}

	@java.lang.Override
	public long getId() {
		return id;
	}

	@java.lang.Override
	public PackageNode getPackage() {
		return this;
	}

	@java.lang.Override
	public LayeringSystem getSystem() {
		return system;
	}

	/**
	 * Adds a new layer at the bottom of the package.
	 */
	public Layer newLayer() {
		return addLayer();
	}

	/**
	 * The object told when the package changes, or null.
	 */
	public Object getObserver() {
		return observer;
	}

	public void setObserver(Object observer) {
		this.observer = observer;
	}

	public Object getView() {
		return view;
	}

	public void setView(Object view) {
		this.view = view;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * The elements of the package, optionally with the nested ones and only the accessible ones.
	 */
	public List getElements(boolean nested, boolean respectDoNot) {
		return getCells(nested, respectDoNot);
	}
}
