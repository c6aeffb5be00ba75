/*
 * Stand-in for the Swing library's suggestion popup: a list of suggestions shown below the caret of a text
 * component.
 */
package com.inet.swing;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * A window with a list of suggestions for a text component. While it is shown, the keys up and down move the
 * selection, enter applies the selected suggestion and escape hides the popup.
 */
public abstract class SuggestionPopup extends JWindow
{
    private final JTextComponent textComponent;

    private final JList<Object> list = new JList<Object>();

    /**
     * Creates the popup.
     * @param owner the window of the text component
     * @param textComponent the text component
     */
    public SuggestionPopup( Window owner, JTextComponent textComponent )
    {
        super( owner );
        this.textComponent = textComponent;
        list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        list.setVisibleRowCount( 8 );
        list.setFocusable( false );
        getContentPane().add( new JScrollPane( list ), BorderLayout.CENTER );
        list.addMouseListener( new MouseAdapter()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void mouseClicked( MouseEvent e )
            {
                if( e.getClickCount() == 2 )
                {
                    applySuggestion();
                    setVisible( false );
                }
            }
        } );
        textComponent.addKeyListener( new KeyAdapter()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void keyPressed( KeyEvent e )
            {
                if( !isVisible() )
                {
                    return;
                }
                int size = list.getModel().getSize();
                switch( e.getKeyCode() )
                {
                    case KeyEvent.VK_DOWN:
                        if( size > 0 )
                        {
                            list.setSelectedIndex( Math.min( size - 1, list.getSelectedIndex() + 1 ) );
                            list.ensureIndexIsVisible( list.getSelectedIndex() );
                        }
                        e.consume();
                        break;
                    case KeyEvent.VK_UP:
                        if( size > 0 )
                        {
                            list.setSelectedIndex( Math.max( 0, list.getSelectedIndex() - 1 ) );
                            list.ensureIndexIsVisible( list.getSelectedIndex() );
                        }
                        e.consume();
                        break;
                    case KeyEvent.VK_ENTER:
                        applySuggestion();
                        setVisible( false );
                        e.consume();
                        break;
                    case KeyEvent.VK_ESCAPE:
                        setVisible( false );
                        e.consume();
                        break;
                    default:
                }
            }
        } );
    }

    /**
     * Returns the list of suggestions.
     * @return the list
     */
    public JList getList()
    {
        return list;
    }

    /**
     * Returns the text component.
     * @return the text component
     */
    public JTextComponent getTextComponent()
    {
        return textComponent;
    }

    /**
     * Returns the position of the popup relative to the text component; the default is below it.
     * @return the position
     */
    protected Point getPopupPosition()
    {
        return new Point( 0, textComponent.getHeight() );
    }

    /**
     * Shows the popup at {@link #getPopupPosition()}, or hides it if there are no suggestions.
     */
    public void showPopup()
    {
        if( list.getModel().getSize() == 0 || !textComponent.isShowing() )
        {
            setVisible( false );
            return;
        }
        Point p = getPopupPosition();
        SwingUtilities.convertPointToScreen( p, textComponent );
        pack();
        setSize( getPreferredSize() );
        setLocation( p );
        setVisible( true );
    }

    /**
     * Inserts the selected suggestion into the text component.
     */
    public abstract void applySuggestion();
}
