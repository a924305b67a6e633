/*
 * Gives bulk renaming a name built from a node's ancestor chain below the root.
 */
package com.miretra.seaview.browser.windowlets.codemap.actions;

import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.layering.Model;
import com.miretra.foundation.restructuring.NameUtil;
import com.miretra.seaview.browser.windowlets.codemap.BrowserView;

import java.util.List;

class QualifiedNameAction extends BulkRenameAction {



    public QualifiedNameAction(BrowserView browserView, List list, Model model) {

        super(browserView, list, model);

    }





    @Override
    protected String qualifiedName(ViewNode viewNode) {

        // parent is saved because the loop reassigns viewNode. Example: for root > a > b > c, node
        // c yields "a_b_c", composed with the prefix of b and the kind of a, the top-level
        // ancestor left in viewNode; a node directly under the root or without a parent gets null.
        ViewNode parent = viewNode.getParent();

        if (viewNode.getParent() != null && !viewNode.getParent().isRoot()) {

            StringBuffer name = new StringBuffer();

            // Joins the names of the node and its ancestors with underscores
            while (viewNode.getParent() != null && !viewNode.getParent().isRoot()) {

                name.insert(0, "_" + viewNode.getName(false));

                viewNode = viewNode.getParent();

            }

            name.insert(0, viewNode.getName(false));

            return NameUtil.compose(NameUtil.prefixOf(parent), name.toString(), viewNode.getKind());

        }

        return null;

    }

}
