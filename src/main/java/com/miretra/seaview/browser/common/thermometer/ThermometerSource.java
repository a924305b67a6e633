/*
 * Only a JPanel base with a serial version; subclasses such as ImpactThermometer set the size and
 * do the painting.
 */
package com.miretra.seaview.browser.common.thermometer;

import javax.swing.JPanel;

/**
 * The impact thermometer placed beside a graph: a strip showing how far the dependencies of the
 * selected item reach. Graph views place and show or hide it; subclasses draw the strip.
 */
public abstract class ThermometerSource extends JPanel {

	private static final long serialVersionUID = 1L;
}
