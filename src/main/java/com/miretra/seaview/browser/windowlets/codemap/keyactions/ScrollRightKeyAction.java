/*
 * Scrolls the layering view right by 10 with the Right arrow; it inherits the constructor and
 * always-true isEnabled of ScrollLeftKeyAction and overrides only actionPerformed.
 */
package com.miretra.seaview.browser.windowlets.codemap.keyactions;

import com.miretra.widgets.layering.actions.LayeringView;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class ScrollRightKeyAction extends ScrollLeftKeyAction {

    public static final KeyStroke RIGHT_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0);

    public static final String SCROLL_RIGHT_COMMAND = "ScrollUsingRight";





    public ScrollRightKeyAction(LayeringView view) {

        super(view);

    }





    @Override
    public void actionPerformed(ActionEvent actionEvent) {

        this.view.scroller.scrollHorizontally(10);

    }

}
