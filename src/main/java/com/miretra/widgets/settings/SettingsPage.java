/*
 * Base of every settings page. Filling goes init, then reset, then showModel, so a page that
 * overrides only showModel gets filled on every showing. A page reports a change through any of
 * its notify methods, and the dialog listening then runs checkSettings. The default commitTo
 * accepts exactly when checkSettings finds nothing. The static helpers build form rows in vertical
 * boxes; sizes and alignments are chosen so that BoxLayout stretches fields only sideways.
 */
package com.miretra.widgets.settings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A page of settings shown by a {@link SettingsDialog}, a {@link TabbedSettingsDialog} or a
 * wizard. The dialog calls {@link #init(Object)} with the model before showing the page,
 * {@link #checkSettings()} whenever the page reports a change, and {@link #commitTo(Object)} when
 * the user confirms. Rows of a form are built with {@link #addRow(Box, Object[], int)}.
 */
public abstract class SettingsPage extends JPanel {

	/** The dialog showing this page, set when the page is added to it. */
	public BaseDialog wizard;

	/**
	 * Usually holds just the dialog the page is in, added when the dialog is built.
	 */
	private final List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

	public SettingsPage() {
		this(true);
	}

	/**
	 * @param doLayout when true the page gets a border layout and an empty border; otherwise the
	 *                 subclass lays itself out
	 */
	public SettingsPage(boolean doLayout) {
		// SourcePathPanel's no-argument constructor relies on this border layout for its
		// positions.
		if (doLayout) {
			setLayout(new BorderLayout());
			setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		}
	}

	private javax.swing.Icon icon;

	/** The icon shown with the page's title (e.g. on its tab); null for none. */
	public javax.swing.Icon getIcon() {
		return icon;
	}

	public void setIcon(javax.swing.Icon icon) {
		this.icon = icon;
	}

	/** The title shown above the page, or as its tab. */
	public String getTitle() {
		return getShortName();
	}

	/** A line of help shown with the page; none by default. */
	public String getDescription() {
		return null;
	}

	/** The short name used for tabs; the class name by default. */
	protected String getShortName() {
		return getClass().getSimpleName();
	}

	/** Optional pages may be skipped by a wizard. */
	protected boolean isOptional() {
		return false;
	}

	/** Returns null when the settings are acceptable, or a message saying what is wrong. */
	public String checkSettings() {
		return null;
	}

	/** Fills the page from the given model. */
	public void init(Object model) {
		// init and reset share one path, so a page is filled the same way on first showing and on
		// a reset.
		reset(model);
	}

	/** Puts the page back to the values of the given model. */
	protected void reset(Object model) {
		showModel(model);
	}

	/** Shows the values of the model; nothing by default. */
	protected void showModel(Object model) {
	}

	/** Writes the page values into the model; false refuses the commit. */
	public boolean commitTo(Object model) {
		// Pages that keep no settings of their own still refuse while checkSettings reports a
		// problem.
		return checkSettings() == null;
	}

	/** Called when the page is shown. */
	public void activate() {
	}

	/** Called when the page is shown, with the model it edits. */
	public void activate(Object model) {
		// The model form falls back to the plain form, so a page may override either one.
		activate();
	}

	/** Called when another page replaces this one. */
	public void deactivate() {
	}

	/** The component the page's message boxes are shown over: its dialog once it has one. */
	protected java.awt.Component dialogParent = this;

	public void setWizard(BaseDialog wizard) {
		this.wizard = wizard;
		// With no dialog, message boxes are shown over the page itself.
		dialogParent = wizard != null ? wizard : this;
	}

	public BaseDialog getWizard() {
		return wizard;
	}

	public void addChangeListener(ChangeListener l) {
		changeListeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		changeListeners.remove(l);
	}

	/** Tells the listeners (the dialog) that a value changed, so the page is checked again. */
	protected void fireSettingsChanged() {
		ChangeEvent ev = new ChangeEvent(this);
		// Listeners are called over a copy, so one may remove itself while being told.
		for (ChangeListener l : new ArrayList<ChangeListener>(changeListeners)) {
			l.stateChanged(ev);
		}
	}

	/** Same as {@link #fireSettingsChanged()}. */
	public void settingsChanged() {
		fireSettingsChanged();
	}

	/** The busy indicator of the dialog showing this page, for work the page does in the background. */
	public final BusySource busyIndicator = new BusySource();

	/** Gives the busy indicator of the dialog the page is in. */
	public class BusySource {
		/** The dialog's busy indicator; null while the page is in no dialog. */
		public com.miretra.widgets.busy.BusyIndicator getIndicator() {
			// The dialog is looked up on each call. A request before setWizard gives null, and one
			// after gives the dialog's indicator.
			return wizard == null ? null : wizard.getBusyIndicator();
		}
	}

	/** Same as {@link #fireSettingsChanged()}. */
	public void notifyChanged() {
		fireSettingsChanged();
	}

	/** Same as {@link #fireSettingsChanged()}. */
	protected void updateStatus() {
		fireSettingsChanged();
	}

	/**
	 * Adds one row to a vertical box: a string becomes a label, a component is added as it is, a
	 * null becomes horizontal glue and an Integer a horizontal gap of that width. The row is
	 * followed by a vertical gap of the given height.
	 */
	public static void addRow(Box box, Object[] items, int gap) {
		Box row = Box.createHorizontalBox();
		// Checks go in order: null first, then Integer, then Component; anything else becomes a
		// label of its toString text.
		for (Object item : items) {
			// Example: {"Name:", 6, field, null, button} gives a label, a 6-pixel gap and the
			// field, then glue that pushes the button to the right edge.
			if (item == null) {
				row.add(Box.createHorizontalGlue());
			} else if (item instanceof Integer) {
				row.add(Box.createHorizontalStrut(((Integer) item).intValue()));
			} else if (item instanceof Component) {
				Component c = (Component) item;
				// Centre alignment lines up labels and fields of different heights within the row.
				if (c instanceof JComponent) {
					((JComponent) c).setAlignmentY(Component.CENTER_ALIGNMENT);
				}
				row.add(c);
			} else {
				row.add(new JLabel(item.toString()));
			}
		}
		// Left alignment stops the row from being centred in the vertical box.
		row.setAlignmentX(Component.LEFT_ALIGNMENT);
		box.add(row);
		// A gap of zero or less adds no vertical space.
		if (gap > 0) {
			box.add(Box.createVerticalStrut(gap));
		}
	}

	/** A text field of the given width in columns, holding the given text (may be null). */
	public static JTextField createTextField(int columns, String text) {
		JTextField field = new JTextField(text, columns);
		// Unbounded width with height fixed to the preferred height lets a box layout widen the
		// field without making it taller.
		field.setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, field.getPreferredSize().height));
		return field;
	}

	/** A label that wraps html text. */
	public static JLabel createLabel(String text) {
		JLabel label = new JLabel(text);
		// Left alignment matches the rows built by addRow.
		label.setAlignmentX(Component.LEFT_ALIGNMENT);
		return label;
	}

	/** Puts the component in a panel with a titled border. */
	protected static JPanel createTitledPanel(Component content, String title) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(title));
		panel.add(content, BorderLayout.CENTER);
		return panel;
	}

	/** The component with a label above it. */
	protected static JComponent labeled(Component c, String label) {
		// The 2-pixel vertical gap separates the label from the component below it.
		JPanel panel = new JPanel(new BorderLayout(0, 2));
		panel.add(new JLabel(label), BorderLayout.NORTH);
		panel.add(c, BorderLayout.CENTER);
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		return panel;
	}

	/** The component with a label to its left. */
	protected static JComponent withLabel(Component c, String label) {
		Box row = Box.createHorizontalBox();
		row.add(new JLabel(label));
		// A fixed 6-pixel gap between label and component.
		row.add(Box.createHorizontalStrut(6));
		row.add(c);
		return row;
	}

}
