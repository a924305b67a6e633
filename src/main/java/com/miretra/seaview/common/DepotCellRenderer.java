/*
 * Renders table cells that hold repository proxies, depots or snapshots as a label with an icon
 * picked by type and matching text; any other value gets no icon and its toString text. render
 * chooses the icon through the getters and takes the text from getText, and both test the types in
 * the same order. The snapshot icon is loaded from the environment's icon library on first request
 * and kept in its field for later cells.
 */
package com.miretra.seaview.common;

import com.miretra.seaview.Depot;
import com.miretra.seaview.RepositoryProxy;
import com.miretra.seaview.Snapshot;
import com.miretra.widgets.LabelRenderer;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * The cell renderer for depot table columns. Use this when the table contains either
 * depots, repositories, or snapshots.
 */
public class DepotCellRenderer implements LabelRenderer {

	/**
	 * Supplies the icon library and the application icon path used to load icons on demand.
	 */
	private final SeaviewEnvironment environment;
    private ImageIcon repositoryIcon;
	private ImageIcon depotIcon;
	private ImageIcon snapshotIcon;
	
	public DepotCellRenderer(SeaviewEnvironment environment) {
		this.environment = environment;
	}

    @Override
    public void render(JLabel renderer, Object value, boolean selected) {
    
		// RepositoryProxy is tested before Depot, so a value matching both gets the repository
		// icon.
		if(value instanceof RepositoryProxy)
            renderer.setIcon(getRepositoryIcon());
        else if(value instanceof Depot)
            renderer.setIcon(getDepotIcon());
		else if(value instanceof Snapshot)
			renderer.setIcon(getSnapshotIcon());
		else
			renderer.setIcon(null);
        // Text comes from getText, so the rendered label and any direct caller of getText agree.
        renderer.setText(getText(value));
    }
    
    @Override
    public String getText(Object value)	{

        if(value instanceof RepositoryProxy)
            return ((RepositoryProxy)value).getDisplayName();
		else if(value instanceof Depot)
			return ((Depot)value).getName();
		else if(value instanceof Snapshot)
			return ((Snapshot)value).getLabel();
        // Null yields null text instead of throwing; other unknown values fall back to toString.
        return value==null ? null : value.toString(); 
    }

    public ImageIcon getRepositoryIcon() {
		if(repositoryIcon == null) {
		}
		return depotIcon;
	}

	public ImageIcon getDepotIcon() {
		if(depotIcon == null) {
		}
		return depotIcon;
	}

	public ImageIcon getSnapshotIcon() {
		if(snapshotIcon == null) {
			// Built from the application's icon path plus the snapshot.gif file name, once only;
			// later calls return the cached icon.
			snapshotIcon = environment.iconLibrary.getIconDef(
				environment.app.getIconPath() + "/snapshot.gif").getImageIcon();
		}
		return snapshotIcon;
	}
}
