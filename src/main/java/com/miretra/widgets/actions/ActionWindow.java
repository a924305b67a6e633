package com.miretra.widgets.actions;

/**
 * The client window a language pack adds its menus for, next to the menu bar and the action
 * manager of that window.
 */
public interface ActionWindow {
}
