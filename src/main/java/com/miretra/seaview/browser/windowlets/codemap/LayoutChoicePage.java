/*
 * A settings page that lets the user choose how the items of a new model are first organized, then
 * writes that choice into a restructure plan and applies it. The constructor builds the wording
 * from client language pack terms and adds one radio button per layout option, with the first
 * preselected, plus a tidy checkbox. Clicking a button records its option as the selection and
 * enables the checkbox only if that option allows tidying. commitTo clears the target plan, adds
 * the chosen option's action and the tidy action if wanted, marks every action selected and
 * applies the plan.
 */
package com.miretra.seaview.browser.windowlets.codemap;

import com.miretra.foundation.restructuring.actions.RestructureAction;
import com.miretra.foundation.restructuring.actions.RestructureActions;
import com.miretra.foundation.restructuring.plan.RestructurePlan;
import com.miretra.seaview.ModelSettings;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.widgets.settings.SettingsPage;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class LayoutChoicePage extends SettingsPage {
	/**
	 * Lower-cased terms from the language pack, spliced into the option texts, the tidy checkbox
	 * and the description.
	 */
	private final String containerTerm;
	private final String itemTerm;
	private final String subContainerTerm;

	private final ButtonGroup layoutGroup = new ButtonGroup();
	private final LayoutOption[] options;
	private final JCheckBox tidyCheckBox;

	/**
	 * The selected layout option.
	 */
	private LayoutOption selectedOption = null;

	public LayoutChoicePage(ClientLanguagePack clientLanguagePack) {
		this.setLayout(new BorderLayout());

		Box vb = Box.createVerticalBox();
		this.add(vb, BorderLayout.NORTH);

		this.containerTerm = clientLanguagePack.getMenuTitles()[0]
				.toLowerCase();
		this.itemTerm = clientLanguagePack.getHelpTitles()[2].toLowerCase();
		this.subContainerTerm = clientLanguagePack.getMenuTitles()[2]
				.toLowerCase();

		this.tidyCheckBox = new JCheckBox("<html>Tidy away " + this.itemTerm
				+ ". Any " + this.itemTerm + " at the same level as "
				+ this.subContainerTerm + " will be moved into a new "
				+ this.containerTerm + " so that all " + this.subContainerTerm
				+ " contain either sub-" + this.subContainerTerm + " or "
				+ this.itemTerm + ", never a mix of both.");

		// Four options: the first mirrors the existing structure and has a null action, so
		// commitTo adds nothing for it; Suggest uses suggestClusters, and the last two use
		// flatten(false) and flatten(true). Only the first two allow tidying.
		this.options = new LayoutOption[] {
				new LayoutOption(clientLanguagePack.getMenuTitles()[0],
						"Mirror the current " + this.containerTerm
								+ " structure.", null, true),
				new LayoutOption("Suggest",
						"Automatically create an acyclic organization based on cohesive clusters. Containers are given temporary names - you can adjust the organization and naming as needed.",
						RestructureActions.suggestClusters(true), true),
				new LayoutOption("Leaf " + this.subContainerTerm + "",
						"Group " + this.itemTerm
								+ " according to their current parent "
								+ this.containerTerm
								+ ", but do not use higher-level packaging.",
						RestructureActions.flatten(false), false),
				new LayoutOption("Just " + this.itemTerm + "",
						"Don't organize the " + this.itemTerm + " into containers at all.",
						RestructureActions.flatten(true), false) };

		for (int i = 0; i < this.options.length; i++) {
			LayoutOptionButton but = new LayoutOptionButton(this.options[i]);

			// The first option is selected both on screen and in selectedOption, so checkSettings
			// passes without any click; later buttons get a 2-pixel strut above them.
			if (i == 0) {
				but.setSelected(true);
				this.selectedOption = this.options[i];
			} else {
				vb.add(Box.createVerticalStrut(2));
			}

			// Adding every button to one ButtonGroup makes the choices mutually exclusive.
			this.layoutGroup.add(but);
			vb.add(but);
		}

		vb.add(new JSeparator(JSeparator.HORIZONTAL));
		vb.add(Box.createVerticalStrut(5));
		vb.add(this.tidyCheckBox);
		this.tidyCheckBox.setVerticalTextPosition(SwingConstants.TOP);
		// Starts unchecked and enabled, which matches the preselected first option allowing tidy.
		this.tidyCheckBox.setSelected(false);
		this.tidyCheckBox.setEnabled(true);

		this.add(
				new JLabel(
						"<html><b>Note: </b>Using <b>Suggest</b> can be a little intensive for large projects as there is some pretty serious analysis involved. So, if you have a large project and you select this option, please be patient."),
				BorderLayout.SOUTH);
	}

	@Override
	public String getTitle() {
		// Evaluates to "New action list".
		return "New " + "Action list ".toLowerCase().trim();
	}

	@Override
	public String getDescription() {
		return "How would you like to initially organize the " + this.itemTerm
				+ " in the new model?<br>(You will be able to manipulate this structure once it has been initiallized)";
	}

	@Override
	public void init(Object settings) {
	}

	@Override
	protected void reset(Object settings) {
	}

	/**
	 * Make sure a layout option has been selected.
	 */
	@Override
	public String checkSettings() {
		// Since the constructor sets selectedOption, this returns null unless the field is cleared
		// elsewhere.
		return this.selectedOption == null ? "Please select a layout to proceed."
				: null;
	}

	@Override
	public boolean commitTo(Object settings) {
		RestructurePlan ps = null;

		// Any settings object that is not a RestructurePlan is cast to ModelSettings; in that case
		// plan 0 is fetched and made the active plan.
		if (settings instanceof RestructurePlan) {
			ps = (RestructurePlan) settings;
		} else {
			ModelSettings msets = (ModelSettings) settings;
			ps = msets.getRestructureSystem().getPlan(0);
			msets.getRestructureSystem().setActivePlan(ps);
		}
		// Clearing first means repeated commits replace the plan's actions instead of adding to
		// them.
		ps.clear();

		if (this.selectedOption.restructureAction != null) {
			ps.addAction(this.selectedOption.restructureAction);
		}

		// Both conditions are required, so a box left checked while a non-tidy option was selected
		// adds nothing; tidy is always added after the chosen action.
		if (this.tidyCheckBox.isEnabled() && this.tidyCheckBox.isSelected()) {
			ps.addAction(RestructureActions.tidy());
		}

		// Every action in the plan is marked selected before apply runs.
		for (int i = 0; i < ps.actions.size(); i++) {
			ps.actions.get(i).setSelected(true);
		}

		ps.apply();

		return true;
	}

	private final class LayoutOption {
		String label;
		String description;
		RestructureAction restructureAction;
		/**
		 * Sets whether the tidy checkbox is enabled while this option is chosen.
		 */
		boolean allowsTidy;

		public LayoutOption(String label, String description,
				RestructureAction restructureAction, boolean allowsTidy) {
			this.label = label;
			this.description = description;
			this.restructureAction = restructureAction;
			this.allowsTidy = allowsTidy;
		}
	}

	private final class LayoutOptionButton extends JRadioButton implements
			ActionListener {
		private LayoutOption option = null;

		public LayoutOptionButton(LayoutOption option) {
			super("<html>" + option.label + "<br>" + option.description);
			this.option = option;
			this.setVerticalTextPosition(SwingConstants.TOP);
			this.addActionListener(this);
		}

		/**
		 * Never reports focus.
		 */
		@Override
		public boolean hasFocus() {
			return false;
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// Updates the enclosing page's selection and checkbox, then notifies its settings
			// listeners.
			selectedOption = this.option;
			tidyCheckBox.setEnabled(this.option.allowsTidy);
			LayoutChoicePage.this.fireSettingsChanged();
		}
	}
}
