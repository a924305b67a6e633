package com.miretra.foundation.hiView.structure;

import com.miretra.foundation.hiView.AnyScope;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Scope;
import com.miretra.foundation.hiView.ScopeResolver;
import com.miretra.foundation.hiView.VirtualNode;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple implementer of {@link ScopeResolver}, trivially backed by an in-memory Map.
 * <p>
 * Pre-registers the built-in scopes.
 * </p>
 */
public class ScopeRegistry implements ScopeResolver {

    // ------ Built-in scopes ------

    public static final Scope ANY = new AnyScope();

    /** Matches root nodes. */
    public static final Scope ROOT = new RootScope();

    /** Matches any container. */
    public static final Scope CONTAINER = new ContainerScope();

    /** Matches any leaf. */
    public static final Scope LEAF = new LeafScope();

    /** Matches virtual nodes. */
    public static final Scope VIRTUAL = new VirtualScope();

    /** Matches entity nodes. */
    public static final Scope ENTITY = new EntityScope();

    /** Matches extension nodes. */
    public static final Scope EXTENSION = new ExtensionScope();

    /**
     * Keys are lower-cased names; registering again under the same key replaces the earlier scope.
     */
    private final Map<String, Scope> scopes = new HashMap<String, Scope>();

    /**
     * Constructor.  Pre-registers the built-in scopes.
     */
    public ScopeRegistry() {
        // Each built-in scope is keyed by its lower-cased toString(), so later subclass
        // registrations with the same name override these.
        register(ANY);
        register(ROOT);
        register(CONTAINER);
        register(LEAF);
        register(VIRTUAL);
        register(ENTITY);
        register(EXTENSION);
    }

    /**
     * Registers a scope (using the lower-cased scope name as the key).
     * @param scope Scope to register.
     * @return the given scope.
     */
    protected Scope register(Scope scope) {
        // For a NamedScope the key is its name lower-cased, e.g. "Root" and "root" share one slot.
        return registerAs(scope, scope.toString().toLowerCase());
    }

    /**
     * Registers a scope under the given key.
     * @param scope Scope to register.
     * @param name Name to register the scope under.
     * @return the given scope.
     */
    protected Scope registerAs(Scope scope, String name) {
        // The name is stored as given, so a key containing upper-case letters can never be reached
        // by lookup, which lower-cases its argument.
        scopes.put(name, scope);
        return scope;
    }

    /**
     * Registers a new scope that matches a specific type code, under the given name.
     * @param name Name to register the scope under.
     * @param arity Type code to match.
     * @return the newly created scope.
     */
    protected Scope arityScope(String name, int arity) {
        // The new scope is keyed by name lower-cased, so it can replace a built-in scope of the
        // same name.
        return register(new ArityScope(name, arity));
    }

    /**
     * Registers a new scope that matches if any of the given scopes matches.
     * @param name Human-readable name for the scope's toString().
     * @param children Sub-scopes.
     * @return the newly created scope.
     */
    protected Scope anyOfScope(String name, Scope[] children) {
        // The children array is stored by reference, so later changes to it change what this scope
        // matches.
        return register(new AnyOfScope(name, children));
    }

    @Override
    public final Scope lookup(String name) {
        // Lookup is case-insensitive because the name is lower-cased here as in register; a null
        // name fails before the map is consulted.
        Scope scope = scopes.get(name.toLowerCase());
        if (scope == null) {
            throw new IllegalArgumentException("Unknown scope '" + name + "'");
        }
        return scope;
    }

    // ------ supporting classes ------

    /**
     * A superclass for scopes that have a name for their toString().
     */
    public static abstract class NamedScope implements Scope {
        protected final String name;

        public NamedScope(String name) {
            this.name = name;
        }

        @Override
        public final String getName() {
            return name;
        }

        @Override
        public final String toString() {
            return name;
        }
    }

    public static class ArityScope extends NamedScope {

        final int arity;

        protected ArityScope(String name, int arity) {
            super(name);
            this.arity = arity;
        }

        @Override
        public final boolean matches(HiViewObject node) {
            // The type code is tested first, and matchesExtra runs only for nodes that already
            // have the right code.
            boolean result = arity == node.typeCode();
            if (result) {
                result = matchesExtra(node);
            }
            return result;
        }

        /**
         * Subclasses override this to narrow the match beyond the type code.
         */
        protected boolean matchesExtra(HiViewObject node) {
            return true;
        }

    }

    /**
     * An AnyOf scope.  Visible for extension.
     */
    public static class AnyOfScope extends NamedScope {

        final Scope[] children;

        protected AnyOfScope(String name, Scope[] children) {
            super(name);
            this.children = children;
        }

        @Override
        public final boolean matches(HiViewObject node) {
            // Stops at the first child that matches; with no children nothing ever matches.
            for (int i = 0; i < children.length; i++) {
                if (children[i].matches(node)) {
                    return true;
                }
            }
            return false;
        }

    }

    // ------ internal scopes ------

    private static class RootScope extends NamedScope {

        RootScope() {
            super("root");
        }

        @Override
        public boolean matches(HiViewObject node) {
            return node.isRoot();
        }

    }

    private static class ExtensionScope extends NamedScope {

        ExtensionScope() {
            super("extension");
        }

        @Override
        public boolean matches(HiViewObject node) {
            // Subclasses of ExtensionNode match as well.
            return node instanceof ExtensionNode;
        }

    }

    private static class ContainerScope extends NamedScope {

        ContainerScope() {
            super("container");
        }

        @Override
        public boolean matches(HiViewObject node) {
            return node.isContainer();
        }

    }

    private static class LeafScope extends NamedScope {

        LeafScope() {
            super("leaf");
        }

        @Override
        public boolean matches(HiViewObject node) {
            // This is the exact complement of CONTAINER, so every node matches exactly one of the
            // two.
            return !node.isContainer();
        }


    }

    private static class VirtualScope extends NamedScope {

        VirtualScope() {
            super("virtual");
        }

        @Override
        public boolean matches(HiViewObject node) {
            // This overlaps ROOT: every root node is also virtual, as is any module-backed node.
            return node.isRoot() ||
                    (node instanceof VirtualNode) ||
                    node.isModuleBacked();
        }

    }

    private static class EntityScope extends NamedScope {

        EntityScope() {
            super("entity");
        }

        @Override
        public boolean matches(HiViewObject node) {
            return node.isEntity();
        }

    }

}
