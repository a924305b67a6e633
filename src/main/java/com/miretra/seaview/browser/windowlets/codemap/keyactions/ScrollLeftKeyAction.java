/*
 * Scrolls the layering view left by 10 with the Left arrow, without a controller.
 */
package com.miretra.seaview.browser.windowlets.codemap.keyactions;

import com.miretra.widgets.layering.actions.LayeringView;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class ScrollLeftKeyAction extends KeyAction {

    public static final KeyStroke LEFT_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0);

    public static final String SCROLL_LEFT_COMMAND = "ScrollUsingLeft";





    public ScrollLeftKeyAction(LayeringView view) {

        super(null, view);

    }





    @Override
    public boolean isEnabled() {

        // Always enabled, whatever is selected; ScrollRightKeyAction inherits this.
        return true;

    }





    public void actionPerformed(ActionEvent actionEvent) {

        // A negative amount moves left; the right subclass uses +10.
        this.view.scroller.scrollHorizontally(-10);

    }

}
