/*
 * Uses a CardPanel to switch between an empty panel and a content panel whose north place holds a
 * heading, visible only when built for trees. The single-argument add is overridden so outside
 * components land in the centre of the content. The constructor ends on the empty card, so nothing
 * shows until showContent.
 */
package com.miretra.widgets.panels;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel showing either its content (what is added to it) under a heading, or nothing while
 * there is nothing to show. The heading names the trees of the content; a panel whose content has
 * no trees shows no heading.
 */
public class TreePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JLabel heading = new JLabel();

	private final JPanel content = new JPanel(new BorderLayout());

	private final CardPanel cards = new CardPanel();

	private final JPanel empty = new JPanel();

	/**
	 * @param withTrees whether the content shows trees, which the heading names
	 */
	public TreePanel(boolean withTrees) {
		super(new BorderLayout());
		heading.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		heading.setVisible(withTrees);
		content.add(heading, BorderLayout.NORTH);
		// super.add skips the override, which would otherwise put the card panel inside the
		// content it shows.
		super.add(cards, BorderLayout.CENTER);
		showEmpty();
	}

	/** Puts the component into the content, below the heading. */
	@Override
	public Component add(Component comp) {
		// Only this single-argument add is redirected. Other add overloads still add to the panel
		// itself.
		content.add(comp, BorderLayout.CENTER);
		return comp;
	}

	public void setHeading(String text) {
		heading.setText(text);
	}

	/** Shows nothing: the content is hidden. */
	public void showEmpty() {
		cards.showComponent(empty);
	}

	/** Shows the content. */
	public void showContent() {
		cards.showComponent(content);
	}
}
