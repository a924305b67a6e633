/*
 * Copies the qualified names of a list of layered nodes to the system clipboard as one
 * comma-separated string. The constructor keeps the list it is given. copyToClipboard walks that
 * list in order and reaches each node through its layer item. It appends the node's name to the
 * string and records the node in the inherited added collection, then hands the string to the
 * clipboard with this object as owner.
 */
package com.miretra.seaview.browser.windowlets.codemap.actions;

import com.miretra.foundation.layering.LayeredNode;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.hiView.ModelNode;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.RegionalController;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.List;

class ClipboardCopier extends TransformAction implements ClipboardOwner {

  private final RegionalController browser;
  private final List items;

  ClipboardCopier(RegionalController browser, List nodeItemsToCopy, LayeringModel factory) {
    super(factory);
    this.browser = browser;
    this.items = nodeItemsToCopy;
  }

  @Override
  public boolean isCompound() {
    return false;
  }

  /**
   * Copy the qualified names of the nodes in <code>items</code>, comma
   * separated, to the system clipboard
   */
  @Override
  public void copyToClipboard() {
    try {

      // assemble node qualified names to copy into a string:
      if (items == null || items.size() <= 0) {
        // A null or empty list returns before the clipboard is touched, so its old contents stay.
        return;
      }
      StringBuffer bufNamesToCopy = new StringBuffer();

      for (int i = 0; i < items.size(); i++) {

        // The separator goes before every name but the first, so nodes named a.B and c.D give
        // "a.B,c.D" with no trailing comma.
        if (i > 0) bufNamesToCopy.append(",");

        LayeredNode nodeLay = (LayeredNode) items.get(i);
        ModelNode node = nodeLay.getLayerItem().getNode();

        String s = node.getQualifiedName(false);
        bufNamesToCopy.append(s);
        added.add(node);

      }

      // copy the nodes in the clipboard
      StringSelection nodesToCopy = new StringSelection(bufNamesToCopy.toString());
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(nodesToCopy, this);

    } catch (Exception ex) {
      // Any failure, such as an element that is not a LayeredNode, is logged and swallowed. Nodes
      // recorded before it stay in added, and the clipboard is not set.
      HeadwayLogger.info("[Error] " + ex.getMessage());
      HeadwayLogger.logStackTrace(ex);
    }
  }

  public void lostOwnership(Clipboard clipboard, Transferable transferable) {
  }
}
