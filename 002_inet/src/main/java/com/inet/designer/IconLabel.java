package com.inet.designer;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Icon which paints a base icon and up to four overlay icons, one in each quarter.
 *
 */
public class IconLabel implements Icon {

    private Icon icon;

    private final Icon[] overlays;

    /**
     * Creates a new icon label.
     * @param defaultIcon The base icon.
     */
    public IconLabel(Icon defaultIcon) {
        icon = defaultIcon;
        overlays = new Icon[4];
    }

    /**
     * Get icon height.
     *
     * @return icon height
     */
    @Override
    public int getIconHeight() {
        // Width and height come from the base icon only; overlays may extend past it.
        return icon.getIconHeight();
    }

    /**
     * Get icon width.
     *
     * @return icon width
     */
    @Override
    public int getIconWidth() {
        return icon.getIconWidth();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void paintIcon(Component comp, Graphics g, int x, int y) {
        icon.paintIcon(comp, g, x, y);

        int iconHeight = getIconHeight();
        // The lower quarters start half the base height down, and the right quarters half its
        // width across; e.g. a 16 by 16 base puts overlay 3 at x+8, y+8.
        int texty = y + iconHeight / 2;

        int iconWidth = getIconWidth();
        int textx = x;

        for (int i = 0; i < 4; i++) {
            switch (i) {
            case 0:
                if (overlays[i] != null) {
                    overlays[i].paintIcon(comp, g, textx, y);
                }
                break;
            case 1:
                if (overlays[i] != null) {
                    overlays[i].paintIcon(comp, g, textx + iconWidth / 2, y);
                }
                break;
            case 2:
                if (overlays[i] != null) {
                    overlays[i].paintIcon(comp, g, textx, texty);
                }
                break;
            case 3:
                if (overlays[i] != null) {
                    overlays[i].paintIcon(comp, g, x + iconWidth / 2, texty);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Set an overlay icon of this label.
     *
     * @param newIcon New icon to be set.
     * @param index Index of the quarter, 0 to 3.
     */
    public void setOverlay(Icon newIcon, int index) {
        // Index must be 0 to 3, or ArrayIndexOutOfBoundsException is thrown.
        overlays[index] = newIcon;
    }

    /**
     * Delete overlay icons.
     * 
     */
    public void clearOverlays() {
        overlays[0] = null;
        overlays[1] = null;
        overlays[2] = null;
        overlays[3] = null;
    }

    /**
     * Set the base icon.
     *
     * @param newIcon Base icon or null for no change.
     */
    public void setBaseIcon(Icon newIcon) {
        // Null keeps the old icon, because width, height and painting all need a base icon.
        if (newIcon != null) {
            icon = newIcon;
        }
    }

}
