/*
 * Shows the "tab" children of a frame element as pages of a JTabbedPane. buildChildren requires at
 * least one tab, builds each tab's frame through the factory and adds its component under the
 * tab's name attribute.
 */
package com.miretra.widgets.frames;

import com.miretra.logging.HeadwayLogger;

import java.awt.Component;
import java.util.Iterator;

import javax.swing.JTabbedPane;

import org.jdom2.Element;

public class TabbedFrame extends BaseFrame {

  private final JTabbedPane tabs = new JTabbedPane();

  public TabbedFrame(Element element, com.miretra.util.xml.scope.XmlScope scope, FrameFactory factory) {

    super(element, scope);

    // The tab strip can't take keyboard focus.
    tabs.setFocusable(false);

    init(factory);

  }

  protected void buildChildren(FrameFactory factory) {

    requireChildren("tab", 1, Integer.MAX_VALUE,
        "TabbedFrame requires at least one child elements");

    for (Iterator it = element.getChildren("tab").iterator(); it.hasNext();) {
      Element tab = (Element) it.next();
      TabEntry te = new TabEntry(tab, factory);

      tabs.add(te.content.getComponent(), te.name);

    }

  }

  private class TabEntry {

    final String name;
    final FrameItem content;

    TabEntry(Element tab, FrameFactory factory) {
      name = tab.getAttributeValue("name");
      // Only the tab element's first child is used, and a tab with no child elements makes get(0)
      // throw.
      content = factory.createFrame(tab.getChildren().get(0), TabbedFrame.this);
    }

  }

  public Component getComponent() {
    return tabs;
  }

  public void attachChild(FrameItem item) {
  }

  public void refresh() {
    HeadwayLogger.info("TabbedFrame:restore() not implemented yet!!!");
  }

}
