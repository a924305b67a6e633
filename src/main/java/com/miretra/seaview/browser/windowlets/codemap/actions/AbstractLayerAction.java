package com.miretra.seaview.browser.windowlets.codemap.actions;

import com.miretra.foundation.layering.LayeringEdit;
import com.miretra.foundation.layering.LayeringElement;
import com.miretra.foundation.layering.Model;

import java.util.List;

/**
 * Base for these actions. By default an action is not creating, needs no refresh, counts as an
 * update and has no target element.
 */
public abstract class AbstractLayerAction extends LayeringEdit {

    protected final Model layering;

    public AbstractLayerAction(Model layering) {
        this.layering = layering;
    }

    @Override
    public boolean needsRefresh() {
        return false;
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    /**
     * Always an update by default.
     */
    @Override
    public boolean isUpdating() {
        return true;
    }

    /**
     * Subclasses should override if they require a target control.
     */
    @Override
    public LayeringElement getTargetElement() {
        return null;
    }

    @Override
    public Model getModel() {
        return layering;
    }

    /**
     * Adds all affected items to the attachments.
     */
    protected void addLayerItems() {
        // Appends to the attachments rather than replacing them, so results added earlier by the
        // caller stay first.
        getAttachments().addAll((List) layering.getItems(true, true, true));
    }

}
