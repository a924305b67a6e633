/*
 * Resolves icons, naming rules and layer patterns for the currently loaded flavor. Naming calls
 * are delegated to a SeparatorNamingPolicy that is rebuilt on every setFlavor, using the flavor's
 * module separator or '@' when no flavor is set. patternFor and labelFor turn tree nodes into
 * include patterns. typeNameFor and nodeFor go the other way, from a pattern entry to a type name
 * or a node. Most answers are "unknown", null or a placeholder until a flavor is set.
 */
package com.miretra.assemblies.seaview.any;

import com.miretra.flavor.Flavor;
import com.miretra.flavor.IconRef;
import com.miretra.runner.view.CompositionNode;
import com.miretra.foundation.hiView.ContainerNode;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiNode;
import com.miretra.foundation.hiView.NodeFactory;
import com.miretra.foundation.hiView.NodeKey;
import com.miretra.foundation.hiView.views.ExtensionNode;
import com.miretra.foundation.layering.LayerEntry;
import com.miretra.foundation.layering.NodePatternResolver;
import com.miretra.foundation.layering.PatternEntry;
import com.miretra.foundation.layering.runtime.RuleNode;
import com.miretra.foundation.layering.runtime.RuntimeProxyNode;
import com.miretra.foundation.xb.KeyedEntity;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.SeaviewContext;
import com.miretra.util.naming.EntityName;
import com.miretra.util.naming.NameFormatException;
import com.miretra.util.naming.NameSegments;
import com.miretra.util.naming.NamingPolicy;
import com.miretra.util.naming.SeparatorNamingPolicy;
import com.miretra.widgets.icons.IconFactory;

import java.util.StringTokenizer;

import javax.swing.ImageIcon;

public class FlavorIconResolver implements NodePatternResolver, NamingPolicy {

    private final SeaviewContext host;
    private Flavor currentFlavor;
    private SeparatorNamingPolicy nameFormatter;

    FlavorIconResolver(SeaviewContext host) {
        // Called first so nameFormatter is never null for the delegating methods; setFlavor does
        // not read host, so assigning host afterwards is harmless.
        setFlavor((Flavor) null);
        this.host = host;
    }

    void setFlavor(Flavor flavor) {
        if (HeadwayLogger.canLog()) {
            HeadwayLogger.info("Setting currentFlavor to " + flavor);
        }
        this.currentFlavor = flavor;
        char sep = flavor == null ? '@' : flavor.getModuleSeparator();
        // A fresh policy per flavor means split, parse and format switch to the new separator at
        // once.
        nameFormatter = new SeparatorNamingPolicy(sep);
    }

    public Flavor getFlavor() {
        return this.currentFlavor;
    }

    public ImageIcon iconFor(String nodeType, IconFactory iconFactory,
            boolean returnDefaultIfInvisible) {

        ImageIcon res = null;

        if (currentFlavor == null) {
            // With no flavor there is no icon factory lookup; the icon is built straight from a
            // relative path made from the type name.
            res = new ImageIcon("flavor-not-loaded/" + nodeType);
        } else {
            // find out info from the flavor
            IconRef iconRef = currentFlavor.getVirtualType(nodeType);

            // An invisible type with the flag set gets the generic module icon from the host's
            // factory, not the passed one. Otherwise the IconRef's image file is used, or for an
            // unknown type "module" the name "module.gif", looked up under the flavor's directory.
            if (iconRef != null && !iconRef.visible && returnDefaultIfInvisible) {
                // don't show requested type icon, use default icon instead
                res = host.getIconFactory().getIconDef("gen/module_general.gif")
                        .getImageIcon();
            } else {
                // use requested type
                String iconName = iconRef != null ? iconRef.getImageFile()
                        : nodeType + ".gif";
                res = iconFactory.getIconDef(
                        currentFlavor.getDirName() + "/" + iconName)
                        .getImageIcon();
            }
        }
        return res;
    }

    @Override
    public NameSegments split(EntityName name) throws NameFormatException {
        return this.nameFormatter.split(name);
    }

    @Override
    public EntityName getRootName() {
        return this.nameFormatter.getRootName();

    }

    @Override
    public EntityName parse(String name) {
        return this.nameFormatter.parse(name);
    }

    @Override
    public String getLabel() {
        return this.nameFormatter.getLabel();
    }

    @Override
    public String getDescription() {
        return this.nameFormatter.getDescription();
    }

    @Override
    public String getExample() {
        return this.nameFormatter.getExample();
    }

    @Override
    public int getMaxDepth() {
        return this.nameFormatter.getMaxDepth();
    }

    @Override
    public String format(EntityName name) {
        return this.nameFormatter.format(name);
    }

