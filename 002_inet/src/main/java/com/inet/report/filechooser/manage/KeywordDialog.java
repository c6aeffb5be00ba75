/*
 * Keyword dialog that reuses the name dialog's buttons, validation and placement. In place of the
 * text field it shows a keyword panel for the files of the current selection, and it hands that
 * panel itself to the validator as the input.
 */
package com.inet.report.filechooser.manage;

import com.inet.report.filechooser.keywords.KeywordPanel;
import com.inet.report.filechooser.selection.FileSelection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class KeywordDialog extends NameDialog {
    private KeywordPanel keywordPanel;

    public KeywordDialog( String title, String message, Component parent, InputValidator validator,
                          FileSelection selection ) {
        // The empty initial value goes unused, because buildContent is overridden here and no text
        // field is ever created.
        super( title, message, "", parent, validator, true, selection );
    }

    @Override
    protected Object getInput() {
        // The panel is assigned in buildContent, which the super constructor calls before the
        // dialog is shown, so it is already set when OK fires.
        if( keywordPanel != null ) {
            return keywordPanel;
        } else {
            return null;
        }
    }

    @Override
    protected void buildContent( JPanel contentPanel ) {
        contentPanel.setPreferredSize( new Dimension( 400, 270 ) );
        JLabel message = new JLabel( getMessage() );
        message.setBorder( new EmptyBorder( 0, 0, 10, 0 ) );
        contentPanel.add( message, BorderLayout.NORTH );
        keywordPanel = new KeywordPanel( true, getSelection() );
        keywordPanel.setFiles( Arrays.asList( getSelection().getFiles() ) );
        keywordPanel.getKeywordField().getEditor().addActionListener( new ActionListener() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void actionPerformed( ActionEvent e ) {
                if( e.getSource() instanceof JTextField ) {
                    JTextField src = (JTextField)e.getSource();
                    // Only an Enter in an empty keyword editor confirms the dialog; when the
                    // editor holds text, this listener does nothing.
                    if( src.getText().length() == 0 ) { // may trigger on ENTER
                        getOkAction().actionPerformed( e );
                    }
                }
            }
        } );
        contentPanel.add( keywordPanel, BorderLayout.CENTER );
        // Inside the super constructor the content pane already belongs to the dialog, so the
        // window ancestor is found. Once the dialog is disposed, the listener removes the panel
        // from the selection's listeners.
        Window ancestor = SwingUtilities.getWindowAncestor( contentPanel );
        if( ancestor != null ) {
            ancestor.setName( "ufc_keyworddialog" );
            ancestor.addWindowListener( new WindowAdapter() {
                /**
                 * {@inheritDoc}
                 */
                @Override
                public void windowClosed( WindowEvent e ) {
                    super.windowClosed( e );
                    getSelection().removeListener( keywordPanel );
                }
            } );
        }
    }
}
