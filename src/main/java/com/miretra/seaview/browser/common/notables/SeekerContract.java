/*
 * Declares what every seeker supplies: title, tooltip, heading and summary text, setup from an XML
 * element and the project browser, a table model of results, item collection from a model context,
 * refresh, cache clearing and an enabled check.
 */
package com.miretra.seaview.browser.common.notables;

import com.miretra.foundation.hiView.ModelContext;
import com.miretra.seaview.browser.ProjectBrowser;
import com.miretra.seaview.browser.common.columns.ItemTableModel;

import org.jdom.Element;

public interface SeekerContract {

	public String getTitle();

	public String getTooltip();

	public String getHeading();

	public void configure(Element def, ProjectBrowser browser);

	public ItemTableModel createView();

	public void collectItems(ModelContext md);

	public void refresh();

	public void clearCache();

	public String getSummary();

	public boolean isEnabled();

}
