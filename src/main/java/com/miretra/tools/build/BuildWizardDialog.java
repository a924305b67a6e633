/*
 * A wizard dialog that disposes itself on window close and also whenever it is hidden, so each run
 * of the wizard frees its window.
 */
package com.miretra.tools.build;

import com.miretra.widgets.wizard.WizardDialog;

import java.awt.Component;
import java.util.List;

import javax.swing.JDialog;

public class BuildWizardDialog extends WizardDialog {
	public BuildWizardDialog(Component parent, List pages) {
		super(parent, pages);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}
	
	@Override
	public void setVisible(boolean flag){
		super.setVisible(flag);
		if(!flag){
			dispose();
		}
	}
}
