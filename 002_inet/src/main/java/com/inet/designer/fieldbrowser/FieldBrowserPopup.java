/*
 * Shows a FieldBrowser tree in an undecorated dialog owned by the invoker's window and reports the
 * chosen field to property-change listeners. The tree gets its field registry from the active
 * editor of the designer frame. The dialog repacks whenever a node expands or collapses. Escape,
 * loss of focus and any tree action all dispose the dialog, and an action with a field selected
 * first fires a FieldsBrowserPopup event carrying that field.
 */
package com.inet.designer.fieldbrowser;

import com.inet.report.Field;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

/**
 * JDialog that shows a popup with a field browser tree.
 */
public class FieldBrowserPopup extends JDialog
{
    private Field field;

    /**
     * Creates the popup.
     * 
     */
    public FieldBrowserPopup( JComponent invoker, int kind )
    {
        // The window of the invoker is the owner, so the modeless popup shows above it and takes
        // input even when that window is a modal dialog.
        super( SwingUtilities.getWindowAncestor( invoker ) );
        setField( field );
        setUndecorated( true );
        setName( "FieldBrowserPopupDialog_dialog" );

        AbstractAction esc = new AbstractAction()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                dispose();
            }
        };
        KeyStroke escape = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 );

        final FieldBrowser browser = new FieldBrowser( kind )
        {
            @Override
            protected int getBrowserMode()
            {
                return 0;
            }
        };
        browser.registerKeyboardAction( esc, "escape", escape, JComponent.WHEN_FOCUSED );
        browser.addFocusListener( new FocusAdapter()
        {
            @Override
            public void focusLost( FocusEvent e )
            {
                // Closes the popup as soon as the tree loses focus, for example when the user
                // clicks elsewhere.
                dispose();
            }
        } );
        browser.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                Field selection = browser.getSelectedField();
                if( selection != null )
                {
                    // The old value is null, so the event fires whenever a field is selected;
                    // listeners read the Field from the new value.
                    firePropertyChange( "FieldsBrowserPopup", null, selection );
                }
                // Disposes even with no field selected, so every tree action ends the popup.
                dispose();
            }
        } );
        browser.addTreeExpansionListener( new TreeExpansionListener()
        {
            @Override
            public void treeExpanded( TreeExpansionEvent event )
            {
                pack();
            }

            @Override
            public void treeCollapsed( TreeExpansionEvent event )
            {
                pack();
            }
        } );

        // Requires DesignerFrame.instance, its model and an active editor to exist when the popup
        // is constructed.
        browser.setFieldValidator( com.inet.designer.DesignerFrame.instance.getModel().getActiveEditor().getFieldRegistry() );
        browser.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createRaisedBevelBorder(),
            new EmptyBorder( 3, 3, 3, 3 ) ) );
        // Shows the root node but no expand handle for it.
        browser.setRootVisible( true );
        browser.setShowsRootHandles( false );
        browser.setFieldDragEnabled( false );

        setLayout( new BorderLayout() );
        add( browser );
        pack();
    }

    /**
     * @param field the field to set
     */
    private void setField( Field field )
    {
        this.field = field;
    }

}
