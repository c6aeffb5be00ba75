/*
 * Stand-in for the HTML library's root view: the view of the root element that stacks its blocks vertically and
 * keeps the font factory of the text views.
 */
package com.inet.html.views;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;

import javax.swing.JComponent;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.View;

import com.inet.html.InetHtmlFontFactory;
import com.inet.html.ViewPainter;

/**
 * The view of the root element: its children are stacked vertically.
 */
public class HtmlRootView extends BoxView
{
    private final ViewPainter painter;

    private final InetHtmlFontFactory fontFactory;

    private boolean fraction;

    /**
     * Creates the view.
     * @param elem the root element
     * @param painter the painter of the background, or null
     * @param fontFactory the factory of the fonts of the text views
     */
    public HtmlRootView( Element elem, ViewPainter painter, InetHtmlFontFactory fontFactory )
    {
        super( elem, View.Y_AXIS );
        this.painter = painter;
        this.fontFactory = fontFactory;
    }

    /**
     * Returns the factory of the fonts of the text views.
     * @return the factory
     */
    public InetHtmlFontFactory getFontFactory()
    {
        return fontFactory;
    }

    /**
     * Sets whether the text is painted with fractional metrics.
     * @param fraction true for fractional metrics
     */
    public void setFraction( boolean fraction )
    {
        this.fraction = fraction;
    }

    /**
     * Returns whether the text is painted with fractional metrics.
     * @return true for fractional metrics
     */
    public boolean isFraction()
    {
        return fraction;
    }

    /**
     * Returns the visible part of the container.
     * @return the visible rectangle, or null if the container is no component
     */
    protected Rectangle getVisibleRect()
    {
        Container c = getContainer();
        return c instanceof JComponent ? ( (JComponent)c ).getVisibleRect() : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void paint( Graphics g, Shape allocation )
    {
        if( fraction && g instanceof Graphics2D )
        {
            ( (Graphics2D)g ).setRenderingHint( RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON );
        }
        if( painter != null )
        {
            painter.paint( g, allocation, this );
        }
        super.paint( g, allocation );
    }
}
