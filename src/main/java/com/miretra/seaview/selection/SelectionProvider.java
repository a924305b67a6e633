/*
 * Gives its current selection to the windowlets that follow this view.
 */
package com.miretra.seaview.selection;

/**
 * A view that other windowlets follow: they show the first item of its selection.
 */
public interface SelectionProvider {

	Selection getSelection();

}
