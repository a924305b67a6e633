/*
 * Keeps a zoom percentage in a slider and builds a three-button panel that changes it. Every
 * button writes the slider's value, so a view that listens to the slider sees each change,
 * whichever control made it.
 */
package com.miretra.widgets.graphview.zoom;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * The zoom of a graph view, in percent: a slider (10% to 400%) and a side panel of buttons that
 * zoom in, out and back to 100%. A view follows the slider's value.
 */
public class ZoomControls {

	public static final int MIN = 10, MAX = 400, STEP = 10;

	private final JSlider slider = new JSlider(MIN, MAX, 100);

	private final JPanel sidePanel = new JPanel(new GridLayout(3, 1));

	public ZoomControls() {
		slider.setToolTipText("Zoom");
		// Not focusable, so using the slider leaves keyboard focus where it was; the buttons do
		// the same.
		slider.setFocusable(false);
		sidePanel.add(button("+", "Zoom in", STEP));
		sidePanel.add(button("-", "Zoom out", -STEP));
		JButton reset = new JButton("1:1");
		reset.setToolTipText("Actual size");
		reset.addActionListener(e -> slider.setValue(100));
		sidePanel.add(reset);
	}

	private JButton button(String text, String tip, int step) {
		JButton b = new JButton(text);
		b.setToolTipText(tip);
		b.setFocusable(false);
		// Adds the step to the current value, and the slider keeps the result within 10 to 400: a
		// click on "+" at 400 asks for 410 and stays at 400.
		b.addActionListener(e -> slider.setValue(slider.getValue() + step));
		return b;
	}

	public JSlider getSlider() {
		return slider;
	}

	public Component getSidePanel() {
		return sidePanel;
	}
}
