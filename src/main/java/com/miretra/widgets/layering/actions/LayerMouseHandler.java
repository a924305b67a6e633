/*
 * Fills popup events for a layering widget from the mouse position. prepare stores the diagram
 * item under the pointer as the event's target and its model object as the value, or null for both
 * when nothing is hit. select then picks that target's model object in the widget.
 */
package com.miretra.widgets.layering.actions;

import com.miretra.foundation.layering.LayeredObject;
import com.miretra.widgets.popup.PopupEvent;
import com.miretra.widgets.popup.PopupHandler;
import com.miretra.widgets.popup.PopupMenuBuilder;

import java.awt.event.MouseEvent;

public class LayerMouseHandler extends PopupHandler {
    public LayerMouseHandler(PopupMenuBuilder builder) {
        super(builder);
    }

    @Override
    protected final void prepare(PopupEvent event) {
        MouseEvent me = event.getEvent();
        // The event's component must be a LayeringWidget, or the cast throws.
        DiagramItem it = ((LayeringWidget) me.getComponent()).getDiagramModel().itemAt(me.getX(), me.getY());
        event.setTarget(it);

        if (it != null) {
            event.setValue(it.getModelObject());
        } else {
            event.setValue(null);
        }
    }

    @Override
    protected void select(PopupEvent event) {
        DiagramItem it = (DiagramItem) event.getTarget();
        if (it != null) {
            LayeringWidget p = (LayeringWidget) event.getEvent().getComponent();
            // Only a model object that is a LayeredObject can be selected; other targets are
            // ignored.
            if ((it.getModelObject() != null) && ((it.getModelObject() instanceof LayeredObject))) {
                p.selectItem((LayeredObject) it.getModelObject(), true, false, true);
            }
        }
    }
}
