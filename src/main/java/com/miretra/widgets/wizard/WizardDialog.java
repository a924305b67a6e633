/*
 * Runs a wizard over one context object. pages holds every step, and path lists the indices of the
 * steps in use, which sets the order getFirstPanel and getNextPanel follow. history records the
 * steps actually shown, so Back can retrace them and Finish can call finish on each. showWizard
 * prepares every page, shows the first and opens the dialog. stateChanged sets the buttons after
 * each change.
 */
package com.miretra.widgets.wizard;

import com.miretra.util.properties.Options;
import com.miretra.widgets.settings.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Modal wizard that shows its steps one after another with Back, Next, Finish and Cancel. The
 * steps come from a list, in order, or from a subclass overriding {@link #getFirstPanel()} and
 * {@link #getNextPanel()}. Next commits the current step and applies its operations; Finish
 * commits it and then asks every step shown to finish with the wizard's context.
 */
public class WizardDialog extends BaseDialog implements ChangeListener, PropertyChangeListener {

	/** Property change name by which the first step picks the steps that follow it. */
	public static final String RESTORE_PANEL_POSITION = "restore_panel_position";

	/** The object the steps edit. */
	protected Object context;

	/**
	 * Every step given, in list order; this class only adds to it, so indices held in path stay
	 * valid.
	 */
	protected final List<WizardPanel> pages = new ArrayList<WizardPanel>();

	/** Indices into pages of the steps in use, in order. */
	private final List<Integer> path = new ArrayList<Integer>();

	/** Steps shown so far, the current one last. */
	private final List<WizardPanel> history = new ArrayList<WizardPanel>();

	/**
	 * The step on screen, or null before the first is shown or when the list is empty.
	 */
	private WizardPanel current;

	private Options preferences;

	private final JLabel heading = new JLabel();

	private final JLabel instructions = new JLabel();

	private final JButton backButton, nextButton, finishButton;

	public WizardDialog(Component owner) {
		this(owner, new ArrayList(), true);
	}

	public WizardDialog(Component owner, boolean resizable) {
		this(owner, new ArrayList(), resizable);
	}

	public WizardDialog(Component owner, List pages) {
		this(owner, pages, true);
	}

	/** Like the settings wizard, the flag says whether the user may resize the dialog; it is always modal. */
	public WizardDialog(Component owner, List pages, boolean resizable) {
		super(owner);
		setResizable(resizable);
		// Each step goes into pages and its index into path, so by default the steps run in list
		// order; an element that is not a WizardPanel throws ClassCastException.
		for (Object o : pages) {
			WizardPanel p = (WizardPanel) o;
			this.pages.add(p);
			path.add(Integer.valueOf(this.pages.size() - 1));
		}
		heading.setFont(heading.getFont().deriveFont(Font.BOLD, heading.getFont().getSize2D() + 2f));
		Box header = Box.createVerticalBox();
		header.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		header.add(heading);
		header.add(instructions);
		contentPanel.add(header, BorderLayout.NORTH);
		backButton = addButton("< Back", this::goBack);
		nextButton = addButton("Next >", this::goNext);
		finishButton = addButton("Finish", this::doFinish);
		addButton("Cancel", this::cancel);
	}

	public void setPreferences(Options preferences) {
		this.preferences = preferences;
	}

	public Options getPreferences() {
		return preferences;
	}

	/** Sets the empty space around the steps: vertical and horizontal. */
	public void setInsets(int vertical, int horizontal) {
		contentPanel.setBorder(BorderFactory.createEmptyBorder(vertical, horizontal, vertical, horizontal));
	}

	/** Places the dialog at the given screen position when it is first shown. */
	public void setStartPosition(int x, int y) {
		positionAt(x, y);
	}

	public WizardPanel getCurrentPanel() {
		return current;
	}

	/** The first step: the first of the list. */
	protected WizardPanel getFirstPanel() {
		// An empty list gives no first step, and showWizard then shows null.
		return path.isEmpty() ? null : pages.get(path.get(0).intValue());
	}

	/** The step after the current one in the list, or null at the end. */
	protected WizardPanel getNextPanel() {
		// Finds the current step in path by identity; with path [0, 2, 3] and current being
		// pages[2], the next is pages[3]. The last step, or one not in path, gives null.
		int i = positionOf(current);
		return i >= 0 && i + 1 < path.size() ? pages.get(path.get(i + 1).intValue()) : null;
	}

	private int positionOf(WizardPanel p) {
		for (int i = 0; i < path.size(); i++) {
			if (pages.get(path.get(i).intValue()) == p) {
				return i;
			}
		}
		return -1;
	}

	/** True on the last step of the list. */
	protected boolean canFinish() {
		// Asks getNextPanel, so a subclass overriding that also changes where Finish is offered.
		return current != null && getNextPanel() == null;
	}

	/** True after the first step. */
	protected boolean canGoBack() {
		// Counts shown steps rather than positions in path, so Back follows the route taken.
		return history.size() > 1;
	}

	/** Whether a controller drives this wizard from outside; a plain wizard has none. */
	public boolean hasController() {
		return false;
	}

	/** Shows the given step in place of the current one. */
	public void showPanel(WizardPanel panel) {
		// The outgoing step is deactivated and its listener removed before it leaves, so its later
		// changes no longer reach the buttons.
		if (current != null) {
			current.deactivate();
			current.removeChangeListener(this);
			contentPanel.remove(current);
		}
		current = panel;
		if (panel != null) {
			// Going back shows the last entry of history again, which must not be added twice;
			// going forward appends the new step.
			if (history.isEmpty() || history.get(history.size() - 1) != panel) {
				history.add(panel);
			}
			panel.setWizard(this);
			panel.addChangeListener(this);
			contentPanel.add(panel, BorderLayout.CENTER);
			heading.setText(panel.getHeading());
			String text = panel.getInstructions();
			// Wraps the instructions to the step's preferred width, at least 360 pixels.
			instructions.setText(text == null ? "" : wrapAt(text, Math.max(panel.getPreferredSize().width, 360)));
			panel.activate(context);
		}
		// Swapping a child in a panel already shown needs revalidate and repaint to show up.
		contentPanel.revalidate();
		contentPanel.repaint();
		// Also runs for a null panel, which disables Next and Finish.
		stateChanged(null);
	}

	/** Commits the current step, applies its operations and shows the next one. */
	public void goNext() {
		if (current != null) {
			String problem = current.checkSettings();
			if (problem != null) {
				setStatus(problem);
				return;
			}
			// A false commitTo keeps the current step on screen and sets no status here.
			if (!current.commitTo(context)) {
				return;
			}
			// Operations run only after a successful commit, and before the next step is given the
			// context.
			current.applyOperations();
		}
		WizardPanel next = getNextPanel();
		if (next != null) {
			next.setContext(context);
			showPanel(next);
		}
	}

	/** Shows the step before the current one. */
	public void goBack() {
		if (history.size() > 1) {
			// Back drops the current step from history without undoing its commit or operations,
			// and activates the previous step again.
			history.remove(history.size() - 1);
			showPanel(history.get(history.size() - 1));
		}
	}

	private void doFinish() {
		if (current == null) {
			close();
			return;
		}
		String problem = current.checkSettings();
		if (problem != null) {
			setStatus(problem);
			return;
		}
		if (!current.commitTo(context)) {
			return;
		}
		// The last step is committed as Next would do it, then each shown step, first to last,
		// gets finish; the first failure stops the rest and keeps the dialog open, naming that
		// step.
		current.applyOperations();
		for (WizardPanel p : history) {
			if (!p.finish(context)) {
				setStatus("Could not finish: " + p.getHeading());
				return;
			}
		}
		close();
	}

	/** Starts the wizard on its first step for the given context, and shows it. */
	public void showWizard(Object context) {
		this.context = context;
		setCancelled(true);
		// Reset for each run, so a reused dialog starts from its first step.
		history.clear();
		// Every listed step is prepared, including ones path skips, before the first is shown.
		for (WizardPanel p : pages) {
			p.setWizard(this);
			p.setContext(context);
			p.init(context);
		}
		showPanel(getFirstPanel());
		open();
	}

	/** Same as {@link #showWizard(Object)}. */
	public void runWizard(Object context) {
		showWizard(context);
	}

	/** Same as {@link #showWizard(Object)}. */
	public void showFor(Object context) {
		showWizard(context);
	}

	@Override
	public void showDialog(Object model) {
		showWizard(model);
	}

	private void open() {
		// A width of zero means the dialog was never laid out, so pack sizes it once; later runs
		// keep the size and place the user left.
		if (getWidth() == 0) {
			pack();
			// A dialog already moved away from 0,0 keeps its place; otherwise it is centred on its
			// owner, if any.
			if (getX() == 0 && getY() == 0 && getOwner() != null) {
				setLocationRelativeTo(getOwner());
			}
		}
		setVisible(true);
	}

	/** The current step changed: check it and set the buttons. */
	public void stateChanged(ChangeEvent e) {
		// This is also the current step's change listener, so every change of that step checks it
		// again.
		String problem = current == null ? null : current.checkSettings();
		setStatus(problem);
		backButton.setEnabled(canGoBack());
		// At most one of Next and Finish is enabled: Finish on the last step, Next before it, and
		// neither while checkSettings reports a problem.
		boolean finish = current != null && canFinish();
		nextButton.setEnabled(current != null && !finish && problem == null);
		finishButton.setEnabled(finish && problem == null);
	}

	/**
	 * The first step chose which of the listed steps follow it: the new value holds their
	 * indices in the list.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Ignores other properties and any value that is not an int[].
		if (RESTORE_PANEL_POSITION.equals(evt.getPropertyName()) && evt.getNewValue() instanceof int[]) {
			int[] indices = (int[]) evt.getNewValue();
			path.clear();
			// Index 0 always stays first; with five pages, {3, 0, 9, 1} gives path [0, 3, 1],
			// since 0 and the out-of-range 9 are dropped.
			path.add(Integer.valueOf(0));
			for (int i : indices) {
				if (i > 0 && i < pages.size()) {
					path.add(Integer.valueOf(i));
				}
			}
			// Resets the buttons, since the new path may make the current step the last one.
			stateChanged(null);
		}
	}

}
