package com.miretra.seaview;

import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.foundation.layering.runtime.api.IDiagram;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.ModelNode;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.module.AbstractModule;
import com.miretra.seaview.pages.DiagramModule;
import com.miretra.util.ResourceOverrides;
import com.miretra.util.cache.ObjectCache;
import com.miretra.widgets.actions.MenuFactory;
import com.miretra.widgets.actions.BoundActionHandler;
import com.miretra.widgets.actions.ContextMenuFactory;
import com.miretra.widgets.icons.IconFactory;
import com.miretra.widgets.icons.KeyedIcon;
import com.miretra.widgets.icons.ResourceIconFactory;
import com.miretra.widgets.rules.RuleEditorPanel;

import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

/**
 * Base module that caches icons and supplies default labels.
 */
@Deprecated
public abstract class IconAwareDiagramBase extends AbstractModule implements DiagramModule {

	/**
	 * Our icon cache
	 */
	private final ObjectCache iconCache;

	private IconFactory iconFactory;

	public IconAwareDiagramBase() {
		iconCache = new ObjectCache();
		// Icons come from "/images/" as resolved by ResourceOverrides unless another factory is
		// set.
		this.setIconFactory(new ResourceIconFactory(
				ResourceOverrides.resolve("/images/")), true);
	}

	public IconFactory getIconFactory() {
		return iconFactory;
	}

	public void setIconFactory(IconFactory iFactory,
			boolean notifyConsumers) {
		iconFactory = iFactory;
	}

	// Icon methods

	public final Icon getIcon(HiViewObject hn) {
		return resolveIcon(hn, false, this.isLargeIcons());
	}

	@Override
	public final Icon resolveIcon(HiViewObject hn, boolean shortcut,
			boolean large) {

		// A new icon is built on every call; the cache only decides which instance is returned.
		ImageIcon icon = createIcon(hn, shortcut, large);
		int type = KeyedIcon.getIconType(hn);
		KeyedIcon newIcon = new KeyedIcon(icon, type,
				getIconFactory());
		// GET IT'S CACHED KEY
		KeyedIcon curVal = null;

		try {
			// A failed lookup is logged and treated as a miss.
			curVal = (KeyedIcon) iconCache.get(newIcon.getKey());
		} catch (Exception ex) {
			HeadwayLogger.warning("Icon not found for hn: "
					+ hn.toString());
		}

		// The first icon cached under a key is returned for every later call with that key, even
		// if createIcon would now give a different image.
		if (curVal != null) {
			// THERE IS A CACHED ENTRY, USE IT
			return curVal;
		} else if ((newIcon != null) && (newIcon.getKey() != null)
				&& (icon != null)) {
			// THERE IS NO CACHED ENTRY, THERE IS AN IMAGE ICON AND A KEY
			// TO CACHE WITH, CACHE IT NOW
			iconCache.put(newIcon);
		}
		// NO CACHED ENTRY AND THERE IS NO WAY TO CACHE THE CURRENT ONE,
		// RETURN THE CURRENT ONE
		return newIcon;
	}

	public boolean supportsSlicing() {
		// Default implementation, over-ridden by custom modules.
		return false;
	}

	public void reloadIcons() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Cache the file system location of this module.
	 */
	private String missingIconPath = null;

	public String getMissingIconPath(ModelNode layer) {

		// Computed once. The result, including the empty string after a failure, is kept and never
		// retried.
		if (this.missingIconPath == null)
			try {

				String base = "missing.gif";
				// Get the URL for one of the files to find the root's location

				String installDirectory = getClass()
						.getResource("/images/" + base).toString();

				// Crop off the icon, leaving just the images directory location,
				// then append this module's folder
				this.missingIconPath = installDirectory.substring(0, installDirectory.length() - base.length())
						+ getResourceFolder();

			} catch (Exception ex) {
				this.missingIconPath = "";
			}

		return this.missingIconPath;
	}

	public String getDefaultLabel() {
		return null;
	}

	public String getItemsLabel() {
		return "items";
	}

	public List<String[][]> getSliceLabels() {
		return null;
	}

	protected abstract ImageIcon createIcon(HiViewObject hn, boolean shortcut,
			boolean large);

	public String[] getExtraLabels() {
		return null;
	}

	public String[] getFolderLabels() {
		// Label arrays are {singular, icon file, plural}, and getFolderName reads index 0. A new
		// array is returned on each call.
		String[] folderLabels = {"Folder",
				"add-folder.gif", "Folders"};
		return folderLabels;
	}

	public String[] getEntityLabels() {
		String[] entityLabels = {
				"Entity", "cell-new.gif", "Entities" };
		return entityLabels;
	}

	public String[] getModuleLabels() {
		String[] moduleLabels = {"Module",
				"module_general.gif", "Modules"};
		return moduleLabels;
	}

	public String[][] getSliceOptions() {
		// Each row is {label, icon file, description}.
		String[][] sliceOption = {
				{"All", "bundle.gif", "Show default hierarchy"},
				{"By container", "folder-slice.gif",
						"Show container slice"},
				{"By item", "file-slice.gif", "Show item slice" } };
		return sliceOption;
	}

	public String getModuleIconPath() {
		return getIconDirectory() + "/module_general.gif";
	}

	public String getFolderName() {
		return getFolderLabels()[0];
	}

	public BoundActionHandler findItem(String name) {
		return null;
	}

	public JPanel createToolPanel() {
		return null;
	}

	public RuleEditorPanel getPropertiesEditor() {
		return null;
	}

	public void populateMenu(JMenuBar menu, MenuFactory mFactory,
			ContextMenuFactory cFactory) {
	}

	@Override
	public IDiagram createDiagram(RuntimeLayering system) {
		// The diagram gets this module and the icon factory current at creation time.
		return new LayeredDiagram(system, this, this.getIconFactory());
	}

}
