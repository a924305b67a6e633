/*
 * Wraps the windowlet built from the single "windowlet" child element in a WindowletWrapper, which
 * is the frame's component. If the factory throws, the stack trace is shown in red on white in a
 * scrolling label, wrapped as a windowlet named "Error", so the frame still has content.
 * getComponent and getWindowlet throw IllegalStateException until buildChildren has set their
 * fields.
 */
package com.miretra.widgets.frames;

import com.miretra.util.ClassNames;

import java.awt.Color;
import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.jdom2.Element;

public class WindowletFrame extends ContainerFrame {

  private com.miretra.widgets.windowlet.Windowlet windowlet;

  private WindowletWrapper wrapper;

  public WindowletFrame(Element element, BaseFrame parent, FrameFactory factory) {

    super(element, parent, false);

    init(factory);

  }

  protected void buildChildren(FrameFactory factory) {

    List windowlets = super.requireChildren("windowlet", 1, 1, "Windowlet frames require a single child windowlet element");

    try {

      windowlet = factory.createWindowlet((Element) windowlets.get(0));
      
    } catch(Exception ex) {

      // Captures the printed stack trace as a string so it can be embedded in the label's HTML.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();

      ex.printStackTrace(new PrintStream(baos));

      StringBuffer sb = new StringBuffer();

      sb.append("<html><b>Error loading component. Stack trace follows<b><p><small<<pre>");

      sb.append(baos.toString());

      sb.append("/pre>");

      JLabel label = new JLabel(sb.toString());

      label.setBackground(Color.WHITE);

      label.setForeground(Color.RED);

      label.setOpaque(true);

      label.setVerticalAlignment(SwingConstants.TOP);

      windowlet = new com.miretra.widgets.windowlet.NamedComponent(new JScrollPane(label), "Error");

    } 

    wrapper = new WindowletWrapper(this, windowlet);

  }

  public Component getComponent() {
    if (wrapper == null) {
      throw new IllegalStateException();
    }
    return wrapper;
  }

  public com.miretra.widgets.windowlet.Windowlet getWindowlet() {
    if (windowlet == null) {
      throw new IllegalStateException();
    }
    return windowlet;
  }

  protected String getTypeKey() {
    if (windowlet != null) {
      // Example: if shortName yields "ChartWindowlet", the key becomes "chartwindowlet", and
      // dropping the 9-character "windowlet" suffix leaves "chart".
      String key = ClassNames.shortName(windowlet).toLowerCase();
      if (key.endsWith("windowlet")) {
        key = key.substring(0, key.length() - 9);
      }
      return key;
    }
    return super.getTypeKey();
  }

  protected void register() {
    // Depends on buildChildren having already set windowlet.
    windowlet.setFrameId(getId());
  }

  public void setActive(boolean flag) {
    super.setActive(flag);
    // The wrapper exists only after buildChildren, so before that the flag is kept only by the
    // superclass.
    if (wrapper != null) {
      wrapper.setActive(flag);
    }
  }

  public boolean isBordered() {
    // Always true, so a SplitFrame parent gives this frame's component a grey line border.
    return true;
  }

}
