/*
 * Scrolls the layering view down by 10 with the Down arrow, reusing ScrollUpKeyAction's
 * constructor and always-true isEnabled and overriding only the direction.
 */
package com.miretra.seaview.browser.windowlets.codemap.keyactions;

import com.miretra.widgets.layering.actions.LayeringView;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class ScrollDownKeyAction extends ScrollUpKeyAction {

    public static final KeyStroke DOWN_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);

    public static final String SCROLL_DOWN_COMMAND = "ScrollUsingDown";





    public ScrollDownKeyAction(LayeringView view) {

        super(view);

    }





    @Override
    public void actionPerformed(ActionEvent actionEvent) {

        // Positive amount, the opposite of the up action's -10.
        this.view.scroller.scrollVertically(10);

    }

}
