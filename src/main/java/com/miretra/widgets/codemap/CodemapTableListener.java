/*
 * Callbacks for a table of build data: refreshing it from the imported build types, reacting to
 * row clicks, fetching issues and toggling refresh.
 */
package com.miretra.widgets.codemap;

import com.brivimex.api.data.BuildIssues;
import com.brivimex.api.data.BuildResult;

public interface CodemapTableListener {
	public void updateData( BuildIssues buildIssues, boolean b );
	public void updateData( BuildResult buildResult );
	public void tableRowDoubleClick( Object obj );
	public void tableRowSingleClick( Object obj );
	public void fetchBuildIssues();
	public void setRefreshEnabled( boolean status );
	
}
