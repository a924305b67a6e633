/*
 * An entity node whose label and description come from an ExtensionModule. It reports itself as
 * direct, container and expandable, and its JSON adds the module's isModule flag.
 */
package com.miretra.foundation.hiView.structure;

import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.ExtensionModule;

import javax.json.stream.JsonGenerator;

public class ExtensionNode extends EntityNode {

    final ExtensionModule module;

    public ExtensionNode(NodeKey key, ExtensionModule module) {
        super(key);
        this.module = module;
    }

    @Override
    public boolean isModuleBacked() {
        // Whether this node counts as module-backed is left to the module. FolderBuilder does not
        // move module-backed nodes, and MetaPackageBuilder descends only into module-backed
        // entities.
        return module.isModule();
    }

    @Override
    public final boolean isDirect() {
        return true;
    }

    @Override
    public String getLabel(boolean html) {
        return module.getName();
    }

    @Override
    public String getDescription(boolean html) {
        return module.getDescription();
    }

    @Override
    public String kind() {
        return "extension";
    }

    @Override
    public int typeCode() {
        // A fixed type code; an ArityScope built with this same number matches these nodes.
        return 27;
    }

    @Override
    public boolean isContainer() {
        return true;
    }

    @Override
    public boolean isExpandable() {
        return true;
    }

    @Override
    public void writeJson(JsonGenerator gen) {
        super.writeJson(gen);
        // Written after the inherited fields, so the object carries the base entity fields plus
        // this flag.
        gen.write("extensionModule", module.isModule());
    }

}
