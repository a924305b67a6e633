package com.miretra.seaview.browser.common;

import com.miretra.seaview.browser.BrowserController;
import com.miretra.widgets.popup.MenuHandler;
import com.miretra.widgets.popup.PopupEvent;
import com.miretra.widgets.popup.PopupMenuBuilder;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;

/**
 * Custom mouse-menu handling.
 *
 */
public class BrowserMouseHandler extends PopupMenuBuilder implements DisplayFilter {

  /** the controller */
  protected final BrowserController controller;

  public BrowserMouseHandler(BrowserController controller) {
    this.controller = controller;
  }

  /**
   * Creates a {@link BrowserMouseContext} for the specific mouse event.
   */
  @Override
  public PopupEvent createEvent(MouseEvent me) {
    // Every popup event from this builder is a BrowserMouseContext, which the go-to menu's cast
    // depends on.
    return new BrowserMouseContext(this, me);
  }

  /**
   * Registers a menu builder, which adds its entries to every popup menu.
   */
  public void addMenuBuilder(MenuHandler builder) {
    addHandler(builder);
  }

  /** The toolbar of the view: the popup menus show on it as well. */
  public void setToolbar(javax.swing.JToolBar toolbar) {
    add(toolbar);
  }

  /** Shows the popup menus on the component (a table, a tree or any other component). */
  public void setTarget(Component target) {
    add(target);
  }

  /** Same as {@link #setTarget(Component)}. */
  @Override
  public void attachTo(Component target) {
    add(target);
  }

  /** Adds a listener that fills every popup menu. */
  public void addPopupListener(com.miretra.widgets.popup.PopupListener listener) {
    addHandler(listener);
  }

  /**
   * Returns the menu builder of exactly that class, or null.
   */
  public MenuHandler getMenuBuilder(Class clazz) {
    return findHandler(clazz);
  }

  /** Same as {@link #add(Object)}: registers a menu handler, or a component to show the popup menu on. */
  public void register(Object o) {
    add(o);
  }

  /**
   * Adds a menu handler, or shows the popup menu on a table, a tree or any other component.
   */
  public void add(Object o) {
    if (o instanceof MenuHandler) {
      addHandler((MenuHandler) o);
    } else if (o instanceof JTable) {
      installOn((JTable) o);
    } else if (o instanceof JTree) {
      installOn((JTree) o);
    } else if (o instanceof Component) {
      ((Component) o).addMouseListener(new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
          show(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
          show(e);
        }

        private void show(MouseEvent e) {
          if (e.isPopupTrigger()) {
            JPopupMenu menu = buildMenu(createEvent(e));
            if (menu != null) {
              menu.show(e.getComponent(), e.getX(), e.getY());
            }
          }
        }
      });
    } else {
      throw new IllegalArgumentException("Neither a menu handler nor a component: " + o);
    }
  }

}
