/*
 * Stand-in for the HTML library's view painter: paints the background and border of a view.
 */
package com.inet.html;

import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.View;

/**
 * Paints the background and border of a view before its content.
 */
public interface ViewPainter
{
    /**
     * Paints the background of a view.
     * @param g the graphics
     * @param allocation the area of the view
     * @param view the view
     */
    public void paint( Graphics g, Shape allocation, View view );
}
