/*
 * Turns Swing events from a format panel's controls into calls to that panel's refreshPreview. One
 * instance serves every control of a panel: actions, item changes, change events, key releases and
 * double clicks all refresh, while the other key and mouse callbacks do nothing.
 */
package com.inet.designer.chart.gui.chartformat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FormatPanelListener implements ActionListener, ItemListener, KeyListener, MouseListener, ChangeListener
{

    /**
     * The panel whose preview is refreshed; set once in the constructor.
     */
    private FormatPanel target;

    /**
     * @param host
     *            the formatpanel
     */
    public FormatPanelListener( FormatPanel host )
    {
        target = host;
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed( ActionEvent e )
    {
        target.refreshPreview();
    }

    /**
     * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
     */
    @Override
    public void itemStateChanged( ItemEvent e )
    {
        target.refreshPreview();
    }

    /**
     * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    @Override
    public void keyPressed( KeyEvent e )
    {
    }

    /**
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    @Override
    public void keyReleased( KeyEvent e )
    {
        // Only key release refreshes, because by then a text field already holds the typed
        // character; keyPressed and keyTyped run before the text changes.
        target.refreshPreview();
    }

    /**
     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    @Override
    public void keyTyped( KeyEvent e )
    {
    }

    /**
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    @Override
    public void stateChanged( ChangeEvent e )
    {
        // Spinner value changes and check box state changes arrive here.
        target.refreshPreview();
    }

    /**
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseClicked( MouseEvent e )
    {
        // Single clicks are ignored; in PatternFormatPanel the panel's own handler copies the
        // clicked pattern into its field on the same double click.
        if( e.getClickCount() >= 2 )
            target.refreshPreview();
    }

    /**
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseEntered( MouseEvent e )
    {
    }

    /**
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseExited( MouseEvent e )
    {
    }

    /**
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    @Override
    public void mousePressed( MouseEvent e )
    {
    }

    /**
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseReleased( MouseEvent e )
    {
    }
}
