package com.miretra.widgets.headers;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The title bar across the top of a windowlet: a bold title label on a shaded strip.
 */
public class WindowletHeader extends JPanel {

	private final JLabel titleLabel = new JLabel(" ");

	public WindowletHeader() {
		super(new BorderLayout());
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		titleLabel.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
		add(titleLabel, BorderLayout.CENTER);
		setBackground(UIManager.getColor("Panel.background").darker());
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, java.awt.Color.GRAY));
	}

	public JLabel getTitleLabel() {
		return titleLabel;
	}

}
