/*
 * Stand-in for the Swing library's glass button UI: paints a button with a light gradient.
 */
package com.inet.swing.control;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * A button UI that paints a vertical gradient behind the button, darker when it is pressed or selected.
 */
public class GlassButtonUI extends BasicButtonUI
{
    private final AbstractButton button;

    /**
     * Creates the UI for a button.
     * @param button the button
     */
    public GlassButtonUI( AbstractButton button )
    {
        this.button = button;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void paint( Graphics g, JComponent c )
    {
        boolean down = button.getModel().isPressed() || button.getModel().isSelected();
        Graphics2D g2 = (Graphics2D)g.create();
        Color top = down ? new Color( 0xC8D8EC ) : new Color( 0xFAFBFD );
        Color bottom = down ? new Color( 0x9DB5D6 ) : new Color( 0xDDE5F0 );
        g2.setPaint( new GradientPaint( 0, 0, top, 0, c.getHeight(), bottom ) );
        g2.fillRect( 0, 0, c.getWidth(), c.getHeight() );
        g2.dispose();
        super.paint( g, c );
    }
}
