/*
 * Stand-in for the viewer's prompt dialog: asks the user for the values of prompts, one input line per prompt.
 */
package com.inet.viewer;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A modal dialog that asks for the values of prompts. The values are parsed for the value type of each prompt and
 * stored as chosen value of the prompt.
 */
public class SwingPromptDialog
{
    private boolean canceled;

    /**
     * Asks for the values and stores them as chosen values of the prompts.
     * @param parent the parent component
     * @param prompts the prompts
     * @param title the title of the dialog, null for the default
     */
    public void execute( Component parent, PromptData[] prompts, String title )
    {
        // Each prompt gets one plain text line, unlike the viewer's own prompt dialog, which
        // offers editors that fit the value type of the prompt.
        JPanel panel = new JPanel( new GridBagLayout() );
        JTextField[] fields = new JTextField[prompts.length];
        for( int i = 0; i < prompts.length; i++ )
        {
            PromptData prompt = prompts[i];
            String text = prompt.getPromptText() != null && !prompt.getPromptText().isEmpty() ? prompt.getPromptText() : prompt.toString();
            fields[i] = new JTextField( format( prompt ), 20 );
            panel.add( new JLabel( text ), new GridBagConstraints( 0, i, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 2, 2, 2, 6 ), 0, 0 ) );
            panel.add( fields[i], new GridBagConstraints( 1, i, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 2, 2, 2, 2 ), 0, 0 ) );
        }
        while( true )
        {
            int answer = JOptionPane.showConfirmDialog( parent, panel, title != null ? title : "Parameters", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE );
            canceled = answer != JOptionPane.OK_OPTION;
            if( canceled )
            {
                return;
            }
            Object[] values = new Object[prompts.length];
            int invalid = -1;
            for( int i = 0; i < prompts.length && invalid < 0; i++ )
            {
                String text = fields[i].getText();
                try
                {
                    values[i] = text.trim().isEmpty() ? null : PromptValue.parse( text, prompts[i].getValueType() );
                }
                catch( ParseException e )
                {
                    invalid = i;
                }
            }
            if( invalid < 0 )
            {
                for( int i = 0; i < prompts.length; i++ )
                {
                    prompts[i].setChosenValues( values[i] );
                }
                return;
            }
            JOptionPane.showMessageDialog( parent, "\"" + fields[invalid].getText() + "\" is not a valid value for " + prompts[invalid] + ".",
                                           title != null ? title : "Parameters", JOptionPane.ERROR_MESSAGE );
        }
    }

    private static String format( PromptData prompt )
    {
        Object value = prompt.getChosenValue();
        if( value == null )
        {
            String[] defaults = prompt.getDefaultValues();
            return defaults != null && defaults.length > 0 && defaults[0] != null ? defaults[0] : "";
        }
        if( value instanceof Number )
        {
            return PromptValue.NUMBERFORMAT.format( value );
        }
        if( value instanceof Date )
        {
            DateFormat format = value instanceof java.sql.Time ? PromptValue.TIMEFORMAT
                            : value instanceof java.sql.Date ? PromptValue.DATEFORMAT : PromptValue.DATETIMEFORMAT;
            return format.format( value );
        }
        return value.toString();
    }

    /**
     * Returns whether the user canceled the last dialog.
     * @return true if canceled
     */
    public boolean wasCanceled()
    {
        return canceled;
    }
}
