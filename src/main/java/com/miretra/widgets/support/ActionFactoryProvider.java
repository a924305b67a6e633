/*
 * Gives access to an ActionFactory through which actions are made.
 */
package com.miretra.widgets.support;

import com.miretra.widgets.actions.ActionFactory;

/**
 * An application that makes the actions of its menus and toolbars; language packs ask it for the
 * actions they add.
 */
public interface ActionFactoryProvider {

	ActionFactory getActionFactory();

}
