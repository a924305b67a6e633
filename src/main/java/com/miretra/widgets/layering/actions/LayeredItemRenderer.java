/*
 * Paints one layering-diagram element, choosing its icon, stroke and colour from the model object
 * behind it. For a LinkElement over a LockableLink, the constructor builds the icon key and
 * getIcon rebuilds it whenever the element marks it dirty. applyStyle derives a filter state and
 * two flags from the link. pickStroke, through getStrokes, and pickColor combine these with the
 * item's selection, highlight and emphasis state to set the Graphics2D stroke and colour. Runtime
 * groups are drawn only while highlighted or emphasized.
 */
package com.miretra.widgets.layering.actions;

import com.miretra.foundation.hiView.PairBase;
import com.miretra.foundation.hiView.StateResolver;
import com.miretra.foundation.layering.LayeringNode;
import com.miretra.foundation.layering.runtime.LockableLink;
import com.miretra.foundation.layering.runtime.RuntimeGroup;
import com.miretra.foundation.linkicons.LinkIconMapper;
import com.miretra.widgets.graphview.GraphColors;
import com.miretra.widgets.icons.IconCache;
import com.miretra.widgets.layering.DiagramElement;
import com.miretra.widgets.layering.DiagramLayer;

import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

import javax.swing.ImageIcon;

/**
 * Renderer for layering diagram items. Icon, stroke and colour follow the
 * underlying link when there is one.
 */
public class LayeredItemRenderer extends AbstractItemRenderer {

    protected final DiagramElement item;

    /**
     * Null unless the item is a LinkElement over a LockableLink and the key could be built; when
     * it is null, getIcon falls back to the superclass icon.
     */
    private PairBase icon;

    public LayeredItemRenderer(DiagramLayer layer, DiagramElement item) {
        super(layer);

        this.item = item;

        // Any exception while building the key leaves icon null, so the renderer is still created.
        try {
            if ((this.item instanceof LinkElement) && (this.item.getModelObject() instanceof LockableLink)) {
                LockableLink l = (LockableLink) this.item.getModelObject();

                this.icon = new LinkIconMapper(l).getIconKey();
            }
        } catch (Exception e) {
            icon = null;
        }
    }

    @Override
    protected ImageIcon getIcon() {

        // the icon key is rebuilt once the link element marks it as stale
        if (this.item instanceof LinkElement) {
            if (this.item.getModelObject() instanceof LockableLink) {
                // Clearing the flag first means the key is rebuilt once per marking, not on every
                // paint.
                if (((LinkElement) this.item).isIconDirty()) {
                    ((LinkElement) this.item).setIconDirty(false);
                    LockableLink l = (LockableLink) this.item.getModelObject();

                    this.icon = new LinkIconMapper(l).getIconKey();
                }
            }
        }

        if (this.icon != null) {
            return (ImageIcon) IconCache.forSource(LinkIconMapper.getImageSource()).getIcon(this.icon);
        }

        return super.getIcon();

    }

    @Override
    protected boolean shouldPaint(PPaintContext context) {

        boolean doPaint = super.shouldPaint(context);

        // Example: a RuntimeGroup item that is neither highlighted nor emphasized is skipped even
        // when the superclass would paint it; a highlighted or an emphasized one is painted if the
        // superclass allows.
        if (doPaint && (this.item.getModelObject() instanceof RuntimeGroup) && !this.item.isHighlighted()) {
            if (!this.item.isEmphasized()) {
                doPaint = false;
            }
        }

        return doPaint;
    }

    @Override
    protected boolean isSelectable() {
        return this.item.isSelectable();
    }

    @Override
    protected Rectangle getSourceBounds() {
        // Both endpoint nodes must be CellNodes; their bounds are converted to integer Rectangles.
        return ((CellNode) this.item.getSourceNode()).getBounds().getBounds();
    }

    @Override
    protected Rectangle getTargetBounds() {
        return ((CellNode) this.item.getTargetNode()).getBounds().getBounds();
    }

    @Override
    protected boolean isDimmed() {
        if (this.item.getModelObject() instanceof LockableLink) {
            LockableLink l = (LockableLink) this.item.getModelObject();
            if (l.isStrict() || !LinkIconMapper.isEnabled()) {
                return false;
            }
        }

        return false;
    }

    @Override
    protected boolean hasBounds() {
        // Bounds exist only for a non-null item whose source and target bounds are both non-null.
        if (this.item == null) {
            return false;
        }

        Rectangle b1 = getSourceBounds();
        Rectangle b2 = getTargetBounds();

        if (b1 == null || b2 == null) {
            return false;
        }

        return true;
    }

