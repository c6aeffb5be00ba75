/*
 * Paints a Swing toggle button with a 3-pixel empty border and extra rectangles: a two-tone
 * outline while an enabled button is hovered, and a select-colored outline when focus is painted.
 * The three colors are read from UIManager once, when this UI object is created.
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
 * Provides a toggle button UI with a rollover effect.
 *
 */
public class RolloverToggleButtonUI extends BasicToggleButtonUI {

    private Border border = BorderFactory.createEmptyBorder(3, 3, 3, 3);

    private Color shadowColor = UIManager.getColor("ToggleButton.shadow");

    private Color highlightColor = UIManager.getColor("ToggleButton.highlight");

    private Color selectColor = UIManager.getColor("ToggleButton.select");

    @Override
    public void paint(Graphics g, JComponent c) {
        // Every paint replaces the component's border, so any border set elsewhere is overwritten.
        c.setBorder(border);
        super.paint(g, c);
        AbstractButton btn = (AbstractButton)c;
        if (btn.getModel().isRollover() && btn.isEnabled()) {
            drawRolloverBorder(g, btn);
        }
    }

    protected void drawRolloverBorder(Graphics g, AbstractButton btn) {
        Dimension d = btn.getSize();
        g.setColor(shadowColor);
        // The shadow rectangle sits one pixel down and right of the highlight rectangle, giving a
        // raised edge. Using width minus 2 keeps both rectangles inside the component, because
        // drawRect covers width plus 1 pixels.
        g.drawRect(1, 1, d.width - 2, d.height - 2);
        g.setColor(highlightColor);
        g.drawRect(0, 0, d.width - 2, d.height - 2);
    }

    @Override
    protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect,
            Rectangle textRect, Rectangle iconRect) {

        super.paintFocus(g, b, viewRect, textRect, iconRect);

        Dimension d = b.getSize();
        g.setPaintMode();
        g.setColor(selectColor);
        g.drawRect(1, 1, d.width - 2, d.height - 2);
    }

}
