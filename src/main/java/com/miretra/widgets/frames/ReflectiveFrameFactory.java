/*
 * A frame factory that builds windowlets by reflection from a fixed parameter type list and a
 * shared argument array, and routes all frame creation through the createItem hook.
 * createWindowlet first looks for an exact constructor, then for any public constructor that
 * accepts the arguments as they are at call time. The array is kept by reference, so the caller
 * can change slots between windowlets.
 */
package com.miretra.widgets.frames;

import com.miretra.widgets.windowing.Windowlet;

import java.lang.reflect.Constructor;

import org.jdom2.Element;

/**
 * Frame factory that makes each windowlet through the constructor of its class taking the given
 * parameter types, passing the shared argument array. Subclasses fill the argument slots per
 * element before the construction reads them, and may make their own items through
 * {@link #createItem(Element, BaseFrame)}.
 */
public class ReflectiveFrameFactory extends FrameFactory {

	protected final Class<?>[] paramTypes;

	protected final Object[] initArgs;

	public ReflectiveFrameFactory(Class<?>[] paramTypes, Object[] initArgs) {
		this.paramTypes = paramTypes;
		this.initArgs = initArgs;
	}

	/**
	 * Makes the windowlet named by the element's class attribute with the current arguments. Any
	 * failure is thrown on unchecked, so the frame shows an error in its place.
	 */
	@Override
	public Windowlet createWindowlet(Element element) {
		String className = element.getAttributeValue("class");
		if (className == null) {
			throw new IllegalArgumentException("Windowlet element has no class attribute");
		}
		try {
			Constructor<?> constructor = constructorFor(Class.forName(className));
			// A loaded class that is not a windowlet makes this cast throw ClassCastException,
			// which the catch below does not cover.
			return (Windowlet) constructor.newInstance(initArgs);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create windowlet " + className, e);
		}
	}

	/**
	 * The constructor taking the parameter types, else a public one whose parameters take the
	 * current arguments (e.g. an interface the region implements).
	 */
	private Constructor<?> constructorFor(Class<?> cls) throws NoSuchMethodException {
		try {
			return cls.getConstructor(paramTypes);
		} catch (NoSuchMethodException e) {
			for (Constructor<?> c : cls.getConstructors()) {
				Class<?>[] types = c.getParameterTypes();
				// Only constructors with as many parameters as there are arguments are tried.
				if (types.length != initArgs.length)
					continue;
				boolean fits = true;
				// A null argument fits any reference parameter. A non-null one must be an instance
				// of the parameter type, so a primitive parameter never fits, because isInstance
				// is false for primitive classes.
				for (int i = 0; i < types.length && fits; i++)
					fits = initArgs[i] == null ? !types[i].isPrimitive() : types[i].isInstance(initArgs[i]);
				// The first fitting constructor in getConstructors order is taken; that order is
				// not specified, so when several fit, which one is picked is not fixed.
				if (fits)
					return c;
			}
			// Rethrows the exact-match failure when nothing fits.
			throw e;
		}
	}

	/** Every frame is made through {@link #createItem(Element, BaseFrame)}. */
	@Override
	public FrameItem createFrame(Element element, BaseFrame parent) {
		return createItem(element, parent);
	}

	/** Makes the item of the element; by default the frame its type names. */
	public FrameItem createItem(Element element, BaseFrame parent) {
		// Calls FrameFactory.createFrame directly, which avoids looping back through the
		// overridden createFrame.
		return super.createFrame(element, parent);
	}
}
