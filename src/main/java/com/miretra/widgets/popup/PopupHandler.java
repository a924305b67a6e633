package com.miretra.widgets.popup;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * 
 * The  <code>PopupHandler</code> listens to mouse events on a component (such as a tree)
 * and builds an appropriate popup menu using the handlers of a <code>PopupMenuBuilder</code>.<p>
 *
 * <code>PopupHandler</code> avoids a direct dependency to a JTree or JTable so that
 * the handling can be subclassed.
 */
public abstract class PopupHandler  {

  /**
   * 
   * The builder of this popup.
   */
  protected final PopupMenuBuilder builder;

  /**
   * 
   * Our internal mouse listener.
   */
  private final MouseListener listener;

  /**
   * 
   * Constructs a new <code>PopupHandler</code>, registering the handle back to the
   * builder supplying the menu items.
   */
  public PopupHandler(PopupMenuBuilder builder) {
    this.builder = builder;
    // One listener per handler: installing on several components shares it, and each event is
    // resolved through its own source component.
    this.listener = new ListenerAdapter();
  }

  /**
   * 
   * Prepares the popup target and value which will be associated with 
   * the popup event.
   */
  protected abstract void prepare(PopupEvent event);

  /**
   * 
   * Manipulate the component selection so that the target is selected.
   */
  protected abstract void select(PopupEvent event);

  /**
   * 
   * Installs the mouse listener onto the specified component.
   */
  public void install(Component component) {
    component.addMouseListener(listener);
  }

  /**
   * 
   * Handles mouse event that may cause a popup menu to display.
   */
  public void handleEvent(final MouseEvent event) {

    // Pressed and released both reach this point, because the popup trigger arrives on press on
    // some platforms and on release on others.
    if (event.isPopupTrigger()) {

      //create popup event descriptor
      final PopupEvent popupEvent = builder.createEvent(event);

      //set target and selection
      prepare(popupEvent);

      // Selection changes only when prepare found a value, so clicking empty space leaves the
      // selection untouched.
      if (popupEvent.getValue() != null) {
        select(popupEvent);
      }

      //build the menu
      final JPopupMenu menu = builder.buildMenu(popupEvent);

      if (menu != null) {

        // The Thread is never started; invokeLater runs its run() on the event dispatch thread
        // after the pending events.
        Thread worker = new Thread() {

          public void run() {

            menu.show(event.getComponent(), event.getX()
                + popupEvent.getMenuX(), 
                event.getY() + popupEvent.getMenuY());

          }

        };

        worker.setPriority(Thread.NORM_PRIORITY);

        // Showing the menu later lets the selection change made above be processed first.
        SwingUtilities.invokeLater(worker);

      }

    }

  }

  /**
   * 
   * Returns the number of vertical pixels between <code>yLocation</code> and the 
   * next pixel which is an integer multiple of <code>cellHeight</code>.
   */
  public static int distanceToNextMultiple(int yLocation, int cellHeight) {
    // For y 37 and row height 16: 37 % 16 = 5, and 16 − 5 = 11, so the menu starts at 48. An exact
    // multiple such as 32 returns a full 16, not 0. A cellHeight of 0 throws ArithmeticException.
    return cellHeight - yLocation % cellHeight;
  }

  /**
   * 
   * Adapter that translates mouse events into calls to <code>handleEvent</code>.
   */
  private class ListenerAdapter extends MouseAdapter {

    public void mousePressed(MouseEvent e) {
      handleEvent(e);
    }

    public void mouseReleased(MouseEvent e) {
      handleEvent(e);
    }
  }

}
