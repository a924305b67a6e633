/*
 * Fills in OkCancelDialog's hooks. onOk delegates to onConfirm, so subclasses override onConfirm
 * to act on OK and call super to still hide.
 */
package com.miretra.widgets;

import java.awt.Component;

/**
 * {@link OkCancelDialog} that by default hides itself on either button: OK calls
 * {@link #onConfirm()} first.
 */
public class StandardDialog extends OkCancelDialog {

	public StandardDialog(Component owner, boolean modal) {
		super(owner, modal);
	}

	@Override
	protected void onOk() {
		onConfirm();
	}

	/** The user confirmed; hides the dialog. */
	protected void onConfirm() {
		setVisible(false);
	}

	@Override
	protected void onCancel() {
		setVisible(false);
	}

}
