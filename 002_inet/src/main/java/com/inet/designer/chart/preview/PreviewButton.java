/*
 * Implements a label that toggles the chart preview popup. A mouse press, or the menu-shortcut+P
 * keystroke anywhere in the enclosing window, shows the popup. The keystroke instead hides it
 * while no icon is set. The popup clears the arrow icon while it is visible and restores it when
 * hidden, so the icon doubles as the popup state. Each show or hide also records the choice under
 * "ShowPreview" in the dialog preferences when they are writable.
 */
package com.inet.designer.chart.preview;

import com.inet.designer.actions.DesignerAction;
import com.inet.designer.chart.ChartPropertiesDialog;
import com.inet.designer.i18n.Messages;
import com.inet.swing.IconCache;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * button for use in the {@link ChartPropertiesDialog}
 * to toggle the display of the {@link PreviewPopup}.
 */
public class PreviewButton extends JLabel
{

    private Icon arrowIcon = IconCache.getIcon( "navi_right.gif" );

    private PreviewPopup previewPopup;

    /**
     * The P key is combined with the modifier mask from DesignerAction, so the modifier follows
     * that action's shortcut convention.
     */
    private KeyStroke previewKeyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_P, DesignerAction.getMenuShortcutMask() );

    private boolean hovered = false;

    public PreviewButton()
    {

        setArrowVisible( true );
        // Builds the tooltip suffix from the platform's key texts, for example "Ctrl" + "+" + "P"
        // giving "Ctrl+P".
        String shortcutLabel = KeyEvent.getKeyModifiersText( previewKeyStroke.getModifiers() ) + "+"
            + KeyEvent.getKeyText( previewKeyStroke.getKeyCode() );
        setToolTipText( Messages.getString( "ChartDialog.Preview" ) + " (" + shortcutLabel + ")" );
        addMouseListener( new MouseAdapter()
        {

            @Override
            public void mousePressed( MouseEvent e )
            {
                showPopup();
            }

            @Override
            public void mouseExited( MouseEvent e )
            {
                hovered = false;
                repaint();
            }

            @Override
            public void mouseEntered( MouseEvent e )
            {
                hovered = true;
                repaint();
            }
        } );
        // WHEN_IN_FOCUSED_WINDOW lets the shortcut fire while focus is on any component of the
        // dialog, not only on this label.
        getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( previewKeyStroke, "preview" );
        getActionMap().put( "preview", new AbstractAction()
        {

            public void actionPerformed( ActionEvent e )
            {
                // A null icon means the popup is currently visible, because
                // PreviewPopup.setVisible(true) hides the arrow.
                if( getIcon() == null )
                {
                    hidePopup();
                }
                else
                {
                    showPopup();
                }
            }
        } );
    }

    @Override
    protected void paintComponent( Graphics g )
    {
        Graphics2D graphics = (Graphics2D)g;
        // The hover highlight is drawn only while the arrow shows, so nothing is highlighted while
        // the popup is open.
        if( hovered && getIcon() != null )
        {
            graphics.setPaint( Color.WHITE.darker() );
            graphics.fillRoundRect( 0, 0, getWidth() - 1, getHeight(), 2, 2 );
        }
        super.paintComponent( g );
    }

    /**
     * Initializes the {@link PreviewPopup} and shows it.
     */
    public void showPopup()
    {
        // An existing popup is reused only while displayable. Once disposed, for example by the
        // auto-close check, a new popup with a fresh renderer is built.
        if( previewPopup != null && previewPopup.isDisplayable() )
        {
            if( !previewPopup.isVisible() )
            {
                previewPopup.setVisible( true );
            }
        }
        else
        {
            // If the label has no window ancestor, no popup is created, yet the preference below
            // is still set to true.
            JDialog parentDialog = (JDialog)SwingUtilities.getWindowAncestor( this );
            if( parentDialog != null && parentDialog.isDisplayable() )
            {
                previewPopup = new PreviewPopup( parentDialog, this );
                previewPopup.setLocation( previewPopup.computeAnchorLocation() );
                previewPopup.pack();
                previewPopup.setVisible( true );
                previewPopup.scheduleAutoClose();

            }
        }
        if( ChartPropertiesDialog.userWriteable )
        {
            ChartPropertiesDialog.prefs.putBoolean("ShowPreview", true);
        }
    }

    /**
     * Hides the {@link PreviewPopup}.
     */
    public void hidePopup()
    {
        // Hiding only makes the popup invisible without disposing it, so the next show reuses it.
        if( previewPopup != null )
        {
            previewPopup.setVisible( false );
        }
        if( ChartPropertiesDialog.userWriteable )
        {
            ChartPropertiesDialog.prefs.putBoolean("ShowPreview", false);
        }
    }

    /**
     * toggles the visibility of the button arrow (i.e. whether the button shows
     * an {@link Icon} or null)
     * @param arrowVisible the visibility settings.
     */
    public void setArrowVisible( boolean arrowVisible )
    {
        setIcon( arrowVisible ? arrowIcon : null );
    }

    @Override
    public Dimension getPreferredSize()
    {
        // The size is based on the arrow icon even while it is hidden, so the layout does not
        // shift when the arrow toggles; 10 pixels are added to the height.
        return new Dimension( arrowIcon.getIconWidth(), arrowIcon.getIconHeight() + 10 );
    }
}
