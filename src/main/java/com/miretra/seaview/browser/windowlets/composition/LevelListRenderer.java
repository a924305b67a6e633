/*
 * Renders level entries as text plus icon, using one LevelInfo for each "level" child of the given
 * element. An entry at or beyond the last defined level shares the last LevelInfo, whose text adds
 * a level number counted from 1. Every lookup first re-reads the project's level definitions. When
 * the definitions are present, the lookup replaces the first LevelInfo with the name and icon path
 * they give.
 */
package com.miretra.seaview.browser.windowlets.composition;

import com.miretra.seaview.browser.BrowserController;
import com.miretra.util.properties.ElementPropertyMap;
import com.miretra.util.properties.PropertyMap;
import com.miretra.widgets.LabelRenderer;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.jdom2.Element;

public class LevelListRenderer implements LabelRenderer {

    private LevelInfo[] levels;
    private List<String[][]> levelData;
    private final BrowserController browser;

    public LevelListRenderer(BrowserController browser, Element levelState) {

        this.browser = browser;

        List lset = levelState.getChildren("level");
        levels = new LevelInfo[lset.size()];
        for (int l = 0; l < levels.length; l++)
            levels[l] = new LevelInfo(browser, (Element) lset.get(l));

        // Makes the last level the catch-all for deeper entries. With no "level" children the
        // array is empty and this index is -1, so the element must define at least one level.
        levels[levels.length - 1].last = true;

    }

    @Override
    public void renderLabel(JLabel label, Object obj, boolean selected) {

        LevelEntry le = (LevelEntry) obj;
        LevelInfo li = findLevel(le);

        label.setText(getLabelText((Object) le));
        label.setIcon(li.icon);

    }

    @Override
    public String getLabelText(Object obj) {

        LevelEntry le = (LevelEntry) obj;
        LevelInfo li = findLevel(le);

        // For the last level the number is le.level - levels.length + 2. With three levels, entry
        // level 2 shows "<name> level 1" and entry level 4 shows "<name> level 3".
        return !li.last ? li.name : (li.name + " level " + (le.level - levels.length + 2));

    }

    private LevelInfo findLevel(LevelEntry obj) {

        levelData = browser.getModel().getProject().getLevelDefinitions();

        if ((levelData != null) && (levelData.size() > 0) && (levelData.get(0) != null)
                && (levelData.get(0).length > 0)) {
            // The first definition supplies the name at [0][0] and an icon file path at [1][0];
            // that icon is loaded from the path, not from the icon library.
            levels[0] = new LevelInfo(levelData.get(0)[0][0], levelData.get(0)[1][0], browser);

            levels[levels.length - 1].last = true;
        }

        // Entry levels past the end clamp to the last LevelInfo.
        return levels[Math.min(obj.level, levels.length - 1)];

    }

    private class LevelInfo {

        final String name;
        final ImageIcon icon;

        boolean last;

        LevelInfo(BrowserController controller, Element state) {

            PropertyMap props = new ElementPropertyMap(state);

            name = props.getString("name");

            icon = controller.getModel().getProject().getIconLibrary().getIconDef(props.getString("icon"))
                    .getImageIcon();

        }

        LevelInfo(String name, String icon, BrowserController controller) {

            this.name = name;
            this.icon = new ImageIcon(icon);

        }

    }

}
