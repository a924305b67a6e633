/*
 * A four-column table model of repository flavors: install checkbox, name, provider and version,
 * with the rows chosen by populate. In installed-only mode it lists the repository entries for
 * installed flavors, either newer versions or the filter's flavor. Otherwise it lists repository
 * flavors that are not installed. A row starts checked when populate sets the flavor's downloaded
 * flag, and editing the checkbox column flips that flag.
 */
package com.miretra.assemblies.seaview.any;

import com.miretra.flavor.Flavor;
import com.miretra.flavor.ItemRegistry;
import com.miretra.flavor.ProductInfo;
import com.miretra.widgets.table.ObjectColumn;
import com.miretra.widgets.table.ObjectTableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Table model for showing flavors.
 *
 */
public class FlavorTableModel extends ObjectTableModel {

	private final ItemRegistry installed;
	private final boolean installedOnly;
	private final ProductInfo filter;

	public FlavorTableModel(ItemRegistry installed, boolean installedOnly, ProductInfo publisherFilter) {
		super(true);

		this.installed = installed;
		this.installedOnly = installedOnly;
		this.filter = publisherFilter;

		addColumn(new InstallColumn());
		addColumn(new NameColumn());
		addColumn(new ProviderColumn());
		addColumn(new VersionColumn());
	}


	public void populate(FlavorRepository repository) {
		List availableFlavors = new ArrayList();

		// A null repository yields an empty table.
		if (repository != null) {
			if (installedOnly) {
				for (int i = 0; installed != null && i < installed.sortedItemCount(); i++) {
					Flavor installedFlavor = installed.getSortedItem(i);
					FlavorRepository.AvailableFlavor availableFlavor = repository.findByName(installedFlavor.getName());

					// Because && binds tighter than ||, with no filter a row needs a repository
					// version that compares greater than the installed one. With a filter, only
					// the name matching the filter's flavor counts, whatever the version.
					if (availableFlavor != null
					        && (filter == null && availableFlavor.version.compareTo(installedFlavor.getVersion()) > 0
					            ||
					            filter != null && availableFlavor.name.equals(filter.flavor))
					    ) {
						// Flavors listed in this mode start checked for install.
						availableFlavor.downloaded = true;
						availableFlavors.add(availableFlavor);
					}
				}
			}
			else {
				for (int i = 0; i < repository.size(); i++) {
					FlavorRepository.AvailableFlavor availableFlavor = repository.getFlavor(i);
					// Installed flavors are left out, whatever their version.
					if (installed.findItemByName(availableFlavor.name) == null) {
						// Only the filter's flavor is set to checked here; other rows keep
						// whatever downloaded flag they already carry.
						if(filter != null && availableFlavor.name.equals(filter.flavor))
							availableFlavor.downloaded = true;
						availableFlavors.add(availableFlavor);
					}
				}
			}
		}

		// All rows are replaced at once with the filtered list.
		super.setRows(availableFlavors);
	}


	public void setValueAt(Object value, int row, int col) {
		// Only the Install column is handled here; edits to any other column are dropped.
		if (col != 0) return;

		if (value instanceof Boolean) {
			FlavorRepository.AvailableFlavor fl = (FlavorRepository.AvailableFlavor)getItem(row);
			// Flips the flag instead of storing the given Boolean, so each edit inverts the
			// current state.
			fl.downloaded = !fl.downloaded;
			fireTableRowsUpdated(row, row);
		}
	}


	public class InstallColumn extends ObjectColumn {
		public InstallColumn() {
			super.setHeader("Install");
			super.setType(Boolean.class);
			super.setPreferredWidth(10);
		}

		@Override
		public Object getValue(Object obj) {
			if (obj instanceof FlavorRepository.AvailableFlavor)
				return ((FlavorRepository.AvailableFlavor)obj).downloaded;

			// Rows that are not flavors, such as a message, are shown unchanged.
			return obj;
		}

		@Override
		public boolean isEditable() {
			return true;
		}
	}


	public class NameColumn extends ObjectColumn {
		public NameColumn() {
			super.setHeader("Name");
			super.setType(FlavorRepository.AvailableFlavor.class);
			super.setPreferredWidth(260);
		}

		@Override
		public Object getValue(Object obj) {
			// Returns the whole flavor object, matching the AvailableFlavor column type.
			return obj;
		}


	}


	public class ProviderColumn extends ObjectColumn {
		public ProviderColumn() {
			super.setHeader("Provider");
			super.setType(String.class);
			super.setPreferredWidth(60);
		}

		@Override
		public Object getValue(Object obj) {
			if (obj instanceof FlavorRepository.AvailableFlavor)
				return ((FlavorRepository.AvailableFlavor)obj).provider.getName();

			return obj;
		}

		@Override
		public boolean isEditable() {
			return true;
		}
	}


	public class VersionColumn extends ObjectColumn {
		public VersionColumn() {
			super.setHeader("Version");
			super.setType(String.class);
			super.setPreferredWidth(10);
		}

		@Override
		public Object getValue(Object obj) {
			if (obj instanceof FlavorRepository.AvailableFlavor)
				return ((FlavorRepository.AvailableFlavor)obj).version.toString();

			return obj;
		}
	}
}
