/*
 * A graph view that shows only a text label, anchored top-left on white, and ignores every model,
 * menu and state callback.
 */
package com.miretra.seaview.browser.windowlets.composition.graphwindowlet;

import com.miretra.foundation.hiView.ModelContext;
import com.miretra.foundation.hiView.ModelNode;
import com.miretra.seaview.browser.HiSelection;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.ViewUpdate;
import com.miretra.util.storage.Storage;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenu;

public class MessageWindowlet extends GraphView {
  
  /**
   * Public so outside code can set the message text. getComponent returns this label as the whole
   * view.
   */
  public final JLabel messageLabel = new JLabel("Messages go here");
  
  public MessageWindowlet(GraphHost host, RegionalController browser) {
    super(host, browser);
    messageLabel.setVerticalAlignment(JLabel.TOP);
    messageLabel.setHorizontalAlignment(JLabel.LEFT);
    messageLabel.setBackground(Color.WHITE);
    // Swing labels are not opaque by default, so without this the white background would not be
    // painted.
    messageLabel.setOpaque(true);
    messageLabel.setBorder(BorderFactory.createEmptyBorder(13,13,0,0));
  }

  @Override
  public Component getComponent() {
    return messageLabel;
  }

  @Override
  public void addMenuItems(JMenu menu) {}

  @Override
  public void onModelLoaded(ModelContext context) {}

  @Override
  public void onDecorationsChanged(ModelContext context, ViewUpdate change) {}

  @Override
  public void onModelReset(ModelContext context) {  }

  /**
   * Both selection getters return null, not an empty selection, so callers must check for null.
   */
  @Override
  public HiSelection getSelection() { return null; }

  @Override
  public ModelNode getSelectedClass() {return null; }

  @Override
  public void restoreState(Storage storage) {}

  @Override
  public void saveState(Storage storage) {}
  
}
