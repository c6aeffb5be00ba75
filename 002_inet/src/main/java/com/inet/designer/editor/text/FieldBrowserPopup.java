/*
 * Shows an undecorated dialog holding a field browser next to a text component's caret. Choosing a
 * field inserts it into the component's document at the caret position read when the popup opened.
 * The installed action binds the menu shortcut plus F to open the popup. The dialog is disposed on
 * Escape, when the browser loses focus, or after an action from the browser. The selection handler
 * casts the document to TextDocumentAdapter, so the component must use one.
 */
package com.inet.designer.editor.text;

import com.inet.designer.DesignerFrame;
import com.inet.designer.actions.DesignerAction;
import com.inet.designer.fieldbrowser.FieldBrowser;
import com.inet.designer.i18n.Messages;
import com.inet.designer.util.DesignerLog;
import com.inet.report.Field;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Dialog without decoration that hosts a {@link FieldBrowser} to select fields.
 *
 */
public class FieldBrowserPopup extends JDialog
{
    private FieldBrowserPopup( JTextComponent component )
    {
        // The cast requires the component's window ancestor to be a JFrame; any other window type
        // throws a ClassCastException here.
        super( (JFrame)SwingUtilities.getWindowAncestor( component ) );
    }

    private static void showPopup( final JTextComponent component )
    {
        final JDialog dialog = new FieldBrowserPopup( component );
        dialog.setUndecorated( true );
        dialog.setName( "FieldBrowserPopupDialog_" + "dialog" ); //$NON-NLS-1$ //$NON-NLS-2$

        // add key binding to close popup
        AbstractAction escapeAction = new AbstractAction()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                dialog.dispose();
            }
        };
        KeyStroke escapeKey = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 );

        // The caret is read once, before the popup is shown, so the field goes where the caret was
        // at opening even if the caret later moves.
        final int caretPosition = component.getCaretPosition();
        // The anonymous subclass makes getBrowserMode return 0 whatever the base class would
        // return.
        final FieldBrowser fieldBrowser = new FieldBrowser( 63 )
        {
            @Override
            protected int getBrowserMode()
            {
                return 0;
            }
        };
        fieldBrowser.registerKeyboardAction( escapeAction, "escape", escapeKey, //$NON-NLS-1$
                                             JComponent.WHEN_FOCUSED );
        // Losing focus, for example through a click elsewhere, closes the popup the same way
        // Escape does.
        fieldBrowser.addFocusListener( new FocusAdapter()
        {
            @Override
            public void focusLost( FocusEvent e )
            {
                dialog.dispose();
            }
        } );
        fieldBrowser.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                Field field = fieldBrowser.getSelectedField();
                // If no field is selected, nothing is inserted, but the dialog still closes.
                if( field != null )
                {
                    try
                    {
                        ((TextDocumentAdapter)component.getDocument()).insertField( caretPosition, field );
                    }
                    catch( BadLocationException e1 )
                    {
                        DesignerLog.logError( e1 );
                    }
                }
                dialog.dispose();
            }
        } );
        // Expanding or collapsing a node repacks the dialog, so its size follows the visible tree.
        fieldBrowser.addTreeExpansionListener( new TreeExpansionListener()
        {
            @Override
            public void treeExpanded( TreeExpansionEvent event )
            {
                dialog.pack();
            }

            @Override
            public void treeCollapsed( TreeExpansionEvent event )
            {
                dialog.pack();
            }
        } );

        // The current designer document's field registry is used as the validator, so a current
        // document must exist when the popup opens.
        fieldBrowser.setFieldValidator( DesignerFrame.getCurrentDocument().getFieldRegistry() );
        fieldBrowser.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createRaisedBevelBorder(),
                                                                    new EmptyBorder( 3, 3, 3, 3 ) ) );
        fieldBrowser.setRootVisible( true );
        fieldBrowser.setShowsRootHandles( false );
        fieldBrowser.setPopupListenerEnabled( false );
        dialog.setLayout( new BorderLayout() );
        dialog.add( fieldBrowser );

        Point location = null;
        try
        {
            // The popup is placed just below the caret's rectangle. If the position cannot be
            // mapped, the component's origin is used instead.
            Rectangle r = component.modelToView( caretPosition );
            location = new Point( r.x, r.y + r.height );
        }
        catch( BadLocationException e )
        {
            location = new Point( 0, 0 );
        }
        // Converting to screen coordinates lets the overflow checks below compare against the
        // screen size.
        SwingUtilities.convertPointToScreen( location, component );
        Dimension popupSize = dialog.getPreferredSize();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // A popup that would cross the right or bottom screen edge is shifted back by its own
        // width or height. For example, x 1800 with width 300 on a 1920-wide screen becomes 1500.
        if( (location.x + popupSize.width) > screenSize.width )
        {
            location.x -= popupSize.width;
        }
        if( (location.y + popupSize.height) > screenSize.height )
        {
            location.y -= popupSize.height;
        }
        // The overflow checks above use the preferred size taken before this pack.
        dialog.pack();
        dialog.setLocation( location );
        dialog.setVisible( true );
    }

    public static Action getInsertFieldAction( JTextComponent component )
    {
        // Returns whatever the action map holds under this key, which is the action registered by
        // installInsertFieldAction.
        return component.getActionMap().get( "InsertField" ); //$NON-NLS-1$
    }

    /**
     * Register key binding to display field browser popup.
     *
     * @param component an editor component
     */
    public static void installInsertFieldAction( final JTextComponent component )
    {
        KeyStroke keyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_F, DesignerAction.getMenuShortcutMask() );
        // The same key links the keystroke in the input map to the action put into the action map
        // below.
        component.getInputMap( JComponent.WHEN_FOCUSED ).put( keyStroke, "InsertField" ); //$NON-NLS-1$
        AbstractAction insertAction = new AbstractAction( Messages.getMessage( "EditActions.InsertField" ) ) //$NON-NLS-1$
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                showPopup( component );
            }
        };
        // Storing the keystroke as accelerator lets menu items built from this action show the
        // shortcut.
        insertAction.putValue( Action.ACCELERATOR_KEY, keyStroke );
        component.getActionMap().put( "InsertField", insertAction ); //$NON-NLS-1$
    }
}
