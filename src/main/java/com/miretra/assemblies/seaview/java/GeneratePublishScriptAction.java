/*
 * Menu action that builds a three-page wizard (introduction, snapshot discovery, publish script)
 * over a fresh PublishScriptGenerator and shows it. Once showFor returns, it checks the
 * generator's publishRequested flag. If the flag is set, it runs the browser's "publish_script"
 * action.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.widgets.actions.BaseAction;
import com.miretra.widgets.wizard.SequentialWizardDialog;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

public class GeneratePublishScriptAction extends BaseAction{
	final JProjectFactory owner;
	GeneratePublishScriptAction(
			JProjectFactory owner) {
				// The action's label comes from the factory's resource bundle under the key
				// "generate.publish.script.text".
				super(owner.languagePack.getBrowserController().getApplication().getActionFactory().create(
						owner.resources.getString(
				        "generate.publish.script.text")));
				this.owner = owner;
			}

	@Override
	public void actionPerformed(Action action) {
		List items = new ArrayList();
		items.add(new IntroductionPanel());
		items.add(new DiscoverSnapshotsPanel());
		items.add(new PublishScriptPanel(owner.languagePack.getBrowserController()));
		SequentialWizardDialog dialog = new SequentialWizardDialog(owner.languagePack.getBrowserController().getApplication().getFrame(), items, false);
		dialog.setTitle("Generate publish script");		
		PublishScriptGenerator genenerator = new PublishScriptGenerator(owner);
		dialog.showFor(genenerator);
		
		// The flag is read from the same generator instance the wizard pages were given, so only a
		// change made through the dialog can trigger publishing here.
		if (genenerator.publishRequested)
			owner.languagePack.getBrowserController().getCommands().getActions().getAction("publish_script").execute();
	}
}
