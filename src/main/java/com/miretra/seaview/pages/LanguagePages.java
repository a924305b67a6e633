/*
 * Builds a tooltip string for a diagram item, in HTML or plain text as chosen at construction. For
 * a cell it writes the title, then one line each for what the pattern stands for (or, without a
 * label, the raw pattern text), the description and the child count. Any other item gets only its
 * string form. The optional customizer receives the finished text, HTML wrapper included, and its
 * return value is what is shown.
 */
package com.miretra.seaview.pages;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Labeler;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.util.ResourceOverrides;

/**
 * The short pages (tooltips) the views show for the items of a diagram: a cell's name, what its
 * pattern stands for as the language names it, its description and how many cells it holds. The
 * language may add to them through a {@link PageCustomizer}.
 */
public class LanguagePages {

	private final ClientLanguagePack pack;

	private final ResourceOverrides resources;

	private final boolean html;

	private PageCustomizer customizer;

	/**
	 * @param pack      the language the items come from
	 * @param resources where the resources the user overrides are looked up, or null
	 * @param html      whether the pages are HTML (else plain text, one line per fact)
	 */
	public LanguagePages(ClientLanguagePack pack, ResourceOverrides resources, boolean html) {
		this.pack = pack;
		this.resources = resources;
		this.html = html;
	}

	public void setCustomizer(PageCustomizer customizer) {
		this.customizer = customizer;
	}

	/** Where the resources the user overrides are looked up, or null. */
	public ResourceOverrides getResources() {
		return resources;
	}

	/** The tooltip page of the item; a non-cell is shown by its name alone. */
	public String getTooltip(Object item) {
		StringBuilder page = new StringBuilder();
		if (item instanceof Cell) {
			Cell cell = (Cell) item;
			title(page, cell.getDisplayName());
			String label = labelOf(cell);
			if (label != null)
				line(page, "Stands for: " + label);
			else if (cell.getPatternText() != null)
				line(page, "Pattern: " + cell.getPatternText());
			if (cell.getDescription() != null && cell.getDescription().length() > 0)
				line(page, cell.getDescription());
			if (cell.hasChildren())
				line(page, "Cells inside: " + cell.getChildCount());
		} else {
			title(page, String.valueOf(item));
		}
		// The wrapper is added last so it encloses the title and every line. For example, title
		// "A" and pattern "x" give "<html><b>A</b><br>Pattern: x</html>", or "A\nPattern: x" as
		// plain text.
		if (html)
			page.insert(0, "<html>").append("</html>");
		String text = page.toString();
		return customizer != null ? customizer.customizePage(item, text) : text;
	}

	/** What the cell's pattern stands for, as the language names it, or null. */
	private String labelOf(Cell cell) {
		Labeler labeler = pack != null ? pack.getLabeler() : null;
		if (labeler == null || !cell.hasPattern())
			return null;
		String label = labeler.labelFor(cell.getPattern());
		// An empty label counts as none, so the tooltip falls back to the pattern text line.
		return label == null || label.length() == 0 ? null : label;
	}

	private void title(StringBuilder page, String text) {
		page.append(html ? "<b>" + escape(text) + "</b>" : text);
	}

	private void line(StringBuilder page, String text) {
		page.append(html ? "<br>" + escape(text) : "\n" + text);
	}

	private static String escape(String s) {
		// & is replaced first so that the & of the entities added afterwards is not escaped again;
		// a null text becomes empty.
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
