/*
 * Registers scopes that all require type code 10 and split folder nodes by the flags of their
 * FolderLocation, plus a "design" scope that matches the root or any node nonLeaf accepts. The
 * packageScope initializer runs after the ScopeRegistry constructor has registered the built-in
 * scopes and before this constructor body. As a result, every scope here can be reached through
 * getScope by its lowercase name.
 */
package com.miretra.foundation.hiView.views;

import com.miretra.foundation.hiView.Folder;
import com.miretra.foundation.hiView.Node;
import com.miretra.foundation.hiView.Scope;

public abstract class DesignScopes extends ScopeRegistry {

	public final Scope designScope;
	public final Scope packageScope = newTyped("package", 10);
	public final Scope nonFolder;
	public final Scope nonLeaf;
	public final Scope folder;
	public final Scope newFolder;
	public final Scope packageNotMeta;

	public DesignScopes(String flaggedNode, String packageNotMeta) {

		// The two constructor strings become the registered names of nonFolder and nonLeaf. If
		// either equals a name registered later, such as "package-not-meta", the later
		// registration is the one getScope returns.
		nonFolder = registerScope(new NonFolderFilter(flaggedNode));
		nonLeaf = registerScope(new NonLeafFilter(packageNotMeta));
		folder = registerScope(new FolderScopeFilter());
		newFolder = registerScope(new NewFolderFilter());
		this.packageNotMeta = registerScope(new PackageNotMetaFilter());

		designScope = newComposite("design", new Scope[] { ROOT, nonLeaf });

	}

	// scope classes filtering package-typed folder nodes

	private static class NonFolderFilter extends TypedScope {

		NonFolderFilter(String name) {
			super(name, 10);
		}

		@Override
		protected boolean acceptsExtra(Node node) {
			// Every filter here first needs type code 10 through TypedScope.matches; a node with
			// that code that is not a Folder is then rejected.
			if (node instanceof Folder) {
				return !((Folder) node).getLocation().isFolder();
			}
			return false;
		}

	}

	private static class NonLeafFilter extends TypedScope {

		NonLeafFilter(String name) {
			super(name, 10);
		}

		@Override
		protected boolean acceptsExtra(Node node) {
			if (node instanceof Folder) {
				return !((Folder) node).getLocation().isContainerNode();
			}
			return false;
		}

	}

	private static class FolderScopeFilter extends TypedScope {

		public FolderScopeFilter() {
			super("folder", 10);
		}

		@Override
		protected boolean acceptsExtra(Node node) {
			if (node instanceof Folder) {
				Folder fl = (Folder) node;
				return fl.getLocation().isFolder() && fl.getLocation().isContainerNode();
			}
			return false;
		}
	}

	private static class NewFolderFilter extends TypedScope {

		public NewFolderFilter() {
			super("new-folder", 10);
		}

		@Override
		protected boolean acceptsExtra(Node node) {
			if (node instanceof Folder) {
				Folder fl = (Folder) node;
				// Same test as the folder scope, narrowed to locations flagged as new.
				return fl.getLocation().isFolder() && fl.getLocation().isContainerNode()
				&& fl.getLocation().isNew();
			}
			return false;
		}
	}

	private static class PackageNotMetaFilter extends TypedScope {

		public PackageNotMetaFilter() {
			super("package-not-meta", 10);
		}

		@Override
		protected boolean acceptsExtra(Node node) {
			if (node instanceof Folder) {
				return ((Folder) node).getLocation().isContainerNode();
			}
			return false;
		}
	}

}
