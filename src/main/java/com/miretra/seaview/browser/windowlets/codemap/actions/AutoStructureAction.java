/*
 * Runs automatic structuring on each collected node through the confirm-then-restructure flow of
 * ConfirmedRestructureAction, overriding only the preference key, the size thresholds of the
 * confirmation and the restructuring built for each node.
 */
package com.miretra.seaview.browser.windowlets.codemap.actions;

import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.layering.Model;
import com.miretra.foundation.restructuring.Restructurings;
import com.miretra.foundation.restructuring.StructureChange;
import com.miretra.seaview.browser.windowlets.codemap.BrowserView;

import java.util.List;

public class AutoStructureAction extends ConfirmedRestructureAction {

  public AutoStructureAction(BrowserView browser, List items, Model model,
      boolean fullAnalysis) {
    super(browser, items, model, fullAnalysis);
  }

  @Override
  protected String promptKey() {
    return "prompt-before-autostructure";
  }

  @Override
  protected String confirmMessage(int size) {
    // size is the summed descendant count; below 3000 no prompt is shown, 3000 to 5999 gives the
    // shorter warning, and 6000 or more the longer one, so 4500 gets the coffee message.
    if (size < 3000)
      return null;
    else if (size < 6000)
      return "Looks like your codebase is not too big but you're asking for some serious analysis.\n"
          + "Go grab a coffee and when you come back we should be done.\n"
          + "Sure you want to continue?";
    else
      return "Looks like you have a pretty chunky codebase on your hands so we suggest you take a \n"
          + "leisurely lunch or kick us off before you head home for the evening.\n"
          + "We will show you the results when you get back.\n"
          + "Sure you want to continue?";
  }

  @Override
  protected StructureChange buildRestructuring(ViewNode node) {
    // The options come from the restructurer controller's current state.
    return Restructurings.autoStructure(node, browser.getPane().getRestructurer()
        .getController().getState().getOptions(), fullAnalysis);
  }
}
