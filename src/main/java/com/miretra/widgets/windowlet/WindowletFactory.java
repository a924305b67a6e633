/*
 * Adapts ReflectiveFrameFactory to windowlet layouts by routing its two creation calls through
 * overridable methods. createWindowlet goes through createWindow, and createItem goes through
 * createRegion. Both of those call back into the superclass's own versions. A subclass overrides
 * createWindow or createRegion to change how one kind of object is made.
 */
package com.miretra.widgets.windowlet;

import com.miretra.widgets.frames.BaseFrame;
import com.miretra.widgets.frames.FrameItem;
import com.miretra.widgets.frames.ReflectiveFrameFactory;
import com.miretra.widgets.windowing.Windowlet;
import com.miretra.widgets.windows.ManagedWindow;

import org.jdom2.Element;

/**
 * Makes the regions and windows of a windowlet manager from XML. Each window is made through the
 * constructor of its class taking the given argument types, with the shared {@link #constructorArgs},
 * which subclasses fill per element before calling on (so one window is made at a time). Each item
 * of the layout is made as a region of the frame that holds it.
 */
public class WindowletFactory extends ReflectiveFrameFactory {

	/** The arguments the next window is made with. */
	protected final Object[] constructorArgs;

	public WindowletFactory(Class<?>[] argTypes, Object[] args) {
		super(argTypes, args);
		// The field refers to the very array passed in, not a copy.
		this.constructorArgs = args;
	}

	/** Every window of the layout is made through {@link #createWindow(Element)}. */
	@Override
	public Windowlet createWindowlet(Element element) {
		// The windows made by class name are windowlets (see ReflectiveFrameFactory).
		return (Windowlet) createWindow(element);
	}

	/** Makes the window named by the element's class attribute with the current arguments. */
	public ManagedWindow createWindow(Element element) {
		// Calls the superclass's createWindowlet directly, so the override above is not entered
		// again and the two methods do not loop.
		return super.createWindowlet(element);
	}

	/** Every item of the layout is made through {@link #createRegion(Element, WindowletParent)}. */
	@Override
	public FrameItem createItem(Element element, BaseFrame parent) {
		// A subclass that overrides createRegion thereby changes every item the superclass would
		// make through createItem.
		return createRegion(element, parent);
	}

	/** Makes the region of the element within its parent: by default the frame its type names. */
	public WindowletRegion createRegion(Element element, WindowletParent parent) {
		// The parents and frames of a layout are its frames (BaseFrame is both).
		return (WindowletRegion) super.createItem(element, (BaseFrame) parent);
	}
}
