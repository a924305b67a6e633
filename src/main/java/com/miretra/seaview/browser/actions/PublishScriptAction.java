/*
 * Opens the publish-script dialog for an open project, passing a null context. When the dialog is
 * hidden, it releases itself and has the panel drop its parsed script. It then clears its own
 * panel reference, so the panel's memory can be reclaimed after use.
 */
package com.miretra.seaview.browser.actions;

import com.miretra.seaview.browser.BrowserAction;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.widgets.actions.ActionSpec;
import com.miretra.widgets.settings.BaseDialog;
import com.miretra.widgets.settings.SettingsDialog;

import javax.swing.JFrame;

public class PublishScriptAction extends BrowserAction {

	public PublishScriptAction(BrowserController controller, ActionSpec mainAction) {
		super(controller, mainAction, 0);
	}

	@Override
	protected void perform() {

		if (controller.isProjectOpen()) {

			PublishScriptPanel pp = new PublishScriptPanel(controller);

			BaseDialog sd = new PublishScriptDialog(controller.getApplication().getMainWindow(), pp);
			sd.showDialog((Object) null);

		}

	}

	private class PublishScriptDialog extends SettingsDialog {

		private PublishScriptPanel panel;

		public PublishScriptDialog(JFrame main, PublishScriptPanel pp) {
			super(main, pp);
			this.panel = pp;
		}

		@Override
		public void setVisible(boolean visible) {
			super.setVisible(visible);
			if (!visible) {
				// Both releases happen only on hide. After this, the panel field is null, so the
				// dialog must not be shown again.
				release();

				panel.releaseScript();
				panel = null;

			}
		}

	}

}
