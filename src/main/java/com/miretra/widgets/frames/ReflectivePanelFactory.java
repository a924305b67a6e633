/*
 * A reflective factory that renames its hooks. The final createWindowlet and createItem forward to
 * createPanel and createPerspective, which subclasses override and which default to the reflective
 * behaviour.
 */
package com.miretra.widgets.frames;

import com.miretra.widgets.windowing.Windowlet;

import org.jdom2.Element;

/**
 * {@link ReflectiveFrameFactory} whose hooks go by panel and perspective names: windowlets are made
 * through {@link #createPanel(Element)}, items through {@link #createPerspective(Element, BaseFrame)}.
 */
public class ReflectivePanelFactory extends ReflectiveFrameFactory {

	/** The shared argument slots, the same array as {@link #initArgs}. */
	protected final Object[] args;

	public ReflectivePanelFactory(Class<?>[] paramTypes, Object[] args) {
		super(paramTypes, args);
		// This is the same array object as initArgs, so setting args[0] changes the first argument
		// the next windowlet is built with.
		this.args = args;
	}

	@Override
	public final Windowlet createWindowlet(Element element) {
		return createPanel(element);
	}

	public Windowlet createPanel(Element element) {
		return super.createWindowlet(element);
	}

	@Override
	public final FrameItem createItem(Element element, BaseFrame parent) {
		return createPerspective(element, parent);
	}

	public FrameItem createPerspective(Element element, BaseFrame parent) {
		return super.createItem(element, parent);
	}
}
