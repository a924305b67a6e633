/*
 * A picker panel for the XML config file that keeps the picker's selected file in step with the
 * text field, whether the path is typed, browsed for or loaded from code.
 */
package com.miretra.tools.build;

import com.miretra.widgets.filepicker.FilePicker;
import com.miretra.widgets.filepicker.FilePickerPanel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

public class ConfigFileChooser extends FilePickerPanel {
	public ConfigFileChooser(FilePicker picker) {
		super(picker);
		
		// let the user type in a path
		textField.addKeyListener(new KeyAdapter() {

			// Runs on every key release, so the picker always holds the path exactly as typed so
			// far, even when it is only partly entered.
			public void keyReleased(KeyEvent e) {
				loadTypedPath();
			}
		});
	}
	
	private void loadTypedPath() {
		picker.setSelectedFile(new File(textField.getText()));
	}
	
	@Override
	protected void browse() {
		File selectedFile = picker.chooseFile(this, "XML configuration file");
		
		textField.setText(selectedFile.getAbsolutePath());
		picker.setSelectedFile(selectedFile);
		picker.setCurrentDirectory(selectedFile.getParentFile());
	}
	
	/**
	 * Sets the directory, the text and the selection together, so the field and the picker agree
	 * on the same file.
	 */
	public void loadFile(File file){
		picker.setCurrentDirectory(file.getParentFile());
		textField.setText(file.getAbsolutePath());
		picker.setSelectedFile(file);
	}
}
