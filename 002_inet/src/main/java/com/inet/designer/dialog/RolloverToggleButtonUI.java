/*
 * Paints toggle buttons with a fixed 3-pixel empty border, then, after the standard painting,
 * draws a two-tone outline while the mouse is over an enabled button. When focus is painted it
 * adds a rectangle in the select color. The three colors are read from UIManager once, in the
 * constructor, so an existing instance keeps the colors of the look and feel active when it was
 * created.
 */
package com.inet.designer.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicToggleButtonUI;

/**
 * A class that represents a delegate UI class for JToggleButton.
 */

public class RolloverToggleButtonUI extends BasicToggleButtonUI {

    private Border border;

    private Color shadowColor;

    private Color highlightColor;

    private Color selectColor;

    public RolloverToggleButtonUI() {
        border = BorderFactory.createEmptyBorder(3, 3, 3, 3);
        shadowColor = UIManager.getColor("ToggleButton.shadow");
        highlightColor = UIManager.getColor("ToggleButton.highlight");
        selectColor = UIManager.getColor("ToggleButton.select");
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        // Replaces whatever border the button had, on every paint, so a border set on the button
        // from outside does not last.
        c.setBorder(border);

        super.paint(g, c);
        AbstractButton button = (AbstractButton)c;

        // Drawn after super.paint so the outline sits on top of the button's background and
        // content.
        if (button.getModel().isRollover() && button.isEnabled())
            paintRollover(g, button);
    }

    protected void paintRollover(Graphics g, AbstractButton button) {
        Dimension size = button.getSize();
        g.setColor(shadowColor);
        // The shadow rectangle sits one pixel down and right of the highlight rectangle; for a
        // 20x20 button, drawRect covers 1..19 for the shadow and 0..18 for the highlight, so both
        // stay inside the bounds.
        g.drawRect(1, 1, size.width - 2, size.height - 2);
        g.setColor(highlightColor);
        g.drawRect(0, 0, size.width - 2, size.height - 2);
    }

    @Override
    protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect,
            Rectangle iconRect) {
        super.paintFocus(g, b, viewRect, textRect, iconRect);
        Dimension size = b.getSize();
        // Sets paint mode so the rectangle overwrites pixels instead of combining with them as XOR
        // mode would.
        g.setPaintMode();
        g.setColor(selectColor);
        g.drawRect(1, 1, size.width - 2, size.height - 2);
    }
}
