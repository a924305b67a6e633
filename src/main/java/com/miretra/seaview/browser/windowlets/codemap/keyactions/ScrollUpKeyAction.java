/*
 * Scrolls the layering view up by 10 with the Up arrow, without a controller; ScrollDownKeyAction
 * extends it and reverses the direction.
 */
package com.miretra.seaview.browser.windowlets.codemap.keyactions;

import com.miretra.widgets.layering.actions.LayeringView;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class ScrollUpKeyAction extends KeyAction {

    public static final KeyStroke UP_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);

    public static final String SCROLL_UP_COMMAND = "ScrollUsingUP";





    public ScrollUpKeyAction(LayeringView view) {

        super(null, view);

    }





    @Override
    public boolean isEnabled() {

        // Always enabled, so the arrow scrolls regardless of selection.
        return true;

    }





    public void actionPerformed(ActionEvent actionEvent) {

        this.view.scroller.scrollVertically(-10);

    }

}
