/*
 * A wizard settings page that asks whether a new diagram should be generated from existing code or
 * start empty. The two radio buttons share one ButtonGroup, and every change on either button is
 * forwarded through fireSettingsChanged so the host hears each toggle. The caller reads the
 * outcome afterwards through isEmptyDiagramSelected. The page does no validation or commit of its
 * own: checkSettings returns null and commitTo returns true for any context.
 */
package com.miretra.seaview.browser.windowlets.diagrams;

import com.miretra.brands.Branding;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.widgets.settings.SettingsPage;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DiagramInitPanel extends SettingsPage 
	implements ChangeListener {

	/**
	 * Both buttons are assigned once in the constructor. The code-based option starts selected, so
	 * isEmptyDiagramSelected reports false until the user picks the other button.
	 */
	private final JRadioButton initFromCodeButton, emptyDiagramButton;
	
	/**
	 * Puts both buttons in one group, so selecting one clears the other and at most one is
	 * selected at a time.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	
	public DiagramInitPanel(BrowserController controller) {
	
		String instructions = 
			"<html>You can either create a new diagram based on existing code " +
			"or just start with an empty one.";
		
		// The application name is fetched from Branding when the page is built, so it is fixed
		// into the label text at construction.
		initFromCodeButton = new JRadioButton(
			"<html><b>Initialize diagram based on existing code</b>" +
			"<br>In the next step, you will be asked to specify which code-base" +
			" items you want to include." + " " +
			Branding.getBrand().getAppName() + 
			" will then automatically generate a diagram for you" +
			" and suggest a default layering. You can still modify this layering" +
			" and/or change the content afterwards." 
		);
		
		emptyDiagramButton = new JRadioButton(
			"<html><b>Start with an empty diagram</b>" +
			"<br>This will create a new architecture diagram that is initially empty. "+
			"You then define the content from scratch by adding cells and dragging " +
			"and dropping them to the appropriate location to indicate the desired " +
			"layering."
		);

		String drgTip = "<html>" +
        "<b>Tip:</b>" +
        "<br>A quick way to add a cell to a diagram is to select an appropriate code item" +
        " in the <b>Associated Items</b> viewer (bottom left of window) and drag and" +
        " drop it to the desired location in the diagram.";
		
		JPanel buttonDrawer = new JPanel(new GridLayout(2, 1));
		
		JRadioButton[] buttons = new JRadioButton[]{initFromCodeButton, emptyDiagramButton};
			
		// Gives each option the same label alignment, focus painting, listener and group
		// membership.
		for(int i=0; i<buttons.length; i++) {

			// Places the text at the top relative to the radio icon, which keeps the bold heading
			// of the wrapped HTML label level with the icon.
			buttons[i].setVerticalTextPosition(JRadioButton.TOP);
			buttons[i].setFocusPainted(false);
			// A button ChangeListener fires on any model change, including rollover and press as
			// well as selection, so stateChanged can run several times for a single click.
			buttons[i].addChangeListener(this);
			buttonGroup.add(buttons[i]);
			buttonDrawer.add(buttons[i]);

		}
		
		// Runs after the listener is attached, so the default selection already goes through
		// stateChanged.
		initFromCodeButton.setSelected(true);
		
		Box box = Box.createVerticalBox();
		// Rows appear in call order: instructions, the two options, a row holding null, then the
		// tip.
		addRow(box, new Object[]{instructions}, 20);
		addRow(box, new Object[]{initFromCodeButton}, 10);
		addRow(box, new Object[]{emptyDiagramButton}, 10);
		addRow(box, new Object[]{null}, 0);
		addRow(box, new Object[]{drgTip}, 0);
				
		setLayout(new BorderLayout());
		add(box);
		
		updateStatus();
		
	}
	
	/**
	 * Forwards every button model change unfiltered, leaving the host to re-read the selection.
	 */
	public void stateChanged(ChangeEvent event) { fireSettingsChanged(); }		

	public String getTitle() { return ""; }

	public String getDescription() {
		return
			"Architecture diagrams help you to bridge the gap between " +
			"how the code-base <i>is</i> structured and and " +
			"how it <i>should be</i> structured." +
			"<br>A diagram consists of a number of cells. Each cell maps to one or more code-base items. " +
			"The vertical ordering of the cells defines the layering: normally, " +
			"a cell should only depend on another cell if the other " +
			"cell is lower in the diagram."; 
	}
	
	public void init(Object param) {}
	
	public String checkSettings() { return null; }

	/**
	 * True only when the empty-diagram button holds the group's selection.
	 */
	public boolean isEmptyDiagramSelected() {
		return emptyDiagramButton.isSelected(); 
	}
	
	/**
	 * Ignores the context; choosing an option needs no commit step here.
	 */
	public boolean commitTo(Object context) { return true; }


}
