/*
 * Maps tree nodes to icons by building a resource name of the form java/<kind>[_suffix].gif plus
 * an int of modifier bits, and caches one ImageIcon per resulting IconKey. getIcon asks
 * createIconKey for a key and returns the cached icon on a hit. On a miss, the key creates the
 * icon and getIcon stores it, so lookups depend on IconKey's equals and hashCode. Java classes,
 * fields and methods get a visibility suffix and modifier bits. Packages, jars, poms and archive
 * containers get a plain kind, which becomes module_general when the generalized flag is set.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.foundation.hiView.GenericContainerNode;
import com.miretra.foundation.hiView.INode;
import com.miretra.foundation.hiView.PackageKey;
import com.miretra.foundation.hiView.Qualifier;
import com.miretra.foundation.hiView.TypedKey;
import com.miretra.foundation.hiView.nodes.ContainerNode;
import com.miretra.foundation.hiView.nodes.StandardTypes;
import com.miretra.foundation.xb.Modifiers;
import com.miretra.lang.java.treeview.AbstractJavaNode;
import com.miretra.lang.java.treeview.MemberNode;
import com.miretra.lang.java.nodes.ModuleNode;
import com.miretra.lang.java.treeview.NodeTypes;
import com.miretra.lang.java.xbase.JarNode;
import com.miretra.seaview.Bag;
import com.miretra.widgets.icons.IconFactory;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public class IconCache {

	final IconFactory iconFactory;

	/**
	 * a cache of already loaded icons
	 */
	private final Map<IconKey, ImageIcon> iconCache = new HashMap<IconKey, ImageIcon>();

	final TypeOverlay[] typeIcons;

	/**
	 * creates a new instance and initialises the type overlays
	 */
	public IconCache(IconFactory iconFactory, Bag bag) {

		this.iconFactory = iconFactory;

		// The last argument of these overlays takes the values 16, 1, 8, 2 and 4. These are the
		// same bits createIconKey sets for an abstract class, an abstract method, a constructor,
		// final and static.
		this.typeIcons = new TypeOverlay[] {
				new OverlayIcon(this, "A", 11, 6, 16), // abstract
				new OverlayIcon(this, "A", 11, 9, 1),
				new OverlayIcon(this, "C", 11, 9, 8),
				new OverlayIcon(this, "F", 11, 9, 2), // final
				new OverlayIcon(this, "S", 0, 9, 4),
				new OverlayIcon(this, "T", 0, 3, 32) };

	}

	public IconFactory getIconFactory() {
		return iconFactory;
	}

	/**
	 * Returns the icon to use for the given INode
	 */
	public ImageIcon getIcon(INode node, boolean expanded, boolean isGeneralized) {

		// look up a cached icon
		IconKey key = createIconKey(node, expanded, isGeneralized);
		// Nothing here removes entries, so the map holds one icon per distinct name and bit
		// combination seen so far.
		ImageIcon icon = iconCache.get(key);

		if (icon == null) {
			// create and remember
			icon = key.createIcon();
			iconCache.put(key, icon);
		}

		return icon;

	}

	/**
	 * Example: a public static final field gives the name "java/field_public.gif" with bits 4 | 2
	 * = 6.
	 */
	private IconKey createIconKey(INode node, boolean expanded, boolean isGeneralized) {

		StringBuffer buf = new StringBuffer("java/");

		int modifierBits = 0;

		if (StandardTypes.rootType.matches(node))
			buf.append("root");
		else if (node instanceof AbstractJavaNode) {

			AbstractJavaNode jn = (AbstractJavaNode) node;

			Modifiers modifiers = ((AbstractJavaNode) node).getModifiers();


			if (NodeTypes.getInstance().classType.matches(node)) {
				//A Java class
				if (modifiers.hasFlag(Modifier.INTERFACE)) {
					buf.append("interface");
				} else {
					buf.append("class");
					modifierBits = addFlagIfSet(modifiers,
							Modifier.ABSTRACT, (1 << 4), modifierBits);
				}

				// Anonymous classes get "_anon" instead of a visibility suffix, for example
				// "java/class_anon.gif".
				if (jn.getDeclaration().getIdentity().isAnonymous())
					buf.append("_anon");
				else
					appendVisibility(modifiers, buf);

			} else if (NodeTypes.getInstance().fieldType.matches(node)) {
				//A field
				buf.append("field");
				appendVisibility(modifiers, buf);

				// addFlagIfSet returns a new value, so static is folded in first and its result is
				// fed into the final check.
				int bits = addFlagIfSet(modifiers, Modifier.STATIC,
						(1 << 2), modifierBits);
				modifierBits = addFlagIfSet(modifiers, Modifier.FINAL,
						(1 << 1), bits);

			} else if (NodeTypes.getInstance().methodType.matches(node)) {
				//a method
				buf.append("method");
				appendVisibility(modifiers, buf);

				// Method nodes must be MemberNode instances. At most one bit is set here:
				// constructor (8) wins over flag 8 (bit 4), which wins over abstract (bit 1).
				if (((MemberNode)node).isConstructor()) {
					modifierBits |= (1 << 3);
				} else if (modifiers.hasFlag(8)) {
					modifierBits |= (1 << 2);
				} else if (modifiers.hasFlag(Modifier.ABSTRACT)) {
					modifierBits |= (1 << 0);
				}

			}

		} else if (StandardTypes.containerType.matches(node)) {
			// The container's entity key must be a Qualifier. Non-archive containers show "class"
			// even when generalized.
			Qualifier qual = (Qualifier) ((ContainerNode) node)
					.getEntity().getKey();

			if (qual.isArchive()) {
				if (isGeneralized)
					buf.append("module_general");
				else
					buf.append("jar");
			} else {
				buf.append("class");
			}

		} else if (NodeTypes.getInstance().packageType.matches(node)) {

			if (isGeneralized)
				buf.append("module_general");
			else
				buf.append("package");

		} else if (NodeTypes.getInstance().metapackageType.matches(node)) {

			if (isGeneralized)
				buf.append("module_general");
			else
				buf.append("metapackage");

		} else if (NodeTypes.getInstance().genericType.matches(node)) {

			if (isGeneralized) {
				buf.append("module_general");
			} else {
				// Without generalization, a generic node resolves to metapackage, then package,
				// then the TypedKey's own icon name if it has one, and otherwise "package". The
				// node's key must therefore be a TypedKey.
				GenericContainerNode pkg = (GenericContainerNode) node;
				if (pkg.isMetapackage())
					buf.append("metapackage");
				else if (pkg.isPackage())
					buf.append("package");
				else {
					// must be generic
					if (((TypedKey) node.getKey()).getIconName() != null) {
						buf.append(((TypedKey) node.getKey()).getIconName());
					} else if (node.getKey() instanceof PackageKey){
						buf.append("package");
					} else {
						buf.append("package");
					}
				}
			}

		} else if (NodeTypes.getInstance().jarType.matches(node)) {

			if (isGeneralized) {

				buf.append("module_general");

			} else {

				// Only a ModuleNode whose jar origin is "ide-test" gets "snapshot". Every other
				// non-generalized node in this branch gets "jar".
				if (node instanceof ModuleNode) {
					JarNode jarNode = (JarNode) ((ModuleNode) node).getJarNode();
					if ("ide-test".equals(jarNode.getOrigin())) {
						buf.append("snapshot");
					} else if (((ModuleNode)node).getPath().toString().endsWith(".jar")) {
						buf.append("jar");
					} else {
						buf.append("jar");
					}
				} else {
					buf.append("jar");
				}

			}

		} else if (NodeTypes.getInstance().pomType.matches(node)) {

			if (isGeneralized) {

				buf.append("module_general");

			} else {

				buf.append("pom");

			}

		} else {
			// Any node matching none of the types above becomes "java/whoops.gif" with bits 0.
			buf.append("whoops");
		}

		buf.append(".gif");

		IconKey key = new IconKey(this, buf
				.toString(), modifierBits);
		return key;

	}

	/**
	 * appends the visibility suffix for the given modifiers
	 */
	private void appendVisibility(Modifiers modifiers, StringBuffer buf) {

		// Checks run in order, so an implicitly public member gets "_public" without the PUBLIC
		// flag, PUBLIC beats PROTECTED, and no flag at all gives "_default".
		if (modifiers.isImplicitlyPublic())
			buf.append("_public");
		else if (modifiers.hasFlag(Modifier.PUBLIC))
			buf.append("_public");
		else if (modifiers.hasFlag(Modifier.PROTECTED))
			buf.append("_protected");
		else if (modifiers.hasFlag(Modifier.PRIVATE))
			buf.append("_private");
		else
			buf.append("_default");

	}

	/**
	 * returns a copy of bits or'ed with flag iff modifier is included in
	 * modifiers
	 */
	private int addFlagIfSet(Modifiers modifiers, int modifier, int flag,
			int bits) {

		// The bits parameter is passed by value and left unchanged, so callers must use the
		// returned value, as the field branch does.
		int result = bits;

		if (modifiers.hasFlag(modifier))
			result |= flag;

		return result;

	}

	/**
	 *  small font
	 */
	final static Font smallFont = new Font("MS Sans Serif", Font.PLAIN, 8);

	final static Color tintColor = new Color(64, 64, 0);

}
