/*
 * Base of layout frames read from XML. A frame keeps its element, the scope holding it and the
 * child items made for it, and construction only reads the element's id. The subclass constructor
 * must then call init, which builds the children through the factory, generates an id when the
 * element has none, and calls the register hook. The factory records each child it makes through
 * addChild, which stores it and hands it to the subclass's attachChild. Generated ids come from
 * one counter map shared by all frames.
 */
package com.miretra.widgets.frames;

import com.miretra.util.xml.context.XmlContext;
import com.miretra.util.xml.scope.XmlScope;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

/**
 * Base of the frames of a layout read from XML. A frame is built from its element, within the
 * scope (the frame) that holds it; {@link #init(FrameFactory)} builds its children and registers it.
 * Frames made through a {@link FrameFactory} are recorded as children of their parent frame.
 */
public abstract class BaseFrame implements FrameElement, XmlScope, XmlContext,
		com.miretra.widgets.windowlet.WindowletParent, com.miretra.widgets.windowlet.WindowletRegion {

	protected final Element element;

	private final XmlScope scope;

	/**
	 * Filled by addChild in creation order. child(index) and getChildCount read it, and the frame
	 * manager's search walks it.
	 */
	private final List<FrameItem> children = new ArrayList<FrameItem>();

	/** Ids handed to frames whose element gives none, counted per type key. */
	private static final java.util.Map<String, Integer> generatedIds = new java.util.HashMap<String, Integer>();

	/**
	 * Holds the element's id attribute, or null until init generates one; after init it is never
	 * null.
	 */
	private String id;

	private boolean active = false;

	protected BaseFrame(Element element, XmlScope scope) {
		if (element == null) {
			throw new IllegalArgumentException("A frame needs its XML element");
		}
		this.element = element;
		this.scope = scope;
		this.id = element.getAttributeValue("id");
	}

	/**
	 * Builds the children of this frame, gives it a framework-defined id when its element has none
	 * (its type key and a number), then registers it. Subclasses call this at the end of their
	 * constructor, once their own component is set up.
	 */
	protected final void init(FrameFactory factory) {
		// Children are built before this frame takes a generated id, so nested frames of one type
		// key are numbered inside out: a split holding a split gives the inner one split-1 and the
		// outer split-2.
		buildChildren(factory);
		if (id == null) {
			String key = getTypeKey();
			// The map is static and shared by every frame, so numbering carries on across layouts,
			// and the lock guards the HashMap.
			synchronized (generatedIds) {
				Integer n = generatedIds.get(key);
				n = n == null ? 1 : n + 1;
				generatedIds.put(key, n);
				id = key + "-" + n;
			}
		}
		// Runs once the id is known, so the hook can hand it on.
		register();
	}

	protected abstract void buildChildren(FrameFactory factory);

	/**
	 * Called once the children are built: hook for frames that hand their id on to their content.
	 */
	protected void register() {
		// a frame without content has nothing to hand its id to
	}

	/**
	 * Hook called when a child frame is added to this frame.
	 */
	public abstract void attachChild(FrameItem item);

	/**
	 * Puts the frame's content back in place after a change.
	 */
	public abstract void refresh();

	/**
	 * Returns the child elements of the given name, checking that there are between min and max of
	 * them; else throws an IllegalArgumentException with the given message.
	 */
	protected List requireChildren(String name, int min, int max, String message) {
		List list = element.getChildren(name);
		// Counts only direct children of that name. With min 1 and no perspective children, the
		// message ends in (found 0 'perspective').
		if (list.size() < min || list.size() > max) {
			throw new IllegalArgumentException(message + " (found " + list.size() + " '" + name + "')");
		}
		return list;
	}

	/**
	 * Records a child frame and hands it to {@link #attachChild(FrameItem)}.
	 */
	final void addChild(FrameItem item) {
		// The child is recorded before the hook runs, so attachChild already sees it in
		// getChildCount.
		children.add(item);
		attachChild(item);
	}

	public FrameItem child(int index) {
		return children.get(index);
	}

	public int getChildCount() {
		return children.size();
	}

	public XmlScope getScope() {
		return scope;
	}

	/**
	 * The frame this one is held by, or null for the root frame.
	 */
	public BaseFrame getParentFrame() {
		// A scope that is not a frame, or no scope, gives null.
		return scope instanceof BaseFrame ? (BaseFrame) scope : null;
	}

	/**
	 * The kind of frame, as used for keys in settings: the element's type attribute, else its name.
	 */
	protected String getTypeKey() {
		String type = element.getAttributeValue("type");
		// The type attribute is used as written, not lowercased as the factory does when choosing
		// the kind.
		return type != null ? type : element.getName();
	}

	/**
	 * Whether the frame's XML element gives it an id, under which its state can be kept.
	 */
	public boolean hasId() {
		// Stays false for a frame whose id was generated, unlike isIdAvailable.
		return element.getAttributeValue("id") != null;
	}

	/**
	 * Whether the id is known: the element's, or the one the framework gives during init.
	 */
	public boolean isIdAvailable() {
		return id != null;
	}

	public String getId() {
		// Only a frame without an id attribute, before init, lands here; callers that may run
		// earlier check isIdAvailable first.
		if (id == null) {
			throw new IllegalStateException("Frame '" + getTypeKey() + "' has no id before it is built");
		}
		return id;
	}

	public void setActive(boolean flag) {
		this.active = flag;
	}

	public boolean isActive() {
		return active;
	}

	@Override
	public boolean isBordered() {
		return false;
	}
}