    @Override
    protected void applyStyle(Graphics2D g2d, boolean isSelected) {
        boolean isStructuralGroupMember = false;
        boolean isFilteredHidden = false;
        int filterState = 0;

        // A runtime group is always styled as a structural member. For other links, a positive
        // violation count sets the filtered-hidden flag; failing that, a positive dependency count
        // sets the structural flag. A link with neither, or a non-link, keeps filter state 0 and
        // both flags false.
        if ((this.item.getModelObject() instanceof RuntimeGroup)) {
            LockableLink g = (LockableLink) this.item.getModelObject();

            isStructuralGroupMember = true;

            filterState = StateResolver.resolve(g.getFlags(), 0x100_0000, 0x400_0000);
        }
        else if (this.item.getModelObject() instanceof LockableLink) {
            LockableLink l = (LockableLink) this.item.getModelObject();
            if (l.getViolationCount() > 0) {
                isFilteredHidden = true;

                filterState = StateResolver.resolve(l.getFlags(), 0x100_0000, 0x400_0000);
            }
            else {
                if ((l.getDependencyCount() > 0)) {
                    isStructuralGroupMember = true;

                    filterState = StateResolver.resolve(l.getFlags(), 0x100_0000, 0x400_0000);
                }
            }
        }

        Stroke s = pickStroke(filterState, isFilteredHidden, isStructuralGroupMember, isSelected);

        Color c = pickColor(filterState, isFilteredHidden, isStructuralGroupMember);

        g2d.setStroke(s);
        g2d.setColor(c);
    }

    private Stroke[] getStrokes(int filterState) {
        boolean strict = false;
        if ((this.item.getModelObject() instanceof LockableLink)) {
            LockableLink p = (LockableLink) this.item.getModelObject();

            strict = p.isStrict();
        }

        // Traced: emphasized strokes need the item emphasized and either highlighted or in filter
        // state 1. Any other highlighted or emphasized item gets highlighted strokes; for example,
        // emphasized, not highlighted, in state 0 gives highlighted strokes. An item that is
        // neither gets strict strokes when its link is strict and the state is not 1, else plain
        // strokes.
        if ((filterState != 1 && !this.item.isHighlighted()) || !this.item.isEmphasized()) {
            if (!this.item.isHighlighted() && !this.item.isEmphasized()) {
                if ((filterState != 1) && (strict)) {
                    return strictStrokes;
                }

                return plainStrokes;
            }

            return highlightedStrokes;
        }

        return emphasizedStrokes;
    }

    private Stroke pickStroke(int filterState,
                              boolean isFilteredHidden,
                              boolean isStructuralGroupMember,
                              boolean isSelected) {
        // Unselected items ignore the filter state: index 0 for structural members, index 1 for
        // the rest. Selected items use index 1 of the chosen array for structural members and
        // filtered-hidden links and index 0 otherwise, so every stroke array needs at least two
        // entries.
        if (!isSelected) {
            if (isStructuralGroupMember) {
                return unselectedStrokes[0];
            }

            return unselectedStrokes[1];
        }

        Stroke[] stroke = getStrokes(filterState);

        if (isStructuralGroupMember) {
            return stroke[1];
        }

        if (isFilteredHidden) {
            return stroke[1];
        }


        return stroke[0];
    }

    private Color pickColor(int filterState, boolean isFilteredHidden,
                            boolean isStructuralGroupMember) {

        boolean strict = false;
        if ((this.item.getModelObject() instanceof LockableLink)) {
            LockableLink p = (LockableLink) this.item.getModelObject();

            strict = p.isStrict();
        }

        // Filter states 1 and 3 always give the first muted colour, before any highlight check.
        // Otherwise highlighting wins unless disabled, and it applies when the item or either
        // endpoint node is highlighted.
        if ((filterState != 1) && (filterState != 3)) {
            if ((!this.item.isHighlightDisabled())
                    && ((this.item.isHighlighted())
                    || (this.item.getSourceNode().isHighlighted())
                    || (this.item.getTargetNode().isHighlighted()))) {
                return GraphColors.highlight;
            }

            // The dependency and violation colours apply only to strict links.
            if ((isStructuralGroupMember) && (strict)) {
                return dependencyColor;
            }

            if ((isFilteredHidden) && (strict)) {
                return violationColor;
            }

            // Remaining items take the enabled colour when the model node is enabled, else the
            // default colour.
            LayeringNode node = (LayeringNode) this.item.getModelObject();

            if ((node != null) && (node.isEnabled())) {
                return enabledColor;
            }
            return defaultColor;
        }

        return GraphColors.muted[0];

    }
}
