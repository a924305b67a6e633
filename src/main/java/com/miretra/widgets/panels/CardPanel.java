/*
 * Shows one component at a time through a CardLayout. Each component is added as a card the first
 * time it is shown, and later calls only switch to its card.
 */
package com.miretra.widgets.panels;

import java.awt.CardLayout;
import java.awt.Component;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.JPanel;

/**
 * A card panel: each component shown is kept as a card, and showing it again brings its card to
 * the front.
 */
public class CardPanel extends JPanel {

	private final CardLayout cards = new CardLayout();

	/**
	 * Keyed by identity, so two equal but distinct components get separate cards. Names come from
	 * the map size (card0, card1, and so on), and they stay unique because nothing here removes an
	 * entry.
	 */
	private final Map<Component, String> names = new IdentityHashMap<Component, String>();

	private Component current;

	public CardPanel() {
		setLayout(cards);
	}

	/** Shows the component, adding it as a card the first time. */
	public void setCurrent(Component c) {
		String name = names.get(c);
		if (name == null) {
			name = "card" + names.size();
			names.put(c, name);
			add(c, name);
		}
		cards.show(this, name);
		current = c;
		revalidate();
		repaint();
	}

	/** Same as {@link #setCurrent(Component)}. */
	public void showComponent(Component c) {
		setCurrent(c);
	}

	/** The component on show, or null before any was shown. */
	public Component getCurrent() {
		return current;
	}

}
