/*
 * A radio button whose label is an HTML title with its description on the next line, with the text
 * aligned to the top.
 */
package com.miretra.tools.build;

import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class  HtmlRadioButton extends JRadioButton{
	public HtmlRadioButton(String text, String desc, boolean flag){
		super("<html>" + text + "<br>" + desc, flag);
		this.setVerticalTextPosition(SwingConstants.TOP);
	}
	
	/**
	 * Always reports that it has no focus, whatever the keyboard focus actually is.
	 */
	public boolean hasFocus(){
		return false;
	}
}
