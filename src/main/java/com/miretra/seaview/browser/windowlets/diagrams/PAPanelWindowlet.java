/*
 * Stacks four windowlets in one column: a diagram selector, its properties, and two notables lists
 * built from the same element under the tags "seeker-top" and "seeker-btm". The bottom list is
 * left out in spec editor mode, although it is still constructed. Each child's component is
 * wrapped in a BorderLayout panel with a header above it. Only the notables windowlets receive
 * their headers through setHeader, so they can rewrite the title after a seek. The container's own
 * lifecycle and selection methods do nothing.
 */
package com.miretra.seaview.browser.windowlets.diagrams;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.windowlets.AbstractWindowlet;
import com.miretra.seaview.selection.Selection;
import com.miretra.util.Constants;
import com.miretra.widgets.headers.WindowletHeader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

import org.jdom2.Element;

/**
 * {@link AbstractWindowlet} that is comprised of a {@link PADiagramSelectorWindowlet},
 * a {@link PADiagramPropertiesWindowlet}, and a {@link PANotablesWindowlet}.
 * 
 */
public class PAPanelWindowlet extends AbstractWindowlet {

    final JPanel panel;

    final PADiagramSelectorWindowlet selectorWindowlet;
    final PADiagramPropertiesWindowlet propertiesWindowlet;
    
    final PANotablesWindowlet topNotablesWindowlet;
    final PANotablesWindowlet bottomNotablesWindowlet;

    public PAPanelWindowlet(RegionalController base, Element notProperties) {
        
        super(base, notProperties);

        // The selector and properties windowlets get no configuration element. Only the notables
        // lists read notProperties.
        selectorWindowlet = new PADiagramSelectorWindowlet(base, null);
        propertiesWindowlet = new PADiagramPropertiesWindowlet(base, null);
        
        topNotablesWindowlet = new PANotablesWindowlet(base, notProperties, "seeker-top");
        bottomNotablesWindowlet = new PANotablesWindowlet(base, notProperties, "seeker-btm");

        panel = new JPanel(new GridBagLayout());
        
        // Each constraint sets gridx to 0 and leaves gridy at its default RELATIVE, so every panel
        // goes directly below the one added before it.
        GridBagConstraints gbc1 = new GridBagConstraints();
        gbc1.fill = GridBagConstraints.HORIZONTAL;
        gbc1.weightx = 1.0;
        gbc1.gridx = 0;
        // The top two panels only fill horizontally and have no vertical weight, so their height
        // is their preferred size plus this internal padding.
        gbc1.ipady = 50;
        gbc1.anchor = GridBagConstraints.PAGE_START;
        
        JPanel sp1 = new JPanel(new BorderLayout());
        sp1.add(selectorWindowlet.getComponent(), BorderLayout.CENTER);
        
        //adding header
        WindowletHeader hd1 = new WindowletHeader();
        hd1.setAutoContained(selectorWindowlet.isAutoContained());
        hd1.getTitleLabel().setText(selectorWindowlet.getTitle());
        sp1.add(hd1, BorderLayout.NORTH);
        
        panel.add(sp1, gbc1);   
             
        
        GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.fill = GridBagConstraints.HORIZONTAL;
        gbc2.weightx = 1.0;
        gbc2.gridx = 0;
        gbc2.ipady = 100;
        
        JPanel sp2 = new JPanel(new BorderLayout());
        sp2.add(propertiesWindowlet.getComponent(), BorderLayout.CENTER);
        
        //adding header
        WindowletHeader hd2 = new WindowletHeader();
        hd2.setAutoContained(propertiesWindowlet.isAutoContained());
        hd2.getTitleLabel().setText(propertiesWindowlet.getTitle());
        sp2.add(hd2, BorderLayout.NORTH);
        
        panel.add(sp2, gbc2);
        
        GridBagConstraints gbc3 = new GridBagConstraints();
        // The notables panels carry all the vertical weight. The top list, and the bottom one when
        // present, share whatever height the first two panels leave.
        gbc3.fill = GridBagConstraints.BOTH;
        gbc3.weightx = 1.0;
        gbc3.weighty = 1.0;
        gbc3.gridx = 0;
        
        JPanel sp3 = new JPanel(new BorderLayout());
        sp3.add(topNotablesWindowlet.getComponent(), BorderLayout.CENTER);
        
        //adding header
        WindowletHeader hd3 = new WindowletHeader();
        hd3.getTitleLabel().setText(topNotablesWindowlet.getTitle());
        sp3.add(hd3, BorderLayout.NORTH);
        
        panel.add(sp3, gbc3);
        // Hands the header over so the top list can update its title with seeker status after each
        // seek, and when a hierarchy view opens or closes.
        topNotablesWindowlet.setHeader(hd3);
        
        // In spec editor mode the bottom list is never placed in the panel or given a header.
        if (!Constants.inSpecEditorMode()){
        
        	GridBagConstraints gbc4 = new GridBagConstraints();
            gbc4.fill = GridBagConstraints.BOTH;
            gbc4.weightx = 1.0;
            gbc4.weighty = 1.0;
            gbc4.gridx = 0;
            gbc4.anchor = GridBagConstraints.PAGE_END;
            
            JPanel sp4 = new JPanel(new BorderLayout());
            sp4.add(bottomNotablesWindowlet.getComponent(), BorderLayout.CENTER);
            
            //adding header
            WindowletHeader hd4 = new WindowletHeader();
            hd4.getTitleLabel().setText(bottomNotablesWindowlet.getTitle());
            sp4.add(hd4, BorderLayout.NORTH);
            
            panel.add(sp4, gbc4);
            bottomNotablesWindowlet.setHeader(hd4);
        }

    }

    @Override
    public Component getComponent() {
        return panel;
    }

    /**
     * Returns no title, so a caller cannot name this container from it.
     */
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    protected void onHiViewOpened(HiViewContext c) {

    }

    @Override
    protected void onHiViewClosed(HiViewContext c) {

    }

    @Override
    public void onSelectionEvent(BrowserEvent ev) {

    }

	/**
	 * Reports no selection of its own. Each child windowlet handles its own selection.
	 */
	@Override
	public Selection getSelection() {
		return null;
	}

}