    @Override
    public char getSeparator() {

        // Reads the flavor directly rather than nameFormatter, but both yield the same character,
        // since setFlavor builds the formatter from this value.
        if (currentFlavor == null)
            return '@';
        else
            return currentFlavor.getModuleSeparator();
    }

    @Override
    public String patternFor(HiNode node) {

        // Rule nodes are handled before the flavor check, so they work with no flavor loaded. The
        // entry pattern has every '?' replaced with '*', e.g. "lib@a?" gives "lib@a**"... more
        // simply "a?" gives "a*".
        if (node instanceof RuleNode) {
            if (((RuleNode) node).getRule().getEntry() != null)
                return ((RuleNode) node).getRule().getEntry().getPattern()
                        .replace("?", "*");
            return null;
        }

        if (node instanceof RuntimeProxyNode) {
            // Proxies are unwrapped so the target's own type picks the branch below.
            node = ((RuntimeProxyNode) node).target;
        }

        if (currentFlavor == null) {
            return null;
        }

        if (node instanceof ContainerNode) {
            // A container matches everything beneath it, e.g. path "lib" with separator '@' gives
            // "lib@*".
            return node.getPath(false) + currentFlavor.getModuleSeparator() + '*';
        } else if (node instanceof ExtensionNode) {
            // A package key gets a literal ".*" appended, not the flavor separator; other
            // extension keys match their exact path.
            if (((NodeKey) ((KeyedEntity) ((ExtensionNode) node)
                    .getEntity()).getKey()).isPackage())
                return node.getPath(false) + ".*";
            else
                return node.getPath(false);
        } else if (node instanceof CompositionNode) {
            StringBuffer buf = new StringBuffer();
            buf.append(node.getPath(false));

            // A composition only gets the trailing wildcard when it has children, so a leaf
            // matches just its own path.
            if (node.hasChildren()) {
                buf.append(currentFlavor.getModuleSeparator()).append("*");
            }
            return buf.toString();
        } else if (node != null && node.isRoot()) {
            return "*";
        } else {
            return null;
        }
    }

    @Override
    public String labelFor(HiNode node) {

        // The cast assumes that any node reporting an entity is an EntityNode; other nodes fall
        // back to their pattern, which may be null.
        if (node != null && node.hasEntity())
            return ((EntityNode) node).getEntity().toString();
        else
            return patternFor(node);

    }

    @Override
    public String typeNameFor(LayerEntry entry) {
        if (currentFlavor == null)
            return "unknown";

        if (entry instanceof PatternEntry) {

            String includeText = entry.getPattern();

            if (includeText == null || includeText.length() == 0) {
                return null;
            } else {

                // The first ',' or wildcard decides. "a,b" and "a*b" give "bundle", "lib@*" gives
                // the flavor's folder name, and "lib@a" with neither character gives its module
                // name.
                for (int i = 0; i < includeText.length(); i++) {
                    char chr = includeText.charAt(i);

                    if (chr == ',') {
                        return "bundle";
                    } else if (chr == '*' || chr == '?') {
                        if (i == includeText.length() - 1) {
                            return currentFlavor.getFolderName();
                        } else {
                            return "bundle";
                        }
                    }
                }
                return currentFlavor.getModuleName();
            }
        } else
            return null;
    }

    @Override
    public HiNode nodeFor(LayerEntry entry, NodeFactory fac) {

        if (entry instanceof PatternEntry) {

            // A node already attached to the entry is returned as is, so no new node is built.
            if (entry.getNode() != null)
                return entry.getNode();

            String includeText = entry.getPattern();
            // A comma means several targets, so there is no single node to return.
            if (includeText == null || includeText.contains(","))
                return null;
            // At most one trailing wildcard and then one trailing separator are stripped, e.g.
            // "lib@*" becomes "lib@" and then "lib". The separator used is the host policy's, not
            // this resolver's.
            if (includeText.endsWith("*") || includeText.endsWith("?"))
                includeText = includeText
                        .substring(0, includeText.length() - 1);

            if (includeText.endsWith(host.getNamingPolicy().getSeparator() + ""))
                includeText = includeText.substring(0, includeText.length() - 1);

            // StringTokenizer skips empty tokens, so "a@@b" yields the path {"a", "b"}.
            StringTokenizer token = new StringTokenizer(includeText, ""
                    + host.getNamingPolicy().getSeparator());

            // countTokens sizes the array to exactly the number of tokens read by the loop.
            String[] path = new String[token.countTokens()];
            int cnt = 0;
            while (token.hasMoreTokens()) {
                path[cnt] = token.nextToken();
                cnt++;
            }
            return fac.createNode(path, null, null, host.getNamingPolicy()
                    .getSeparator(), false);
        } else
            return null;
    }

    @Override
    public EntityName normalize(EntityName name) {
        // Names are returned unchanged; no separator-based normalisation takes place.
        return name;
    }

}
